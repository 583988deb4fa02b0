/*
 * Shows one pager page of financial details for a single PIN, picked from the list in the
 * fragment's arguments by page number. The page shows the PIN name, the balance and days from the
 * PIN's first tariff, an editable recommended sum, a link that opens in the browser, a fill-up
 * button, and the payment history fetched from the remote service. onCreate reads the arguments,
 * onCreateView inflates rootView, and onActivityCreated binds the views and starts the request.
 * The request's callback hands the list to showPayments. Payments found in the arguments under
 * Payment.PAYMENT_EXTRA take precedence over the response.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.fragment.FillUpBalanceFragment;

public class PageFinInformationFragment extends Fragment {

    /**
     * Assigned in onCreateView. onActivityCreated and showPayments both read it, so they only work
     * after inflation.
     */
    public View rootView;
    public View progressFrame;

    /**
     * Index into pins. onActivityCreated calls pins.get(pageNumber), so the value must be below
     * the list's size or that call throws.
     */
    public int pageNumber;

    public ArrayList<PinForLKWrapper> pins;

    /**
     * The same list instance backs every adapter. showPayments clears it and refills it rather
     * than replacing it.
     */
    public final ArrayList<ItemPayment> paymentItems = new ArrayList<>();

    /**
     * Starts as whatever the arguments carry. Once it is non-null, the callback shows it instead
     * of the response body.
     */
    public ArrayList<Payment> payments;

    public PaymentHistoryAdapter paymentAdapter;

    /**
     * Records the tapped row in the adapter and redraws the list so the adapter can mark that row.
     */
    private void onPaymentItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        paymentAdapter.setSelectedPosition(position);
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the page number and PIN list under the keys onCreate reads. This factory puts nothing
     * under Payment.PAYMENT_EXTRA, so a page built here starts with payments null and takes its
     * history from the response.
     */
    public static PageFinInformationFragment newInstance(int pageNumber, ArrayList<PinForLKWrapper> pins) {
        PageFinInformationFragment pageFragment = new PageFinInformationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", pageNumber);
        arguments.putParcelableArrayList("PINS_EXTRA", pins);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Maps each Payment to one ItemPayment and installs a new adapter over paymentItems. For
     * example, an amount of 500 becomes "500 " followed by the rouble string, with the pay date as
     * its period. requireActivity throws when the fragment is detached, which is why the callbacks
     * return early in that case.
     */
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
        // Keeps the list shown, so getPayments returns it from then on and any later response on
        // this fragment shows this list again.
        payments = list;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();

        // Throws IndexOutOfBoundsException when pageNumber is not a valid index of pins.
        PinForLKWrapper w = pins.get(pageNumber);

        progressFrame = rootView.findViewById(R.id.progress_frame);

        ((TextView) rootView.findViewById(R.id.tvPin)).setText(w.getPinName());

        // Only the first tariff is used. An empty tariff collection makes get(0) throw.
        ArrayList<Tariff> tariff = new ArrayList<>(w.getPin().getTariff());
        Tariff pinTariff = tariff.get(0);

        ((TextView) rootView.findViewById(R.id.tvBalance)).setText(pinTariff.getBalance() + a.getString(R.string.tariff_rub));

        ((TextView) rootView.findViewById(R.id.tvFinRss)).setOnClickListener(view -> a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.normalizeUrl("http://www.company.example/actions/")))));

        ((TextView) rootView.findViewById(R.id.tvBalanceDay)).setText(pinTariff.getBalanceDays());

        // Captured by the click listener below, which reads the text at click time, so the user's
        // edits reach FillUpBalanceFragment.
        EditText etSum = rootView.findViewById(R.id.etRecommendedSum);
        etSum.setText(pinTariff.getSumPay());

        rootView.findViewById(R.id.btnFillUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CrossAppSingleton.isEnabled() is true, the click goes to invokeCallback
                // with the activity. Otherwise FillUpBalanceFragment replaces content_frame, and
                // the transaction is put on the back stack so Back returns to this page.
                if (CrossAppSingleton.isEnabled()) {
                    CrossAppSingleton.invokeCallback(getActivity());
                } else {
                    Fragment f = new FillUpBalanceFragment();
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    manager.beginTransaction()
                            .replace(R.id.content_frame, f).addToBackStack(null)
                            .commit();
                    // Carries the sum as typed and the PIN string. It is attached after commit(),
                    // which only schedules the transaction.
                    Bundle b = new Bundle();
                    b.putString(FillUpBalanceFragment.ARG_BALANCE, etSum.getText().toString());
                    b.putString(FillUpBalanceFragment.ARG_PIN, w.getPin().getPin());
                    f.setArguments(b);
                }
            }
        });

        RemoteService remoteService = DataProvider.getInstance(a).getRemoteService();

        GetPaymentsByContract r = new GetPaymentsByContract();
        r.setContractId(w.getPin().getContractId());

        // Shown before the request. Each callback hides it again unless the activity is gone.
        progressFrame.setVisibility(View.VISIBLE);

        remoteService.getPaymentsByContract(r, new Callback<GetPayments>() {
            @Override
            public void onResponse(@NotNull Call<GetPayments> call, @NotNull Response<GetPayments> response) {
                // A page that has gone by then shows nothing.
                if (getActivity() == null) return;
                // Preloaded payments win. Otherwise the nested payment collection of the body is
                // copied and shown. A null body gives a toast with the HTTP status code.
                if (getPayments() != null) {
                    showPayments(getPayments());
                } else if (response.body() != null) {
                    showPayments(new ArrayList<>(response.body().getPayments().getPayment()));
                } else {
                    Toast.makeText(getActivity(), "Error " + response.code(), Toast.LENGTH_LONG).show();
                }
                progressFrame.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NotNull Call<GetPayments> call, @NotNull Throwable t) {
                // A detached page skips both the progress update and the toast.
                if (getActivity() == null) return;
                progressFrame.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Error " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");
        payments = getArguments().getParcelableArrayList(Payment.PAYMENT_EXTRA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_fin_information_pager_fragment, container, false);
        return rootView;
    }

    private ArrayList<Payment> getPayments() {
        return payments;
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
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_pins", pins);
        outState.putParcelableArrayList("save_payments", payments);
    }
}
