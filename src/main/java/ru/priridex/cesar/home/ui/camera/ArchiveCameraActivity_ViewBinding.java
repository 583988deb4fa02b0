/*
 * Copies views from an inflated ArchiveCameraActivity layout into the activity's fields and
 * attaches click listeners that call the activity's handler methods. The constructor does every
 * lookup; each is required, so a missing id or a wrong view type fails there with the quoted field
 * or method name in the message. Seven clickable views are also kept in fields here, so that
 * unbind can remove their listeners after it clears the activity's fields. unbind works only once;
 * a second call throws.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;

public class ArchiveCameraActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind. A null value here is how unbind detects a
   * repeated call.
   */
  public ArchiveCameraActivity target;

  /**
   * This field and the six view fields below are held only so unbind can detach listeners. The
   * activity has no field for the plus, minus, calendar and back views.
   */
  public View viewBtnLive;

  public View viewBtnScreenshot;

  public View viewBtnScreenshotCenter;

  public View viewBtnPlus;

  public View viewBtnMinus;

  public View viewCalendarButton;

  public View viewBackIcon;

  @UiThread
  public ArchiveCameraActivity_ViewBinding(ArchiveCameraActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view is not of the given
    // class. A layout change that drops one of these ids therefore fails when the binding is
    // created, not later in the activity.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VlcVideoView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.timeLineView = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeLineView'", TimeLineView.class);
    target.cameraName = Utils.findRequiredViewAsType(source, R.id.camera_title, "field 'cameraName'", TextView.class);
    target.ivOnlineState = Utils.findRequiredViewAsType(source, R.id.iv_online_state, "field 'ivOnlineState'", ImageView.class);
    target.videoContainer = Utils.findRequiredView(source, R.id.video_container, "field 'videoContainer'");
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    target.progressFrame = Utils.findRequiredView(source, R.id.progress_frame, "field 'progressFrame'");
    target.ivError = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'ivError'", ImageView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // One lookup serves two uses. The view is cast to ImageView for the btnLive field, and it is
    // also the source of the click that calls onClickOnlineStateButton.
    view = Utils.findRequiredView(source, R.id.iv_live, "field 'btnLive' and method 'onClickOnlineStateButton'");
    target.btnLive = Utils.castView(view, R.id.iv_live, "field 'btnLive'", ImageView.class);
    viewBtnLive = view;
    // The debouncing listener ignores a further click until its posted re-enable has run, so a
    // rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnlineStateButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot, "field 'btnScreenshot' and method 'takeScreenshot'");
    target.btnScreenshot = Utils.castView(view, R.id.screenshot, "field 'btnScreenshot'", ImageView.class);
    viewBtnScreenshot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takeScreenshot();
      }
    });
    view = Utils.findRequiredView(source, R.id.center_screenshot, "field 'btnScreenshotCenter' and method 'takeScreenshotCenterButton'");
    target.btnScreenshotCenter = Utils.castView(view, R.id.center_screenshot, "field 'btnScreenshotCenter'", ImageView.class);
    viewBtnScreenshotCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takeScreenshotCenterButton();
      }
    });
    target.tvBuffering = Utils.findRequiredViewAsType(source, R.id.tv_buffering, "field 'tvBuffering'", TextView.class);
    // The plus and minus buttons are click targets only. Their handlers are the sole connection to
    // the activity.
    view = Utils.findRequiredView(source, R.id.btn_plus, "method 'onButtonPlusClicked'");
    viewBtnPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_minus, "method 'onButtonMinusClicked'");
    viewBtnMinus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button, "method 'onCalendarButtonClick'");
    viewCalendarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarButtonClick();
      }
    });
    // The back icon uses the same onBackPressed path as the system back key.
    view = Utils.findRequiredView(source, R.id.backIcon, "method 'onBackPressed'");
    viewBackIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArchiveCameraActivity target = this.target;
    // A repeated unbind finds the target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls drop the activity's references to the view tree. Any activity code that runs
    // after unbind sees null views.
    target.videoView = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.timeLineView = null;
    target.cameraName = null;
    target.ivOnlineState = null;
    target.videoContainer = null;
    target.header = null;
    target.footer = null;
    target.progressFrame = null;
    target.ivError = null;
    target.progressBar = null;
    target.btnLive = null;
    target.btnScreenshot = null;
    target.btnScreenshotCenter = null;
    target.tvBuffering = null;

    // The listeners hold the activity through the captured constructor parameter, so they are
    // detached from the kept views before those references are dropped.
    viewBtnLive.setOnClickListener(null);
    viewBtnLive = null;
    viewBtnScreenshot.setOnClickListener(null);
    viewBtnScreenshot = null;
    viewBtnScreenshotCenter.setOnClickListener(null);
    viewBtnScreenshotCenter = null;
    viewBtnPlus.setOnClickListener(null);
    viewBtnPlus = null;
    viewBtnMinus.setOnClickListener(null);
    viewBtnMinus = null;
    viewCalendarButton.setOnClickListener(null);
    viewCalendarButton = null;
    viewBackIcon.setOnClickListener(null);
    viewBackIcon = null;
  }
}
