/*
 * Drives the settings screen and the drawer's feedback form under Robolectric from a fresh login,
 * checking both what the screens show and what the test server's state holds afterwards. Each test
 * logs in first, either directly or through openRow or openFeedback, and keeps the returned
 * MainTabScreen in main, which every other helper reads, so those helpers only work after a login.
 * Waiting goes through Host.waitFor and Host.idle, toasts are read from ShadowToast and dialogs
 * from ShadowDialog's latest dialog. What the app sent is checked by reading the account and pin
 * entries of Host.server().state().
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesar.home.ui.management.ControlContainerFragment;
import ru.priridex.cesar.home.ui.settings.panelcode.ChangePanelCodeFragment;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen's jobs and the drawer's feedback form, from the start against the server stand-in. */
public class SettingsJobsTest extends AppTest {

    /**
     * The screen from the latest login; it is null until a test logs in, so any helper that reads
     * it before then throws a NullPointerException.
     */
    private MainTabScreen main;

    /**
     * Runs before each test, so the list is already empty when any login reads it, including the
     * logins in pushSettingsPrompt and requestPasswordAtStart that don't go through openRow.
     */
    @Before
    public void noWhatsNew() {
        // No release notes for this version, so no "what's new" pages cover the screen after login.
        Host.server().state().whatsNew.clear();
    }

    /** From the start: log in, then the drawer's settings item. */
    private ListView openSettings() {
        // Replaces main with the new screen, so settings() and the later helpers act on this
        // login.
        main = logIn();
        return settings();
    }

    /**
     * Opens settings from the drawer on the current main and blocks until content_frame holds a
     * SettingsFragment; lvSettings is looked up only after that wait, so the list belongs to the
     * shown fragment. requestPasswordAtStart calls it once per round on the same login.
     */
    private ListView settings() {
        main.findViewById(R.id.menuSettingsItem).performClick();
        Host.waitFor("settings", () -> shown() instanceof SettingsFragment);
        return main.findViewById(R.id.lvSettings);
    }

    /** Settings, then a tap on the row at this position. */
    private void openRow(int position) {
        // The wait below needs both conditions: getCount counts adapter items, while getChildAt
        // only returns laid-out rows, so a tap on position 7 needs at least 8 children.
        ListView list = openSettings();
        // Row 5 (panel code) comes with the account settings of the selected object, which allow it.
        Host.waitFor("8 rows", () -> list.getCount() == 8 && list.getChildCount() > position);

        // The child index equals the adapter position only while the list is unscrolled; Host.idle
        // then lets the tap's new fragment or dialog settle before the test reads the screen.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.idle();
    }

    /**
     * Tests compare the class of this fragment to tell which screen is open.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The pin entry under the test login's account in the server state, so assertions see what the
     * app actually sent for that object.
     */
    private State.Pin serverPin(String pin) {
        return Host.server().state().account(LOGIN).pin(pin);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Polls ShadowToast until a toast with exactly this text has been shown; the wait label
     * carries the text, so a timeout names the toast that never came.
     */
    private static void waitToast(String text) {
        Host.waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The message of the dialog on screen (DialogFactory's simple dialog), which is then closed with its OK button. */
    private static String closeMessageDialog() {
        // The isShowing check fails if no new dialog came up, because the earlier one was
        // dismissed by OK in a previous call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.sd_message)).getText().toString();
        dialog.findViewById(R.id.sd_btnok).performClick();
        Host.idle();
        return text;
    }

    /**
     * Builds the success toast text by putting the command's own string in place of every *c in
     * the cmd_ok template.
     */
    private String cmdOk(int command) {
        return main.getString(R.string.cmd_ok).replace("*c", main.getString(command));
    }

    /**
     * Row 0 opens ChangePasswordFragment; after apply the app must return to settings, show the
     * cmd_ok toast for change_password, and the server must store the new password.
     */
    @Test
    public void changePassword() {
        openRow(0);
        assertTrue(shown() instanceof ChangePasswordFragment);
        type(R.id.etOldPassword, PASSWORD);
        type(R.id.etNewPassword, "secret777");
        type(R.id.etCheckNewPassword, "secret777");
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        Host.waitFor("back to settings", () -> shown() instanceof SettingsFragment);
        waitToast(cmdOk(R.string.change_password));
        assertEquals("secret777", Host.server().state().account(LOGIN).password);
    }

    /**
     * Walks the form's refusals in order: empty old password, empty new password, wrong old
     * password, mismatched confirmation. The fields keep their text between tries, so each step
     * types only what it changes; the last try keeps secret777 as the new password and changes
     * only the confirmation to secret778.
     */
    @Test
    public void changePasswordChecks() {
        openRow(0);
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        assertEquals(main.getString(R.string.cps_empty_old_pass), closeMessageDialog());
        type(R.id.etOldPassword, PASSWORD);
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        assertEquals(main.getString(R.string.cps_empty_new_pass), closeMessageDialog());
        type(R.id.etOldPassword, "wrong-one");
        type(R.id.etNewPassword, "secret777");
        type(R.id.etCheckNewPassword, "secret777");
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        assertEquals(main.getString(R.string.bad_old_password), closeMessageDialog());
        type(R.id.etOldPassword, PASSWORD);
        type(R.id.etCheckNewPassword, "secret778");
        main.findViewById(R.id.btnApplyChangePassword).performClick();
        assertEquals(main.getString(R.string.cps_different_pass), closeMessageDialog());
        assertTrue(shown() instanceof ChangePasswordFragment);
        // The server still holds PASSWORD, so none of the refused tries changed it.
        assertEquals(PASSWORD, Host.server().state().account(LOGIN).password);
    }

    /** Renames the second object; then a blank name, which becomes the pin. */
    @Test
    public void objectNames() {
        openRow(1);
        ListView pins = main.findViewById(R.id.lvChangePins);
        Host.waitFor("pin rows", () -> pins.getChildCount() == 3);
        // Two rounds on the same second row: a real name first, then a blank one; both rounds
        // expect the row's pin value still to read 61510, since only its name changes.
        for (String name : new String[]{"Баня", "   "}) {
            View row = pins.getChildAt(1);
            assertEquals("61510", ((TextView) row.findViewById(R.id.pinValue)).getText().toString());
            row.findViewById(R.id.actionBtn).performClick();
            // Moves the test clock 300 ms forward before the check that the name field became
            // enabled.
            Host.advance(300);
            EditText input = row.findViewById(R.id.changePinET);
            assertTrue(input.isEnabled());
            input.setText(name);
            // The row is fetched from the list again rather than reusing row, so the second tap
            // saves through whatever view the list now holds at position 1.
            pins.getChildAt(1).findViewById(R.id.actionBtn).performClick();
            // A blank name is expected to come back as the pin: for "   " both the server's name
            // and the field's text must end as 61510.
            String expected = name.isBlank() ? "61510" : name;
            // Both conditions together cover the save on the server and the refresh of the field
            // on screen.
            Host.waitFor("name " + expected, () -> expected.equals(serverPin("61510").name)
                    && expected.equals(((EditText) pins.getChildAt(1).findViewById(R.id.changePinET)).getText().toString()));
            waitToast(main.getString(R.string.successfully_update_pin_name));
        }
    }

    /** The pager opens on the selected object; the second page's settings are saved under its own object. */
    @Test
    public void notificationSettings() {
        openRow(2);
        ControlContainerFragment pager = (ControlContainerFragment) shown();
        ViewPager viewPager = pager.viewPager;
        // The pager opens on page 0, the selected object's page.
        assertEquals(0, viewPager.getCurrentItem());
        viewPager.setCurrentItem(1);
        Host.idle();
        // The page view is taken from the adapter after the move, so its rows are the events of
        // 61510.
        View page = pager.pagerAdapter.getItem(1).requireView();
        RecyclerView rows = page.findViewById(R.id.rv_notifications);
        Host.waitFor("events of 61510", () -> rows.getChildCount() == 4);
        assertEquals("Постановка и снятие с охраны", ((TextView) rows.getChildAt(0).findViewById(R.id.name_notifications)).getText().toString());
        // The two taps change the first two events; the save must then store the first as on and
        // the second as off for 61510.
        rows.getChildAt(0).findViewById(R.id.notifications_status_icon).performClick();
        rows.getChildAt(1).findViewById(R.id.notifications_status_icon).performClick();
        page.findViewById(R.id.saveNotificationsButton).performClick();
        waitToast(main.getString(R.string.notifications_save_success));
        // The notification_alert view is expected visible after the save succeeds.
        assertEquals(View.VISIBLE, page.findViewById(R.id.notification_alert).getVisibility());
        List<State.EventSetting> saved = serverPin("61510").push.eventSettings;
        assertTrue(saved.get(0).sendPush);
        assertFalse(saved.get(1).sendPush);
        // The second event of 60992 is still on, so the save touched only the object of the page
        // it came from.
        assertTrue(serverPin("60992").push.eventSettings.get(1).sendPush);
    }

    /** An object with no event on: the prompt after login, "customize" opens that object's notification page. */
    @Test
    public void pushSettingsPrompt() {
        // Switching every event of 61510 off before logging in is what makes the app offer the
        // prompt.
        for (State.EventSetting s : serverPin("61510").push.eventSettings) s.sendPush = false;
        main = logIn();
        // Only a showing dialog that contains dialog_push_settings_btn satisfies the wait, so
        // other dialogs shown after login are skipped.
        Host.waitFor("push prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_push_settings_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_push_settings_btn).performClick();
        Host.waitFor("notification pages", () -> shown() instanceof ControlContainerFragment);
        ControlContainerFragment pager = (ControlContainerFragment) shown();
        // The pager opens on page 1, the page of 61510, instead of the selected object's page 0.
        assertEquals(1, pager.viewPager.getCurrentItem());
        RecyclerView rows = pager.pagerAdapter.getItem(1).requireView().findViewById(R.id.rv_notifications);
        Host.waitFor("events of 61510", () -> rows.getChildCount() == 4);
    }

    /** The switch as the person leaves it: off, the next start logs in by itself; on, the login screen waits for the password. */
    @Test
    public void requestPasswordAtStart() {
        main = logIn();
        // Round one: the switch starts checked, the tap turns it off, and the relaunched
        // LoginActivity carries the saved password and moves on to a new MainTabScreen, which
        // replaces main. Round two: the switch starts unchecked, the tap turns it on, and the
        // login screen shows an empty password and stays open.
        for (boolean ask : new boolean[]{false, true}) {
            ListView list = settings();
            Host.waitFor("rows", () -> list.getChildCount() > 3);
            // Row 3 of the settings list holds the switch.
            CompoundButton toggle = list.getChildAt(3).findViewById(R.id.toggleRequestPassword);
            assertEquals(View.VISIBLE, toggle.getVisibility());
            assertEquals(!ask, toggle.isChecked());
            toggle.performClick();
            LoginActivity login = (LoginActivity) Host.launch(LoginActivity.class.getName());
            assertEquals(ask ? "" : PASSWORD, login.mPasswordView.getText().toString());
            if (ask) {
                assertFalse(login.isFinishing());
            } else {
                // Host.next takes the MainTabScreen started by the automatic login; round two
                // opens settings on it.
                main = Host.next(MainTabScreen.class);
                Host.idle();
            }
        }
    }

    @Test
    public void callBackRequest() {
        // Row 4 opens a confirmation dialog instead of a new screen; its message reuses the
        // settings_start_stop_engine_cmd string.
        openRow(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.settings_start_stop_engine_cmd),
                ((TextView) dialog.findViewById(R.id.scd_message)).getText().toString());
        dialog.findViewById(R.id.scd_btn_start).performClick();
        waitToast(cmdOk(R.string.call_back_request));
        // Confirming with scd_btn_start makes the server count exactly one call-back request on
        // the selected object 60992.
        assertEquals(1, serverPin("60992").callBackRequests);
    }

    /** A refused user number shows the server's message; then a new code. */
    @Test
    public void panelDeactivationCode() {
        openRow(5);
        assertTrue(shown() instanceof ChangePanelCodeFragment);
        // Each try types a user number, taps update and confirms in the scd dialog. The length
        // check picks the refused try: 12345 has 5 digits and gets the server's message dialog,
        // which is read and closed; 2 has 1 digit and goes through.
        for (String user : new String[]{"12345", "2"}) {
            type(R.id.code_input, user);
            main.findViewById(R.id.update_user_code).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.scd_btnok).performClick();
            if (user.length() > 4) {
                Host.waitFor("refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.sd_message) != null);
                assertEquals("Укажите номер пользователя (до 4 цифр)", closeMessageDialog());
            }
        }
        TextView code = main.findViewById(R.id.new_code_value);
        Host.waitFor("new code", () -> code.isShown());
        // The code shown must equal the deactivation code the server stored on 60992.
        assertEquals(serverPin("60992").panel.deactivationCode, code.getText().toString());
    }

    @Test
    public void userCode() {
        openRow(6);
        assertTrue(shown() instanceof ChangeUserCodeFragment);
        TextView old = main.findViewById(R.id.oldUserCode);
        // The old user code 1234 arrives from the server after the fragment opens, hence the wait;
        // the userCode view shows the pin 60992.
        Host.waitFor("user code", () -> "1234".equals(old.getText().toString()));
        assertEquals("60992", ((TextView) main.findViewById(R.id.userCode)).getText().toString());
        type(R.id.newUserCode, "4321");
        main.findViewById(R.id.btnApplyChangeUserCode).performClick();
        waitToast(main.getString(R.string.change_user_code_success));
        // The server stores the new code as the pin's userId, and the app then returns to
        // settings.
        assertEquals("4321", serverPin("60992").userId);
        Host.waitFor("back to settings", () -> shown() instanceof SettingsFragment);
    }

    /** A number the mask can't complete is refused on the phone; a full one is saved. */
    @Test
    public void contactPhone() {
        openRow(7);
        assertTrue(shown() instanceof EditContactInformationFragment);
        TextView current = main.findViewById(R.id.current_phone);
        Host.waitFor("phone", () -> "+7(916)123-4567".equals(current.getText().toString()));
        // 90311 has too few digits for the mask, so the app refuses it with the cpns_bad_format
        // dialog.
        type(R.id.etNewPhoneNumber, "90311");
        main.findViewById(R.id.submit).performClick();
        assertEquals(main.getString(R.string.cpns_bad_format), closeMessageDialog());
        type(R.id.etNewPhoneNumber, "9031112233");
        main.findViewById(R.id.submit).performClick();
        waitToast(main.getString(R.string.cmd_ok_phone));
        // The server receives the bare digits with country code 7, 79031112233, while the screen
        // shows the same number through the mask as +7(903)111-2233.
        assertEquals("79031112233", Host.server().state().account(LOGIN).phone);
        assertEquals("+7(903)111-2233", current.getText().toString());
    }

    /**
     * The form is the fragment of the pager's current page, taken through the adapter, so the cast
     * fails if that page is of another type.
     */
    private PageFeedBackFragment openFeedback() {
        main = logIn();
        main.findViewById(R.id.menuFeedbackItem).performClick();
        Host.waitFor("feedback", () -> shown() instanceof ControlContainerFragment);
        ControlContainerFragment pager = (ControlContainerFragment) shown();
        return (PageFeedBackFragment) pager.pagerAdapter.getItem(pager.viewPager.getCurrentItem());
    }

    @Test
    public void feedback() {
        View form = openFeedback().requireView();
        // The pin field shows the selected object 60992, which is also the pin sent with the
        // feedback.
        assertEquals("60992", ((TextView) form.findViewById(R.id.tvPinFeedBack)).getText().toString());
        ((EditText) form.findViewById(R.id.etFullNameFeedBack)).setText("Иванов Иван");
        ((EditText) form.findViewById(R.id.etTelephoneFeedBack)).setText("+7 (916) 123-45-67");
        ((EditText) form.findViewById(R.id.etEmailFeedBack)).setText("ivanov@mail.example");
        ((EditText) form.findViewById(R.id.etCommentFeedBack)).setText("5 - Оценка: всё работает");
        form.findViewById(R.id.buttonSendFeedBack).performClick();
        waitToast(main.getString(R.string.rate_app_user_feedback_sended));
        Map<String, String> sent = Host.server().state().feedback.get(0);
        // The comment is compared by its start only, so anything sent after the typed text doesn't
        // fail the test.
        assertTrue(sent.get("comment").startsWith("5 - Оценка: всё работает"));
        assertEquals("60992", sent.get("pin"));
    }

    /** Each field empty in turn, then a bad e-mail and a bad phone: nothing is sent. */
    @Test
    public void feedbackChecks() {
        View form = openFeedback().requireView();
        int[] fields = {R.id.etFullNameFeedBack, R.id.etTelephoneFeedBack, R.id.etEmailFeedBack, R.id.etCommentFeedBack};
        String[] values = {"Иванов Иван", "12345", "ivanov@mail", "Отзыв"};
        String empty = main.getString(R.string.empty_field);
        // Each round taps send while field i is still empty and expects empty_field as that
        // field's error, then fills it; String.valueOf turns a missing error into "null", so the
        // assertion fails instead of throwing.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.buttonSendFeedBack).performClick();
            assertEquals(empty, String.valueOf(((EditText) form.findViewById(fields[i])).getError()));
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        // With all four fields filled, ivanov@mail fails the e-mail check; once a full address is
        // typed, the phone 12345 is the next refusal.
        form.findViewById(R.id.buttonSendFeedBack).performClick();
        assertEquals(main.getString(R.string.wrong_email), String.valueOf(((EditText) form.findViewById(R.id.etEmailFeedBack)).getError()));
        ((EditText) form.findViewById(R.id.etEmailFeedBack)).setText("ivanov@mail.example");
        form.findViewById(R.id.buttonSendFeedBack).performClick();
        assertEquals(main.getString(R.string.wrong_phone), String.valueOf(((EditText) form.findViewById(R.id.etTelephoneFeedBack)).getError()));
        // Queued background jobs run first, so the empty feedback list shows that nothing was sent
        // at all, and the form is still on screen.
        Host.runJobs();
        assertTrue(Host.server().state().feedback.isEmpty());
        assertTrue(shown() instanceof ControlContainerFragment);
    }
}
