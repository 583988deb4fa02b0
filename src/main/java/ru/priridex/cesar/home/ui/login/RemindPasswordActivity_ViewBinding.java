/*
 * Binds the reminder screen's two text fields and send button to a RemindPasswordActivity. unbind
 * clears the fields and the click listener and may run only once.
 */
package ru.priridex.cesar.home.ui.login;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class RemindPasswordActivity_ViewBinding implements Unbinder {
  public RemindPasswordActivity target;

  /**
   * Held so unbind can remove the click listener; the activity has no field for this button.
   */
  public View sendButton;

  @UiThread
  public RemindPasswordActivity_ViewBinding(RemindPasswordActivity target, View source) {
    this.target = target;

    target.mLoginView = Utils.findRequiredViewAsType(source, R.id.login, "field 'mLoginView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    View view;
    // The send view is required only for its click handler, which calls onSendButtonClick.
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendButtonClick'");
    sendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindPasswordActivity target = this.target;
    // target is nulled on the first call, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginView = null;
    target.mEmailView = null;

    sendButton.setOnClickListener(null);
    sendButton = null;
  }
}
