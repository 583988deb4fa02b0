/*
 * Connects CameraActivity's view fields and click handlers to the views of its inflated layout
 * through ButterKnife. The constructor looks up each required id in source, casting where a
 * specific type is declared. It attaches debouncing click listeners that call takeScreenshot,
 * onBackPressed and openArchiveScreen. unbind reverses this by clearing the activity's view fields
 * and the listeners, and it may run only once.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.widgets.ScreenshotButton;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected and rejected.
   */
  public CameraActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  public View screenshotView;

  public View backIconView;

  public View nextButtonView;

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the error message names the
    // field.
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    target.videoContainer = Utils.findRequiredView(source, R.id.video_container, "field 'videoContainer'");
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", VlcVideoView.class);
    target.cameraTitle = Utils.findRequiredViewAsType(source, R.id.camera_title, "field 'cameraTitle'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.onlineVideoStateText = Utils.findRequiredViewAsType(source, R.id.video_state_text, "field 'onlineVideoStateText'", TextView.class);
    // The screenshot view is both a field and a click target, so it is found once and then cast to
    // ScreenshotButton.
    view = Utils.findRequiredView(source, R.id.screenshot, "field 'screenshotButton' and method 'takeScreenshot'");
    target.screenshotButton = Utils.castView(view, R.id.screenshot, "field 'screenshotButton'", ScreenshotButton.class);
    screenshotView = view;
    // DebouncingOnClickListener ignores further clicks until the previous one has been handled,
    // which keeps a double tap from starting two screenshots.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeScreenshot();
      }
    });
    view = Utils.findRequiredView(source, R.id.backIcon, "method 'onBackPressed'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "method 'openArchiveScreen'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openArchiveScreen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.footer = null;
    target.videoContainer = null;
    target.video = null;
    target.cameraTitle = null;
    target.toolbarTitle = null;
    target.onlineVideoStateText = null;
    target.screenshotButton = null;

    screenshotView.setOnClickListener(null);
    screenshotView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
