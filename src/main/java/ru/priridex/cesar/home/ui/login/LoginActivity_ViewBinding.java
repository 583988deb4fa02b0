/*
 * Binds the login screen's views to a LoginActivity: the constructor looks up each required view
 * in source, writes it into the activity's fields, and attaches click listeners that call the
 * matching activity methods. unbind clears those fields and listeners and may run only once, after
 * the constructor.
 */
package ru.priridex.cesar.home.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

/**
 * The constructor must run on the UI thread, since it touches views; unbind reverses all of its
 * work.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity target;

  /**
   * Keeps each clickable view so unbind can detach its listener, including the enter and demo
   * buttons, which have no field on the activity.
   */
  public View newsButton;

  public View remindPasswordButton;

  public View callButton;

  public View enterButton;

  public View demoButton;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view is of another
    // type; the quoted text names the field in that exception message.
    target.mLoginView = Utils.findRequiredViewAsType(source, R.id.let_login_login, "field 'mLoginView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'mPasswordView'", EditText.class);
    View view;
    // One lookup serves both the field and the click handler, so the same view is stored in the
    // activity, in newsButton and as the listener owner.
    view = Utils.findRequiredView(source, R.id.ls_news, "field 'mNewsView' and method 'openNews'");
    target.mNewsView = Utils.castView(view, R.id.ls_news, "field 'mNewsView'", TextView.class);
    newsButton = view;
    // ButterKnife's debouncing listener forwards each accepted click to doClick, which calls the
    // activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remind_password, "field 'mRemindPasswordView' and method 'onRemindPasswordClick'");
    target.mRemindPasswordView = Utils.castView(view, R.id.tv_remind_password, "field 'mRemindPasswordView'", TextView.class);
    remindPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemindPasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLoginCall, "field 'mCallButton' and method 'onCallClick'");
    target.mCallButton = Utils.castView(view, R.id.buttonLoginCall, "field 'mCallButton'", AppCompatButton.class);
    callButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.ivImageArrow, "field 'logoImageView'", ImageView.class);
    target.fingerPrintTextView = Utils.findRequiredViewAsType(source, R.id.sigInFingerprint, "field 'fingerPrintTextView'", TextView.class);
    target.fingerprintIcon = Utils.findRequiredViewAsType(source, R.id.fingerprintEnter, "field 'fingerprintIcon'", ImageView.class);
    target.enterLayout = Utils.findRequiredView(source, R.id.enterLayout, "field 'enterLayout'");
    // The enter button is bound only for its click handler, so no activity field is set here.
    view = Utils.findRequiredView(source, R.id.btnLoginEnter, "method 'onEnterClick'");
    enterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.demo_button, "method 'onDemoClick'");
    demoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, onDemoClick receives the clicked view.
        target.onDemoClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginView = null;
    target.mPasswordView = null;
    target.mNewsView = null;
    target.mRemindPasswordView = null;
    target.mCallButton = null;
    target.logoImageView = null;
    target.fingerPrintTextView = null;
    target.fingerprintIcon = null;
    target.enterLayout = null;

    // Listeners are removed before the references are dropped, so later clicks cannot reach the
    // detached activity.
    newsButton.setOnClickListener(null);
    newsButton = null;
    remindPasswordButton.setOnClickListener(null);
    remindPasswordButton = null;
    callButton.setOnClickListener(null);
    callButton = null;
    enterButton.setOnClickListener(null);
    enterButton = null;
    demoButton.setOnClickListener(null);
    demoButton = null;
  }
}
