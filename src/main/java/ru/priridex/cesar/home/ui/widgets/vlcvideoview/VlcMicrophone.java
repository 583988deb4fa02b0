package ru.priridex.cesar.home.ui.widgets.vlcvideoview;

/**
 * Push-to-talk events of the player's microphone control: startRecording when it is pressed,
 * stopRecording when it is released. The host does the recording and the upload.
 */
public interface VlcMicrophone {

    void startRecording();

    void stopRecording();
}
