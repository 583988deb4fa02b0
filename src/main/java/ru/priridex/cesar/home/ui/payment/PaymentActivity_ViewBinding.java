/*
 * Connects PaymentActivity to its layout: the constructor fills each annotated field with the view
 * of the same ID and wires the pay and back buttons to onRefillClick and backPressed. Every lookup
 * is required, so a layout missing any of these IDs fails at bind time rather than leaving a field
 * null. unbind, called from the activity's onDestroy, reverses all of this and may run only once.
 */
package ru.priridex.cesar.home.ui.payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.radiobutton.MaterialRadioButton;

import ru.priridex.cesar.home.R;

public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; it is null after unbinding.
   */
  public PaymentActivity target;

  /**
   * Kept so unbind can remove the click listeners from the pay and back buttons.
   */
  public View payButtonView;

  public View backButtonView;

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    target.currentBalance = Utils.findRequiredViewAsType(source, R.id.current_balance_value_payment, "field 'currentBalance'", TextView.class);
    target.balanceDaysLeft = Utils.findRequiredViewAsType(source, R.id.days_left_header_payment, "field 'balanceDaysLeft'", TextView.class);
    target.recommendedPrice = Utils.findRequiredViewAsType(source, R.id.recommend_price_payment, "field 'recommendedPrice'", TextView.class);
    target.yearPrice = Utils.findRequiredViewAsType(source, R.id.year_price_payment, "field 'yearPrice'", TextView.class);
    target.customPrice = Utils.findRequiredViewAsType(source, R.id.custom_price_payment, "field 'customPrice'", EditText.class);
    target.pinsSpinner = Utils.findRequiredViewAsType(source, R.id.pins, "field 'pinsSpinner'", Spinner.class);
    target.titlePin = Utils.findRequiredViewAsType(source, R.id.title, "field 'titlePin'", TextView.class);
    target.arrowPin = Utils.findRequiredView(source, R.id.toolbar_arrow_icon, "field 'arrowPin'");
    target.switchAutoPay = Utils.findRequiredViewAsType(source, R.id.switch_activate_autopay_payment, "field 'switchAutoPay'", Switch.class);
    // The pay button is both a bound field and a click target, so it is looked up once as a plain
    // View and then cast to Button for the field.
    view = Utils.findRequiredView(source, R.id.pay_btn_payment, "field 'pay_button' and method 'onRefillClick'");
    target.pay_button = Utils.castView(view, R.id.pay_btn_payment, "field 'pay_button'", Button.class);
    payButtonView = view;
    // DebouncingOnClickListener ignores taps that follow too closely on an earlier one before
    // calling onRefillClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefillClick();
      }
    });
    target.pricesRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_button_group_payment, "field 'pricesRadioGroup'", RadioGroup.class);
    target.yearRadioButton = Utils.findRequiredViewAsType(source, R.id.year_radio_btn, "field 'yearRadioButton'", MaterialRadioButton.class);
    target.recommendRadioButton = Utils.findRequiredViewAsType(source, R.id.recommend_radio_btn, "field 'recommendRadioButton'", MaterialRadioButton.class);
    target.customRadioButton = Utils.findRequiredViewAsType(source, R.id.custom_value_radio_btn, "field 'customRadioButton'", MaterialRadioButton.class);
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backPressed'");
    backButtonView = view;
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
    PaymentActivity target = this.target;
    // Calling unbind a second time throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity no longer references views from the destroyed layout.
    target.currentBalance = null;
    target.balanceDaysLeft = null;
    target.recommendedPrice = null;
    target.yearPrice = null;
    target.customPrice = null;
    target.pinsSpinner = null;
    target.titlePin = null;
    target.arrowPin = null;
    target.switchAutoPay = null;
    target.pay_button = null;
    target.pricesRadioGroup = null;
    target.yearRadioButton = null;
    target.recommendRadioButton = null;
    target.customRadioButton = null;

    // Removing the listeners stops the buttons from calling back into the activity after
    // unbinding.
    payButtonView.setOnClickListener(null);
    payButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
