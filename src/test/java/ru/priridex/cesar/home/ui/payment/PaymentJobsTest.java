/*
 * Tests the payment screen reached from the drawer and the promised payment for the blocked second
 * object. openPayment clicks the drawer's fill-balance item and returns the PaymentActivity it
 * starts. Tests then check the computed amounts and the URL the fill-up web view loads. That URL
 * is also fetched to check the form the server returns. Whether a payment attempt or a promised
 * payment was recorded is read from the server state.
 */
package ru.priridex.cesar.home.ui.payment;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: paying from the drawer and the promised payment of a blocked object. */
public class PaymentJobsTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PaymentActivity openPayment(MainTabScreen main) {
        main.findViewById(R.id.menuFillBalance).performClick();
        return Host.next(PaymentActivity.class);
    }

    @Test
    public void payFromDrawerOpensPaymentForm() throws Exception {
        PaymentActivity pay = openPayment(logInPastWhatsNew());
        // Квартира: balance 450, tariff 900 + options 200 a month.
        assertEquals("Квартира", text(pay, R.id.title));
        assertEquals("450.00 руб.", text(pay, R.id.current_balance_value_payment));
        assertEquals("Хватит на дней: 12", text(pay, R.id.days_left_header_payment));
        // The figures agree with a monthly 1100: 1100 - 450 = 650 recommended and 12 x 1100 =
        // 13200 a year.
        assertEquals("650 руб.", text(pay, R.id.recommend_price_payment));
        assertEquals("13200 руб.", text(pay, R.id.year_price_payment));

        pay.findViewById(R.id.recommend_radio_btn).performClick();
        // Choosing the recommended amount turns autopay on, and the pay button then reads as
        // activating autopay.
        assertTrue(((Switch) pay.findViewById(R.id.switch_activate_autopay_payment)).isChecked());
        assertEquals(pay.getString(R.string.payment_activate_autopay), text(pay, R.id.pay_btn_payment));
        pay.findViewById(R.id.pay_btn_payment).performClick();

        FillUpActivity fill = Host.next(FillUpActivity.class);
        assertEquals("60992", text(fill, R.id.pin));
        String url = shadowOf(fill.webView).getLastLoadedUrl();
        // The URL carries the pin, auto=true for autopay and the recommended sum of 650.
        assertTrue(url, url.endsWith("cshome/v2/Main/GetPaymentForm?pin=60992&auto=true&sum=650"));
        // The URL is fetched outside the web view to check the form the server builds for it: the
        // account label, the amount 650.00 and the autopay wording.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("К-60992") && html.contains("value=\"650.00\"") && html.contains("автоплатёж"));
        }
        // Opening the form records no payment attempt on the server.
        assertTrue(Host.server().state().paymentAttempts.isEmpty());
    }

    @Test
    public void ownAmountMustBeWholeNumber() {
        PaymentActivity pay = openPayment(logInPastWhatsNew());
        pay.findViewById(R.id.custom_value_radio_btn).performClick();
        // Choosing an own amount leaves autopay off.
        assertFalse(((Switch) pay.findViewById(R.id.switch_activate_autopay_payment)).isChecked());
        // A fractional amount such as 99.5 must be refused with the error_summ alert, and no
        // activity may start.
        pay.customPrice.setText("99.5");
        pay.findViewById(R.id.pay_btn_payment).performClick();
        Host.idle();

        assertEquals(pay.getString(R.string.error_summ), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void promisedPaymentOpensBlockedObject() {
        MainTabScreen main = logInPastWhatsNew();
        // The pin pages of the feedback screen: swiping to «Дача» selects it.
        main.findViewById(R.id.menuFeedbackItem).performClick();
        Host.waitFor("pin pages", () -> main.findViewById(R.id.pagerHistory) != null);
        ((ViewPager) main.findViewById(R.id.pagerHistory)).setCurrentItem(1);
        Host.idle();
        // Going back from the feedback screen shows the newly selected object. Дача is blocked, so
        // its non-payment screen appears.
        main.onBackPressed();
        Host.waitFor("non-payment screen", () -> main.findViewById(R.id.nopay_balance_value) != null
                && main.findViewById(R.id.nopay_balance_value).isShown());
        assertEquals("Дача", text(main, R.id.toolbar_title));
        assertEquals("Баланс: -120.0 руб.", text(main, R.id.nopay_balance_value));
        // The hub content is hidden while the non-payment screen shows.
        assertFalse(main.findViewById(R.id.hub_content_frame).isShown());

        Host.advance(3000);
        main.findViewById(R.id.nopay_promised_payment_btn).performClick();
        Host.waitFor("promised payment result", () -> main.findViewById(R.id.promised_payment_header) != null);
        assertEquals(main.getString(R.string.promised_header_activated), text(main, R.id.promised_payment_header));
        // The server marks pin 61510 as promised.
        assertTrue(Host.server().state().account(LOGIN).pin("61510").promised);

        main.findViewById(R.id.promised_payment_btn).performClick();
        Host.idle();
        // The result's button leaves the non-payment frame and shows the control pager again.
        assertFalse(main.findViewById(R.id.nopay_frame).isShown());
        assertTrue(main.findViewById(R.id.control_view_pager).isShown());
    }
}
