/*
 * Single callback that switches the add-camera form into an editable state.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

public interface IEditableAddCameraContract {
    void enableEditing();
}
