/*
 * Shows a server-hosted payment form in a WebView for one PIN, amount and autopay flag.
 * createIntent packs the three values into extras, and onCreate reads them back under the same
 * keys, so both sides must change together. setupWebView then builds the form URL from the
 * server_url resource with URL-encoded query values and loads it. Web links stay inside the
 * WebView, while links with other schemes are handed to whatever external app can open them.
 */
package ru.priridex.cesar.home.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.priridex.cesar.home.R;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;

public class FillUpActivity extends AppCompatActivity {

    public String pin;
    public String sum;
    public boolean autoPayment;

    @BindView(R.id.web_view)
    public WebView webView;

    @BindView(R.id.pin)
    public TextView pinView;

    public Unbinder unbinder;

    public static Intent createIntent(
            Context context, String pin, int sum, boolean autoPayment
    ) {
        Intent intent = new Intent(context, FillUpActivity.class);
        intent.putExtra(Pin.class.getName(), pin);
        // The amount travels as a String keyed by this class's name, so onCreate must read it with
        // getStringExtra; for example, 1500 arrives as "1500".
        intent.putExtra(FillUpActivity.class.getName(), String.valueOf(sum));
        intent.putExtra("IS_AUTO_PAYMENT", autoPayment);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_fill_up_balance);
        unbinder = ButterKnife.bind(this);
        pin = getIntent().getStringExtra(Pin.class.getName());
        sum = getIntent().getStringExtra(FillUpActivity.class.getName());
        autoPayment = getIntent().getBooleanExtra("IS_AUTO_PAYMENT", false);
        pinView.setText(pin);
        setupWebView();
    }

    @OnClick(R.id.menuButton)
    public void backPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ButterKnife.bind in onCreate sets unbinder; the null check covers a destroy that happens
        // before binding.
        if (unbinder != null) unbinder.unbind();
    }

    public final void setupWebView() {

        WebSettings webSettings = webView.getSettings();
        // disable zoom from UI
        webSettings.setDisplayZoomControls(false);
        // fit content to screen width
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // allow JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false); // Disable local file system
        webSettings.setAllowUniversalAccessFromFileURLs(false); // Disable local file system
        webSettings.setAllowFileAccess(false);
        // allow dom storage
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        try {
            // Each value is URL-encoded separately: a PIN with a space such as "A B" becomes
            // "A+B", and an autoPayment of true becomes "true".
            String paymentUrl = getString(R.string.server_url) + "cshome/v2/Main/GetPaymentForm" +
                    "?pin=" + URLEncoder.encode(pin, "UTF-8") +
                    "&auto=" + URLEncoder.encode("" + autoPayment, "UTF-8") +
                    "&sum=" + URLEncoder.encode(sum, "UTF-8");

            webView.loadUrl(paymentUrl);
            webView.setWebViewClient(new MyWebViewClient());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web addresses are loaded in this same WebView, and returning true tells WebView the
            // navigation is already handled.
            if (url.startsWith("http:") || url.startsWith("https:")) {

                view.loadUrl(url);
                return true;
            }

            // Any other scheme, such as tel: or mailto:, goes to an external app. If no app can
            // handle it, the link is ignored, and true is still returned so the WebView does not
            // try to load it itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }

            return true;
        }
    }

}
