/*
 * Robolectric tests of three screens under the settings list: password change, feedback and
 * call-back request. Each test goes through openSetting, which logs in (setting main), opens
 * drawer row 15 and clicks the given list item. The tests then compare the app's dialogs, field
 * errors and toasts with what the test server's state and request log recorded.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.view.activity.CarStartJobsTest;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The car settings (drawer "settings"): change password, feedback, call-back. */
public class CarSettingsJobsTest extends AppTest {

    private MainTabScreen2 main;

    @Before
    public void newProcess() throws Exception {
        CarStartJobsTest.newCarProcess();
    }

    /** From the car start to the settings item at that position. */
    private void openSetting(int position) {
        // Each call logs in again, which is what sets main; the item is clicked with its position
        // also passed as its id.
        main = CarStartJobsTest.carLogIn();
        CarStartJobsTest.drawerRow(main, 15);
        ListView settings = main.findViewById(R.id.lvSettings);
        settings.performItemClick(settings.getAdapter().getView(position, null, settings), position, position);
        Host.idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Taps apply and returns the message the refusal shows. */
    private String refusal() {
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        // Takes the newest dialog's sd_message text and dismisses that dialog before returning the
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = CarStartJobsTest.message(dialog, R.id.sd_message);
        dialog.dismiss();
        return message;
    }

    @Test
    public void changePasswordAfterItsChecks() {
        openSetting(1);
        // Refusals come in this order: an empty old password, then a wrong one, then a new
        // password that differs from its confirmation. The log check after them shows that none of
        // the three sent ChangePassword, so even the wrong old password is refused without a
        // server request.
        assertEquals(main.getString(R.string.cps_empty_old_pass), refusal());
        type(R.id.etOldPassword, "wrong");
        type(R.id.etNewPassword, "newpass2025");
        assertEquals(main.getString(R.string.bad_old_password), refusal());
        type(R.id.etOldPassword, PASSWORD);
        type(R.id.etCheckNewPassword, "newpass2026");
        assertEquals(main.getString(R.string.cps_different_pass), refusal());
        assertTrue(Host.server().log().stream().noneMatch(r -> r.endsWith("ChangePassword")));

        type(R.id.etCheckNewPassword, "newpass2025");
        // With all fields matching, the server's password for LOGIN becomes newpass2025, and the
        // settings list stays on screen.
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        Host.waitFor("the new password", () -> "newpass2025".equals(Host.server().state().account(LOGIN).password));
        assertNotNull(main.findViewById(R.id.lvSettings));
        String done = main.getString(R.string.cmd_ok).replace("*c", main.getString(R.string.change_password));
        // Each poll moves the clock on by 1000 ms, so a toast shown after a delay is still
        // reached; the expected text is cmd_ok with "*c" replaced by change_password.
        Host.waitFor("the success", () -> {
            Host.advance(1000);
            return ShadowToast.showedToast(done);
        });
    }

    @Test
    public void feedbackSentWithItsFields() {
        openSetting(3);
        // The PIN field is already filled with 80001 before any typing.
        assertEquals("80001", ((TextView) main.findViewById(R.id.tvPinFeedBack)).getText().toString());
        type(R.id.etFullNameFeedBack, "Иванов Иван");
        type(R.id.etTelephoneFeedBack, "+79161234567");
        type(R.id.etEmailFeedBack, "ivanov@mail.example");
        // With the comment still empty, sending sets an error on the comment field.
        main.findViewById(R.id.buttonSendFeedBack).performClick();
        assertNotNull(((EditText) main.findViewById(R.id.etCommentFeedBack)).getError());

        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1);
        Host.idle();
        type(R.id.etCommentFeedBack, "Не работает автозапуск");
        main.findViewById(R.id.buttonSendFeedBack).performClick();
        Host.waitFor("the feedback", () -> !Host.server().state().feedback.isEmpty());
        Map<String, String> sent = Host.server().state().feedback.get(0);
        // Only the comment's start is checked, so extra text after it still passes; the other
        // fields are read under the keys foi, tlf, mail, pin, tem and login.
        assertTrue(sent.get("comment").startsWith("Не работает автозапуск"));
        assertEquals("Иванов Иван", sent.get("foi"));
        assertEquals("+79161234567", sent.get("tlf"));
        assertEquals("ivanov@mail.example", sent.get("mail"));
        assertEquals("80001", sent.get("pin"));
        assertEquals(main.getResources().getStringArray(R.array.themes_feedback)[1], sent.get("tem"));
        assertEquals(LOGIN, sent.get("login"));
        assertNotNull(main.findViewById(R.id.lvSettings));
    }

    @Test
    public void callBackRequest() {
        openSetting(7);
        // Item 7 opens a confirmation dialog at once; its start button sends the request, and the
        // vehicle's callBackRequests counter must reach exactly 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btn_start).performClick();
        Host.waitFor("the request", () -> Host.server().state().account(LOGIN).vehicle("1001").callBackRequests == 1);
        String sent = main.getString(R.string.cmd_sent).replace("*c", main.getString(R.string.call_back_request));
        Host.waitFor("the toast", () -> ShadowToast.showedToast(sent));
    }
}
