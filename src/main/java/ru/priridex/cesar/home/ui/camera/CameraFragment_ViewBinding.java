/*
 * Binds CameraFragment's video, title and error views from the fragment's root view through
 * ButterKnife. It makes the error text clickable, so a tap calls requestData. unbind clears those
 * fields and the listener, and throws if it is called a second time.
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
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;

public class CameraFragment_ViewBinding implements Unbinder {
  public CameraFragment target;

  public View errorView;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", VlcVideoView.class);
    target.cameraTitle = Utils.findRequiredViewAsType(source, R.id.camera_title, "field 'cameraTitle'", TextView.class);
    // The error text is both a field and the retry button, so it is found once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.error_text, "field 'errorText' and method 'requestData'");
    target.errorText = Utils.castView(view, R.id.error_text, "field 'errorText'", TextView.class);
    errorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFragment target = this.target;
    // A null target means unbind already ran; failing here makes a double unbind visible instead
    // of silently ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.cameraTitle = null;
    target.errorText = null;

    errorView.setOnClickListener(null);
    errorView = null;
  }
}
