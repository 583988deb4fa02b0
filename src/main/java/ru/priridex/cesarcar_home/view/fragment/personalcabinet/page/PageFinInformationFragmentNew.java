/*
 * Shows a financial page for a Pin on which the user can switch PINs, choose a card payment
 * system, toggle automatic payment and start a payment for the entered sum. bindPin is the central
 * routine. It runs from onActivityCreated and again from onPinSelected, when the child
 * SimpleOneAdapterFragment reports a choice. Each run finds the views, wires the listeners, fills
 * the PIN and tariff fields and reloads the payment history. The fill-up button goes through
 * onFillUpClick and validateAndPay, which require a chosen payment system and a sum of at least 1
 * before calling payPin. The fields that findViews fills, paymentSystem and payments are shared
 * state between these steps.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.priridex.cesarcar_home.CrossAppSingleton;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.PaymentHistoryAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemPayment;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.request.personalcabinet.GetPaymentsByContract;
import ru.priridex.cesarcar_home.model.response.personalcabinet.GetPayments;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Payment;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.SimpleOneAdapterFragment;

public class PageFinInformationFragmentNew extends Fragment implements SimpleOneAdapterFragment.OnChildFragmentInteractionListener {

    public View rootView;
    public View progressFrame;

    public int pageNumber;

    public ArrayList<Pin> pins;
    /**
     * Set only in onActivityCreated to the page's initial PIN. onPinSelected does not change it.
     */
    public Pin selectedPin;
    /**
     * An empty string means no system is chosen, and validateAndPay refuses to go on. The select
     * methods set it to "visa", "mastercard" or "mir". Switching PIN keeps the choice.
     */
    public String paymentSystem = "";

    public final ArrayList<ItemPayment> paymentItems = new ArrayList<>();

    /**
     * When non-null, loadPayments shows this list instead of the response. onPinSelected clears it
     * before rebinding.
     */
    public ArrayList<Payment> payments;

    public PaymentHistoryAdapter paymentAdapter;
    /**
     * This field and the view fields below stay null until findViews runs inside bindPin.
     */
    public LinearLayout selectPinLayout;
    public Switch autoPaymentSwitch;
    public Button fillUpButton;
    public EditText sumEdit;
    public ImageView mirImage;
    public FrameLayout mirFrame;
    public ImageView visaImage;
    public FrameLayout visaFrame;
    public ImageView mastercardImage;
    public FrameLayout mastercardFrame;

    private void onPaymentItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        paymentAdapter.setSelectedPosition(position);
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Only the button label changes with the switch: subscribe text when on, refill text when off.
     */
    private void onAutoPaymentChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            fillUpButton.setText(getString(R.string.pay_subscribe));
        } else {
            fillUpButton.setText(getString(R.string.refill));
        }
    }

    /**
     * Each of the three select methods clears the other two images' backgrounds before bordering
     * its own, so at most one image carries the border. Each also plays the press animation.
     */
    private void selectVisa(View view) {
        paymentSystem = "visa";
        mastercardImage.setBackground(null);
        mirImage.setBackground(null);
        visaImage.setBackground(requireContext().getDrawable(R.drawable.bg_border_rounded));
        visaImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.view_pressed));
    }

    private void selectMastercard(View view) {
        paymentSystem = "mastercard";
        visaImage.setBackground(null);
        mirImage.setBackground(null);
        mastercardImage.setBackground(requireContext().getDrawable(R.drawable.bg_border_rounded));
        mastercardImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.view_pressed));
    }

    private void selectMir(View view) {
        paymentSystem = "mir";
        mastercardImage.setBackground(null);
        visaImage.setBackground(null);
        mirImage.setBackground(requireContext().getDrawable(R.drawable.bg_border_rounded));
        mirImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.view_pressed));
    }

    /**
     * Adds the selector as a tagged, view-less child fragment on the child back stack, so Back
     * removes it. The selector reports the chosen PIN through onPinSelected.
     */
    private void openPinSelector(View view) {
        SimpleOneAdapterFragment fragment = SimpleOneAdapterFragment.newInstance(pins);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .add(fragment, SimpleOneAdapterFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * When CrossAppSingleton.isEnabled() is true, the click is handed to invokeCallback. Otherwise
     * the payment is validated first.
     */
    private void onFillUpClick(Pin pin, View view) {
        if (CrossAppSingleton.isEnabled()) {
            CrossAppSingleton.invokeCallback(getActivity());
        } else {
            validateAndPay(pin);
        }
    }

    /**
     * Ignored while the page is hidden or detached. bindPin needs an activity and an inflated
     * rootView.
     */
    @Override
    public void onPinSelected(Pin pin) {
        if (isVisible() && getActivity() != null) {
            // The payments shown so far are the previous PIN's; the new one loads its own.
            payments = null;
            bindPin(getActivity(), pin);
        }
    }

    /**
     * The checks run in order: payment system first, then sum. The text is parsed as a double and
     * rounded. "0.4" gives 0 and "0.5" gives 1. Unparseable text such as "abc" leaves 0. The int
     * cast keeps only the low 32 bits of the rounded long, so "3000000000" becomes -1294967296.
     * Any result below 1 shows the error dialog and stops.
     */
    public final void validateAndPay(Pin pin) {
        if (paymentSystem.isEmpty()) {
            hideKeyboard();
            Toast.makeText(requireContext(), getString(R.string.mustChoosePaymentSystem), Toast.LENGTH_SHORT).show();
            // Focuses the first card frame and shakes all three images to point the user at the
            // missing choice.
            visaFrame.requestFocus();
            visaImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.shake_wrong));
            mastercardImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.shake_wrong));
            mirImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.shake_wrong));
            return;
        }

        int summ = 0;
        try {
            summ = (int) Math.round(Double.parseDouble(sumEdit.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (summ < 1) {
            new AlertDialog.Builder(requireActivity())
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> dialog.dismiss())
                    .setMessage(R.string.error_summ)
                    .create().show();
            return;
        }

        payPin(pin);
    }

    public final void showPayments(ArrayList<Payment> list) {
        paymentItems.clear();
        for (Payment ps : list) {
            ItemPayment i = new ItemPayment();
            i.setAmount(ps.getAmountPayed() + " " + requireActivity().getString(R.string.tariff_rub));
            i.setPeriod(ps.getPayDate());
            paymentItems.add(i);
        }
        paymentAdapter = new PaymentHistoryAdapter(getActivity(), paymentItems);
        ListView lvMain = rootView.findViewById(R.id.lvPaymentHistory);
        lvMain.setAdapter(paymentAdapter);
        lvMain.setOnItemClickListener(this::onPaymentItemClick);
        payments = list;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus. Nothing happens when no view is
     * focused.
     */
    public final void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * findViews must come first because every later step uses the fields it sets. Running this
     * again replaces the listeners rather than adding more, since each setter keeps one listener.
     * The fill-up listener and the payment request capture the given pin.
     */
    public final void bindPin(final Activity activity, final Pin pin) {
        findViews();
        setAutoPaymentListener();
        setPaymentSystemListeners();
        bindPinName(pin);
        bindTariff(pin);
        setFinRssListener(activity);
        setFillUpListener(pin);
        loadPayments(activity, pin);
    }

    public final void setAutoPaymentListener() {
        autoPaymentSwitch.setOnCheckedChangeListener(this::onAutoPaymentChanged);
    }

    public final void setPaymentSystemListeners() {
        visaFrame.setOnClickListener(this::selectVisa);
        mastercardFrame.setOnClickListener(this::selectMastercard);
        mirFrame.setOnClickListener(this::selectMir);
    }

    /**
     * Also wires the PIN area to open the selector, so that happens on every bindPin.
     */
    public final void findViews() {
        progressFrame = rootView.findViewById(R.id.progress_frame);
        sumEdit = rootView.findViewById(R.id.etRecommendedSum);
        autoPaymentSwitch = rootView.findViewById(R.id.switch_auto_payment);
        mirImage = rootView.findViewById(R.id.imageMir);
        mirFrame = rootView.findViewById(R.id.frameMir);
        visaImage = rootView.findViewById(R.id.imageVisa);
        visaFrame = rootView.findViewById(R.id.frameVisa);
        mastercardImage = rootView.findViewById(R.id.imageMastercard);
        mastercardFrame = rootView.findViewById(R.id.frameMastercard);
        selectPinLayout = rootView.findViewById(R.id.selectPinLayout);
        selectPinLayout.setOnClickListener(this::openPinSelector);
    }

    /**
     * Reads only the first tariff, so an empty tariff collection throws. The sum field is reset to
     * the tariff's suggested sum, which replaces user input on a PIN switch.
     */
    public final void bindTariff(Pin pin) {
        ArrayList<Tariff> tariff = new ArrayList<>(pin.getTariff());
        Tariff pinTariff = tariff.get(0);
        ((TextView) rootView.findViewById(R.id.tvBalance)).setText(pinTariff.getBalance() + getString(R.string.tariff_rub));
        ((TextView) rootView.findViewById(R.id.tvBalanceDay)).setText(pinTariff.getBalanceDays());
        sumEdit.setText(pinTariff.getSumPay());
    }

    /**
     * fillUpButton is looked up here, not in findViews. onAutoPaymentChanged uses it, which works
     * because toggles from the user arrive only after bindPin has finished.
     */
    public final void setFillUpListener(Pin pin) {
        fillUpButton = rootView.findViewById(R.id.btnFillUp);
        fillUpButton.setOnClickListener(view -> onFillUpClick(pin, view));
    }

    /**
     * Shows the raw PIN string from the Pin itself.
     */
    public final void bindPinName(Pin pin) {
        ((TextView) rootView.findViewById(R.id.tvPin)).setText(pin.getPin());
    }

    public final void setFinRssListener(Activity activity) {
        ((TextView) rootView.findViewById(R.id.tvFinRss)).setOnClickListener(view -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.normalizeUrl("http://www.company.example/actions/")))));
    }

    /**
     * Same rule as the first load: payments preloaded from the arguments win over the response.
     * Switching PIN drops them, so the new PIN's payments come from the response.
     */
    public final void loadPayments(final Activity a, final Pin pin) {
        RemoteService remoteService = DataProvider.getInstance(a).getRemoteService();

        GetPaymentsByContract r = new GetPaymentsByContract();
        r.setContractId(pin.getContractId());

        // Each load shows the progress view. Both callbacks hide it unless the activity is gone.
        progressFrame.setVisibility(View.VISIBLE);

        remoteService.getPaymentsByContract(r, new Callback<GetPayments>() {
            @Override
            public void onResponse(@NotNull Call<GetPayments> call, @NotNull Response<GetPayments> response) {
                // A page that has gone by then shows nothing.
                if (getActivity() == null) return;
                if (getPayments() != null) {
                    showPayments(getPayments());
                } else if (response.body() != null) {
                    // The history is the body's nested payment collection, copied into a new list.
                    showPayments(new ArrayList<>(response.body().getPayments().getPayment()));
                } else {
                    Toast.makeText(getActivity(), "Error " + response.code(), Toast.LENGTH_LONG).show();
                }
                progressFrame.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NotNull Call<GetPayments> call, @NotNull Throwable t) {
                if (getActivity() == null) return;
                progressFrame.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Error " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Remembers the page's PIN and binds it. pageNumber must be a valid index of pins.
        bindPin(getActivity(), selectedPin = pins.get(pageNumber));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page number falls back to 0 when there are no arguments.
        pageNumber = getArguments() != null ? getArguments().getInt("arg_page_number") : 0;
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");
        payments = getArguments().getParcelableArrayList(Payment.PAYMENT_EXTRA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_fin_information_pager_fragment_new, container, false);
        return rootView;
    }

    private ArrayList<Payment> getPayments() {
        return payments;
    }

    public final void payPin(Pin pin) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NotNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_pins", pins);
        outState.putParcelableArrayList("save_payments", payments);
    }

    /**
     * Drops the keyboard so it does not stay up after the page stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }
}
