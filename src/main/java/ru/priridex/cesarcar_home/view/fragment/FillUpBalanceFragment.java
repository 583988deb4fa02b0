/*
 * Shows a web payment page inside the app for topping up a balance. onCreateView configures a
 * WebView and builds either a generic form URL or an order URL from the fragment arguments. It
 * also sets the toolbar title. Back-key presses go first through the page history, then the
 * fragment back stack, then the activity.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.priridex.cesarcar_home.R;

/*
 * Фрагмент пополнения баланса
 */
public class FillUpBalanceFragment extends Fragment {

    /**
     * Argument keys: ARG_BALANCE holds the sum and ARG_PIN holds the order id.
     */
    public static String ARG_BALANCE = "fill_up_balance";
    public static String ARG_PIN = "fill_up_pin";

    public WebView webView;

    public FillUpBalanceFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        View rootView = inflater.inflate(R.layout.fill_up_balance_fragment, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);
        // JavaScript and DOM storage are on for the payment page, and the three file-access
        // settings stop pages from reading local files.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);

        // getArguments() must be non-null, but either value may be absent.
        String sum = getArguments().getString(ARG_BALANCE);
        String orderid = getArguments().getString(ARG_PIN);

        String url = null;
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarVeiw = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        toolbarVeiw.setText(getActivity().getString(R.string.navigation_fill_balance));

        // If only one of the two is null, the else branch still runs, and string concatenation
        // writes "null" in place of the missing value.
        if (sum == null && orderid == null) {
            url = "https://pay.payments.example/form/";
        } else {
            toolbarVeiw.setText(orderid);
            // For example, sum "500" and orderid "123" give ...?orderid=123&clientid=123&sum=500,
            // and the title shows 123.
            url = "https://pay.payments.example/order/?orderid=" + orderid + "&clientid=" + orderid + "&sum=" + sum;
        }

        webView.loadUrl(url);

        webView.setWebViewClient(new MyWebViewClient());

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key-down returns true, not only Back, so all of them are consumed; other
                // key actions pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            activity.getSupportFragmentManager().popBackStack();
                        } else {
                            activity.onBackPressed();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.INVISIBLE);
        return rootView;
    }

    public class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() { }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
