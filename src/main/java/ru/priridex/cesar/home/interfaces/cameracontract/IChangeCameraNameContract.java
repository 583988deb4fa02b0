/*
 * Single callback asking the implementer to rename a camera.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

public interface IChangeCameraNameContract {
    void renameCamera();
}
