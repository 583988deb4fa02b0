/*
 * Wires a ChangeNameDialogFragment's public view fields to views found by id in an inflated
 * layout, and clears them again on unbind. Each lookup is required, so a missing id or a wrong
 * view type fails at bind time. After that failure, the message names the field.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class ChangeNameDialogFragment_ViewBinding implements Unbinder {
  public ChangeNameDialogFragment target;

  @UiThread
  public ChangeNameDialogFragment_ViewBinding(ChangeNameDialogFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.without_click, "field 'back'");
    target.newNameEditText = Utils.findRequiredViewAsType(source, R.id.new_name, "field 'newNameEditText'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", Button.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.card = Utils.findRequiredView(source, R.id.card, "field 'card'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeNameDialogFragment target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.back = null;
    target.newNameEditText = null;
    target.cancel = null;
    target.submit = null;
    target.progress = null;
    target.card = null;
  }
}
