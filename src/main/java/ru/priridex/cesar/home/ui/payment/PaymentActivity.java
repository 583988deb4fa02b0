/*
 * Lets the user pick a top-up amount for one of the PINs passed in the intent and then opens
 * FillUpActivity with it. onCreate reads the PIN list, selects the first entry, sets up the PIN
 * spinner and listeners and binds that PIN's data. updatePrices derives the balance, days left,
 * recommended sum and yearly cost from the selected PIN's tariffs and fills the text views. The
 * radio group records the chosen option in selectedOption and sets the autopay switch. The pay
 * button then combines selectedOption with the amounts updatePrices stored to build the payment
 * intent.
 */
package ru.priridex.cesar.home.ui.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.radiobutton.MaterialRadioButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.ui.util.Utils;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;

public class PaymentActivity extends AppCompatActivity {

  /**
   * Which amount the pay button sends: the rounded-up recommended sum, twelve times the monthly
   * tariff, or the number typed in customPrice.
   */
  public enum Selected {
    RECOMMEND,
    YEAR,
    CUSTOM;
  }

  @BindView(R.id.current_balance_value_payment)
  public TextView currentBalance;

  @BindView(R.id.days_left_header_payment)
  public TextView balanceDaysLeft;

  @BindView(R.id.recommend_price_payment)
  public TextView recommendedPrice;

  @BindView(R.id.year_price_payment)
  public TextView yearPrice;

  @BindView(R.id.custom_price_payment)
  public EditText customPrice;

  @BindView(R.id.pins)
  public Spinner pinsSpinner;

  @BindView(R.id.title)
  public TextView titlePin;

  @BindView(R.id.toolbar_arrow_icon)
  public View arrowPin;

  @BindView(R.id.switch_activate_autopay_payment)
  public Switch switchAutoPay;

  @BindView(R.id.pay_btn_payment)
  public Button pay_button;

  @BindView(R.id.radio_button_group_payment)
  public RadioGroup pricesRadioGroup;

  @BindView(R.id.year_radio_btn)
  public MaterialRadioButton yearRadioButton;

  @BindView(R.id.recommend_radio_btn)
  public MaterialRadioButton recommendRadioButton;

  @BindView(R.id.custom_value_radio_btn)
  public MaterialRadioButton customRadioButton;

  /**
   * Set by updatePrices from the selected PIN's tariffs and read by onRefillClick. monthlyCost and
   * yearCost keep their previous values if the tariff cost fails to parse, while recommendedAmount
   * falls back to 0.
   */
  public int monthlyCost;
  public int yearCost;
  public int recommendedAmount;
  public ArrayList<PinForLKWrapper> pins;
  public String selectedPin;
  public String selectedPinName;
  public Unbinder unbinder;
  public Selected selectedOption;

  public boolean customSelected;

  public boolean initialized;

  {
    selectedOption = Selected.YEAR;
    customSelected = false;
    initialized = false;
  }


  /**
   * Keeps only the integer part before the first comma or dot so Integer.parseInt can read it. For
   * example, "1 200,50" becomes "1 200", then "1200", and "1200.50" becomes "1200". Null or empty
   * input gives "0".
   */
  public final String normalizeSum(String value) {
    String v;
    if (!TextUtils.isEmpty(value)) {
      v = value;
      if (v.contains(",") || v.contains(".")) {
        v = v.split("[,.]")[0];
      }
    } else
      v = "0";

    return cleanNumber(v);
  }

  public final String formatAmount(int amount) {
    return cleanNumber(String.valueOf(amount));
  }

  /**
   * Strips spaces and turns commas into dots and dashes into zeros, e.g. "1 200" gives "1200" and
   * a lone "-" gives "0"; an empty result becomes "0".
   */
  public final String cleanNumber(String value) {
    String cleaned = value
            .replace(" ", "")
            .replace(",", ".")
            .replace("-", "0")
            .trim();
    return TextUtils.isEmpty(cleaned)? "0" : cleaned;
  }

  /**
   * Only the selected PIN is read. Each tariff overwrites the result, so the last tariff's balance
   * wins, and an empty tariff list or a different PIN leaves "0". Unlike cleanNumber, dashes are
   * kept.
   */
  public final String getCurrentBalance(PinForLKWrapper wrapper) {
    String currentSum = "0";

    if(wrapper.getPin().getPin().equals(selectedPin))
      for (Tariff current : wrapper.getPin().getTariff())
        currentSum = current.getBalance()
                .replace(" ","")
                .replace(",", ".")
                .trim();
    return currentSum;
  }

  /**
   * Returns the first wrapper whose PIN equals selectedPin, or a fresh empty PinForLKWrapper when
   * none matches.
   */
  public final PinForLKWrapper findWrapper(ArrayList<PinForLKWrapper> pins, String selectedPin) {
    PinForLKWrapper wrapper = new PinForLKWrapper();

    for (PinForLKWrapper p : pins)
      if (p.getPin().getPin().equals(selectedPin)) {
        wrapper = p;
        break;
      }

    return wrapper;
  }

  /**
   * Also stores the rounded integer in recommendedAmount as a side effect, resetting it to 0 first
   * so a PIN without tariffs sends 0.
   */
  public final String getRecommendedPrice(PinForLKWrapper wrapper) {
    recommendedAmount = 0;

    String currentSum = "0";

    if(wrapper.getPin().getPin().equals(selectedPin))
      for (Tariff current: wrapper.getPin().getTariff()) {
        currentSum = current.getSumPay()
                .replace(" ","")
                .replace(",", ".")
                .replace("-","0")
                .trim();
        // Rounds up to whole units: "1234.10" becomes 1235, which is stored in recommendedAmount
        // and returned as "1235". A non-numeric value throws NumberFormatException, which
        // updatePrices catches.
        BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(currentSum))
                .setScale(0, RoundingMode.UP);
        recommendedAmount = amount.intValue();
        currentSum = amount.toString();
      }

    return currentSum;
  }

  /**
   * Parses the full tariff cost through normalizeSum, so "1 200,50" gives 1200. As with the other
   * tariff readers, the last tariff wins and no match gives 0.
   */
  public final int getFullTariffCost(PinForLKWrapper wrapper) {
    int fullTariffCost = 0;
    if(wrapper.getPin().getPin().equals(selectedPin)) {
      for (Tariff currentTariff : wrapper.getPin().getTariff()) {
        fullTariffCost = Integer.parseInt(normalizeSum(currentTariff.getFullTariffCost()));
      }
    }
    return fullTariffCost;
  }

  public final void updateBalanceDays(PinForLKWrapper wrapper) {
    if (wrapper != null && wrapper.getPin().getPin().equals(selectedPin)) {
      for (Tariff current : wrapper.getPin().getTariff()) {
        // Both "0" and "-1" are shown as zero days left; any other value is shown as is.
        switch (current.getBalanceDays()) {
          case "0":
          case "-1":
            balanceDaysLeft.setText(
                String.format(getString(
                    R.string.payment_balance_days_left), "0")
            );
            break;
          default:
            balanceDaysLeft.setText(
                String.format(getString(
                    R.string.payment_balance_days_left), current.getBalanceDays())
            );
            break;
        }
      }
    }
  }

  /**
   * Order matters: yearCost must be computed before yearPrice is filled, and getRecommendedPrice
   * must run before its text is shown and before onRefillClick can use recommendedAmount. Example:
   * a full tariff of 1200 gives a monthlyCost of 1200 and a yearCost of 14400.
   */
  public final void updatePrices(PinForLKWrapper wrapper) {

    try {
      monthlyCost = getFullTariffCost(wrapper);
      yearCost = monthlyCost * 12;
    } catch (Exception e) {
      e.printStackTrace();
    }

    updateBalanceDays(wrapper);

    currentBalance.setText(String.format("%s %s", getCurrentBalance(wrapper), getString(R.string.ruble)));
    String recommended = "0";
    try {
      recommended = getRecommendedPrice(wrapper);
    } catch (NumberFormatException e) {
      recommendedAmount = 0;
      e.printStackTrace();
    }
    recommendedPrice.setText(String.format("%s %s", recommended, getString(R.string.ruble)));
    yearPrice.setText(String.format("%s %s", formatAmount(yearCost), getString(R.string.ruble)));
  }

  /**
   * On focus, the hint becomes an input prompt in grey. On losing focus, the keyboard is hidden
   * and the hint goes back to "0" plus the ruble sign in black.
   */
  private void onCustomPriceFocusChanged(View v, boolean hasFocus) {
    if (hasFocus) {
      ((EditText)v).setHint(getString(R.string.enter_price_payment));
      ((EditText)v).setHintTextColor(getResources().getColor(R.color.grey_500));
    } else {
      Utils.hideKeyboard(this);
      ((EditText)v).setHint(String.format("%s %s", 0, getString(R.string.ruble)));
      ((EditText)v).setHintTextColor(getResources().getColor(R.color.black));
    }
  }

  public final void setupListeners() {
    customPrice.setOnFocusChangeListener((v, hasFocus) -> onCustomPriceFocusChanged(v, hasFocus));
    pricesRadioGroup.setOnCheckedChangeListener((r, id) -> onPriceOptionChecked(r, id));
  }

  /**
   * Leaving the custom option hides the keyboard and drops focus from customPrice. Each option
   * then records selectedOption and sets the autopay switch through its select method.
   */
  private void onPriceOptionChecked(RadioGroup r, int id) {

    if (id != R.id.custom_value_radio_btn) {
      Utils.hideKeyboard(this);
      customPrice.clearFocus();
    }

    switch (id) {
      case R.id.year_radio_btn:
        selectedOption = Selected.YEAR;
        selectYear();
        break;
      case R.id.recommend_radio_btn:
        selectedOption = Selected.RECOMMEND;
        selectRecommended();
        break;
      case R.id.custom_value_radio_btn:
        selectedOption = Selected.CUSTOM;
        showCustomInput();
        break;
      default:
        break;
    }
  }

  private void openPinsSpinner(View v) {
    pinsSpinner.performClick();
  }

  public final void bindPinData(PinForLKWrapper wrapper) {
    updatePrices(wrapper);
  }

  private void onAutoPayChecked(CompoundButton cb, boolean value) {
    if (value) {
      pay_button.setText(getString(R.string.payment_activate_autopay));
    } else {
      pay_button.setText(getString(R.string.payment_pay_by_card));
    }
  }

  public final void setupPinsSpinner() {

    // With fewer than two PINs there is nothing to switch to, so the title ignores taps and the
    // arrow is hidden; the spinner is still filled.
    if (pins.size() < 2) {
      titlePin.setOnClickListener(v -> {});
      arrowPin.setVisibility(View.INVISIBLE);
    } else {
      titlePin.setOnClickListener(this::openPinsSpinner);
      arrowPin.setVisibility(View.VISIBLE);
    }

    titlePin.setText(selectedPinName);

    List<String> names = new ArrayList<>();
    for (PinForLKWrapper wrapper : pins) {
      names.add(wrapper.getPinName());
    }

    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(this, R.layout.spinner_item, names);
    pinsSpinner.setAdapter(adapter);
    // Passing false selects the first entry without animation, matching the selectedPin chosen in
    // onCreate.
    pinsSpinner.setSelection(0, false);
    pinsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Comparing by display name skips the callback for the entry already shown, so the initial
        // position-0 report does not reload the data bound in onCreate. Two PINs with the same
        // name cannot be switched between.
        if (!names.get(position).equals(selectedPinName)) {
          selectedPin = pins.get(position).getPin().getPin();
          selectedPinName = pins.get(position).getPinName();
          titlePin.setText(selectedPinName);
          bindPinData(findWrapper(pins, selectedPin));
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });


  }

  @OnClick(R.id.backButton)
  public void backPressed() {
    // The result is set before finishing so the caller receives RESULT_OK.
    setResult(RESULT_OK);
    onBackPressed();
    Utils.hideKeyboard(this);
  }

  /**
   * The arguments are string resource IDs, resolved here and sent under the payment screen name.
   */
  public final void trackEvent(int action, int category, int label) {
    FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(
        getString(action),
        getString(category),
        getString(label));
    Injectors.getInjector(this).getFirebaseTracker().trackEvent(
        getString(R.string.analytics_screen_name_payment),
        firebaseTrackerModel);
  }

  /**
   * Custom amounts turn autopay off; the focus request lets the forced soft keyboard type into
   * customPrice.
   */
  public final void showCustomInput() {
    switchAutoPay.setChecked(false);
    customPrice.requestFocus();
    // 2 = InputMethodManager.SHOW_FORCED
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
  }

  /**
   * The recommended option switches autopay on, which relabels the pay button through
   * onAutoPayChecked; the year option below switches it off.
   */
  public final void selectRecommended() {
    switchAutoPay.setChecked(true);
    customPrice.clearFocus();
  }

  public final void selectYear() {
    switchAutoPay.setChecked(false);
    customPrice.clearFocus();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_payment_screen);
    unbinder = ButterKnife.bind(this);
    pins = getIntent().getParcelableArrayListExtra("PINS_EXTRA");

    currentBalance.setText(String.format("0 %s", getString(R.string.ruble)));

    // With an empty list, selectedPin stays null and no spinner, listeners or prices are set up,
    // so the screen keeps the zero balance shown above.
    if (pins.size() != 0){
      selectedPin = pins.get(0).getPin().getPin();
      selectedPinName = pins.get(0).getPinName();
    }

    // Registered for every PIN count so the pay button label follows the switch.
    switchAutoPay.setOnCheckedChangeListener((cb, value) -> onAutoPayChecked(cb, value));

    if(pins.size() != 0) {
      setupPinsSpinner();
      setupListeners();
      bindPinData(findWrapper(pins, selectedPin));
    }

    customPrice.setHint(String.format("%s %s", 0, getString(R.string.ruble)));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (unbinder != null) unbinder.unbind();
  }

  @OnClick(R.id.pay_btn_payment)
  public void onRefillClick() {

    Intent intent = null;

    // Each branch logs its own analytics event and launches FillUpActivity with the amount for
    // that option and the current autopay state; default covers YEAR.
    switch (selectedOption) {
      case RECOMMEND:
        trackEvent(
            R.string.analytics_action_name_payment_recommend_select,
            R.string.analytics_category_name_payment_recommend_select,
            R.string.analytics_label_name_payment_recommend_select
        );
        // recommendedAmount is the rounded-up value from getRecommendedPrice, or 0 if that value
        // failed to parse.
        intent = FillUpActivity.createIntent(this, selectedPin, recommendedAmount, switchAutoPay.isChecked());
        startActivityForResult(intent, 5599);
        break;

      case CUSTOM:
        int amount = 0;
        try {
          // Only plain integers parse: "500" gives 500, while "500.5", empty text or a value
          // beyond int range leave amount at 0 and lead to the error dialog.
          amount = Integer.parseInt(customPrice.getText().toString());
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (amount < 1) {
          AlertDialog alertDialog = new AlertDialog.Builder(this)
                  .setPositiveButton(R.string.btn_ok,
                          (dialog, id) -> dialog.dismiss())
                  .setMessage(R.string.error_summ)
                  .create();
          alertDialog.show();
          // Breaking here shows the dialog and leaves without tracking or launching the payment
          // screen.
          break;
        }
        trackEvent(
            R.string.analytics_action_name_payment_own_select,
            R.string.analytics_category_name_payment_own_select,
            R.string.analytics_label_name_payment_own_select
        );
        intent = FillUpActivity.createIntent(this, selectedPin, amount, switchAutoPay.isChecked());
        startActivityForResult(intent, 5599);
        break;

      default:
        trackEvent(
            R.string.analytics_action_name_payment_year_select,
            R.string.analytics_category_name_payment_year_select,
            R.string.analytics_label_name_payment_year_select
        );
        intent = FillUpActivity.createIntent(this, selectedPin, yearCost, switchAutoPay.isChecked());
        startActivityForResult(intent, 5599);
        break;
    }

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * The list travels as parcelable extras under "PINS_EXTRA", which onCreate reads back.
   */
  public static Intent createIntent(Context context, ArrayList<PinForLKWrapper> pins) {
    Intent intent = new Intent(context, PaymentActivity.class);
    intent.putParcelableArrayListExtra("PINS_EXTRA", pins);
    return intent;
  }
}
