/*
 * Drives the login screens under Robolectric, starting from a launched LoginActivity. The shared
 * Host helpers launch activities, wait for conditions and read the request log that the server
 * keeps. Each test checks both what the screen shows and which POST paths the server recorded. A
 * refused or local-only action is therefore proven twice: by a toast or dialog, and by the missing
 * request. The logIn and typeLogin helpers and the LOGIN constant come from AppTest.
 * ControlJobsTest.page and areaNames are reused to reach the fragments of the control tab.
 */
package ru.priridex.cesar.home.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.management.ControlAreasFragment;
import ru.priridex.cesar.home.ui.management.ControlMainFragment;
import ru.priridex.cesar.home.ui.management.ControlJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the demo entry and the password reminder, from the launcher against the server stand-in. */
public class LoginJobsTest extends AppTest {

    @Test
    public void logInOpensControlOfFirstObject() {
        MainTabScreen main = logIn();
        // The toolbar title names the object opened after log in, here the first one, Квартира.
        assertEquals("Квартира", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        ControlAreasFragment areas = ControlJobsTest.page(main, ControlAreasFragment.class);
        assertEquals("[Прихожая, Гостиная, Кабинет, Кладовая]", ControlJobsTest.areaNames(areas).toString());
        // Both the login request and the pin list request must have reached the server.
        // containsAll ignores their order and any other requests logged in between.
        assertTrue(Host.server().log().containsAll(java.util.Arrays.asList(
                "POST /home/MPNDV/Account/LoginSSO", "POST /home/MPNDV/Account/GetCustPins")));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // typeLogin fills the known login with a wrong password and submits it.
        LoginActivity login = typeLogin(LOGIN, "wrong");
        // The refusal shows only as the error_enter toast and its reply arrives asynchronously, so
        // the test polls for the toast instead of idling once.
        Host.waitFor("refusal", () -> ShadowToast.showedToast(login.getString(R.string.error_enter)));
        assertFalse(login.isFinishing());
        // No activity was started, so the app stayed on the login screen instead of moving on to
        // the main screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // The pin list request, which the successful log in above sends, must be absent from the
        // log.
        assertFalse(Host.server().log().contains("POST /home/MPNDV/Account/GetCustPins"));
    }

    @Test
    public void demoEntryShowsDemoDialogOnWriteActions() {
        Activity login = Host.launch(LoginActivity.class.getName());
        login.findViewById(R.id.demo_button).performClick();
        MainTabScreen main = Host.next(MainTabScreen.class);
        // Idling lets the main screen finish starting before its toolbar title is read.
        Host.idle();
        assertEquals("Демо: квартира", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        ControlMainFragment control = ControlJobsTest.page(main, ControlMainFragment.class);
        // Waiting for text in the state bar ensures the area states have loaded before the arm-all
        // button is pressed.
        Host.waitFor("states", () -> control.areasStatusText.getText().length() > 0);
        control.armAllButton.performClick();
        // In demo mode the arm-all press must show the demo_message dialog, and the log check
        // below proves no armAll request went out.
        Dialog demo = ShadowDialog.getLatestDialog();
        assertTrue(demo.isShowing());
        assertEquals(main.getString(R.string.demo_message), ((TextView) demo.findViewById(android.R.id.message)).getText().toString());
        assertFalse(Host.server().log().contains("POST /home/MPNDV/Account/objects/armAll"));
    }

    @Test
    public void remindPassword() {
        Activity login = Host.launch(LoginActivity.class.getName());
        login.findViewById(R.id.tv_remind_password).performClick();
        RemindPasswordActivity remind = Host.next(RemindPasswordActivity.class);
        remind.mLoginView.setText(LOGIN);
        remind.mEmailView.setText("ivanov@mail.example");
        remind.findViewById(R.id.send).performClick();
        // Success shows as the remind_successfully_send toast, after which the remind screen is
        // finishing.
        Host.waitFor("sent", () -> ShadowToast.showedToast(remind.getString(R.string.remind_successfully_send)));
        assertTrue(remind.isFinishing());
        assertTrue(Host.server().log().contains("POST /home/MPNDV/Account/retrievePass"));
    }

    @Test
    public void remindPasswordEmptyFields() {
        Activity login = Host.launch(LoginActivity.class.getName());
        login.findViewById(R.id.tv_remind_password).performClick();
        RemindPasswordActivity remind = Host.next(RemindPasswordActivity.class);
        remind.mLoginView.setText(LOGIN);
        // The first attempt leaves the email empty and expects the incorrect-email toast.
        remind.findViewById(R.id.send).performClick();
        Host.idle();
        assertEquals(remind.getString(R.string.remind_incorrect_email), ShadowToast.getTextOfLatestToast().toString());
        // The second attempt clears the login and fills the email, and expects the empty-login
        // toast instead.
        remind.mLoginView.setText("");
        remind.mEmailView.setText("ivanov@mail.example");
        remind.findViewById(R.id.send).performClick();
        Host.idle();
        assertEquals(remind.getString(R.string.remind_empty_login), ShadowToast.getTextOfLatestToast().toString());
        assertFalse(remind.isFinishing());
        // Neither invalid form sent the reminder request.
        assertFalse(Host.server().log().contains("POST /home/MPNDV/Account/retrievePass"));
    }
}
