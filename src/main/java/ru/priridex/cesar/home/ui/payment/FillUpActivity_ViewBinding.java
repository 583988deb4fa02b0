/*
 * Connects FillUpActivity to its layout: the constructor looks up the web view, PIN label and menu
 * button by ID and stores them in the activity's fields. It also routes menu-button taps through a
 * debouncing listener to backPressed. unbind, reached from the activity's onDestroy, nulls those
 * fields and detaches the listener.
 */
package ru.priridex.cesar.home.ui.payment;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class FillUpActivity_ViewBinding implements Unbinder {
  public FillUpActivity target;

  public View menuButtonView;

  @UiThread
  public FillUpActivity_ViewBinding(final FillUpActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.pinView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menuButton, "method 'backPressed'");
    menuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FillUpActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.pinView = null;

    menuButtonView.setOnClickListener(null);
    menuButtonView = null;
  }
}
