/*
 * Callback that receives an int when a fragment is added.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

public interface OnFragmentAddListener {
    void onFragmentAdded(int i);
}
