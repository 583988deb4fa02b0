/*
 * Fragment contract for refreshing content, starting and stopping updates, and setting a preview
 * image.
 */
package ru.priridex.cesar.home.interfaces;

import android.widget.ImageView;

public interface FragmentWithUpdate {
    void refreshContent();
    void startUpdates();
    void stopUpdates();
    void setPreviewImage(ImageView ivPreviewCamera);
}
