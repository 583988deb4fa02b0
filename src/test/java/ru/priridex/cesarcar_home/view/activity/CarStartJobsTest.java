/*
 * Runs the car app's own launch flow under Robolectric against the test server: launch and splash,
 * login and its refusal, the demo choice, the news link, the password reminder and log out. Its
 * public static helpers are shared with other car test classes, which call the same static reset
 * before each test. carLogIn builds on typeCarLogin, which builds on carLaunch, so every path
 * starts from a newly launched LoginScreen. After each test the class waits until no background
 * job thread is left.
 */
package ru.priridex.cesarcar_home.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.login.RemindPasswordActivity;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.controller.MainTabScreenController;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlManagementFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car screens' own start: LoginScreen → MainTabScreen2, demo mode, news, remind password, log out. */
public class CarStartJobsTest extends AppTest {

    /**
     * Runs before each test, so statics left by an earlier test don't leak into this launch.
     */
    @Before
    public void carStatics() {
        newCarProcess();
    }

    /** Besides AppTest's statics, the car screens keep their dialog, screens and lists in statics: a new process starts without them. */
    public static void newCarProcess() {
        DialogFactory.currentDialog = null;
        MainTabScreen2.instance = null;
        LoginScreen.visible = false;
        // historyItems is reset to an empty list and officeItems to null.
        MainTabScreenController.historyItems = new ArrayList<>();
        MainTabScreenController.officeItems = null;
    }

    /**
     * Runs after each test, so no car job thread outlives it.
     */
    @After
    public void carJobsDone() {
        jobsDone();
    }

    /** Waits until the car screens' background work (TrinketStateService2) has ended: none of it may reach the next test. */
    public static void jobsDone() {
        // Background work is recognised only by thread name: the wait ends once no live thread's
        // name starts with "job ".
        Host.waitFor("the end of the car jobs", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("job ")));
    }

    /** From the car launcher to the end of the splash. */
    public static LoginScreen carLaunch() {
        LoginScreen screen = (LoginScreen) Host.launch(LoginScreen.class.getName());
        // The splash counts as over once the controller has created its loginButton.
        Host.waitFor("the splash's end", () -> screen.controller.loginButton != null);
        return screen;
    }

    /** Types the login and password on the car login screen and taps enter. */
    public static LoginScreen typeCarLogin(String login, String password) {
        LoginScreen screen = carLaunch();
        ((EditText) screen.findViewById(R.id.let_login_login)).setText(login);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        // Only taps enter; the caller waits for whatever follows: a main screen, a refusal or the
        // demo choice.
        screen.findViewById(R.id.btnLoginEnter).performClick();
        return screen;
    }

    /** From the car start to MainTabScreen2 with the seed's account, its key fob shown and the cars' states loaded. */
    public static MainTabScreen2 carLogIn() {
        typeCarLogin(LOGIN, PASSWORD);
        // Host.next takes the MainTabScreen2 the login started; the wait then needs both the
        // trinketView and StatesInstance's trinket states, so callers start with the cars' states
        // loaded.
        MainTabScreen2 main = Host.next(MainTabScreen2.class);
        Host.waitFor("the key fob", () -> main.findViewById(R.id.trinketView) != null
                && StatesInstance.getInstance().getTrinketStates() != null);
        return main;
    }

    /**
     * Opens the drawer and taps its row at that position; a screen's row shows its screen once the
     * drawer has closed (Robolectric draws no frames: the drawer moves without its slide), the exit
     * row (16) asks first with the drawer open.
     */
    public static void drawerRow(MainTabScreen2 main, int position) {
        // false skips the animation.
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // The row view is built through the adapter rather than taken from the list's children, so
        // a row outside the laid-out part can be tapped too.
        View row = main.mListView.getAdapter().getView(position, null, main.mListView);
        main.mListView.performItemClick(row, position, position);
        if (position != 16) {
            main.mDrawerLayout.closeDrawer(GravityCompat.START, false);
        }
        Host.idle();
    }

    /** The text of a car dialog's message view. */
    public static String message(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void logInOpensTheCarsKeyFobs() {
        MainTabScreen2 main = carLogIn();
        ScreenControlManagementFragment management =
                (ScreenControlManagementFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The seed account yields two key fobs, and the toolbar shows the first one, 80001, with
        // security on and ignition off.
        assertEquals(2, management.trinketStates.size());
        assertEquals("80001", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(main.getString(R.string.security_on_status_screen_control),
                ((TextView) main.findViewById(R.id.tvSecurity)).getText().toString());
        assertEquals(main.getString(R.string.ignition_off_status_screen_control),
                ((TextView) main.findViewById(R.id.tvIgnition)).getText().toString());
        // Back on the first screen leaves the app rather than an empty screen.
        main.onBackPressed();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheErrorOnce() {
        // A wrong password; the refusal must arrive as exactly one dialog in the whole test.
        LoginScreen screen = typeCarLogin(LOGIN, "wrong");
        Host.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.ls_credential_error), message(dialog, R.id.sd_message));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // While the dialog is up the login field is disabled; OK re-enables it and the enter
        // button, and the screen stays open.
        assertFalse(screen.findViewById(R.id.let_login_login).isEnabled());
        dialog.findViewById(R.id.sd_btnok).performClick();
        assertTrue(screen.findViewById(R.id.let_login_login).isEnabled());
        assertTrue(screen.findViewById(R.id.btnLoginEnter).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void demoAccountEntersTheDemoModeWhenChosen() {
        LoginScreen screen = typeCarLogin("demondv123", "demondv123");
        Host.waitFor("the demo choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.ls_enter_demo_mode), message(choice, R.id.scd_message));
        // Choosing the demo mode with scd_btnok leads to MainTabScreen2 showing the demo object
        // 90001.
        choice.findViewById(R.id.scd_btnok).performClick();
        MainTabScreen2 main = Host.next(MainTabScreen2.class);
        Host.waitFor("the key fob", () -> main.findViewById(R.id.trinketView) != null);
        assertEquals("90001", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void newsLineShowsTheLatestNewsAndOpensItsLink() {
        LoginScreen screen = carLaunch();
        TextView news = screen.findViewById(R.id.ls_news);
        Host.waitFor("the news", () -> news.getText().length() > 0);
        assertTrue(news.getText().toString().startsWith("Запуск двигателя по расписанию теперь доступен"));
        news.performClick();
        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is the server's base URL plus the news item's path.
        assertEquals(Host.server().url() + "m/press-czentr/novosti/1.html", browser.getDataString());
    }

    @Test
    public void remindPasswordSendsThePassword() {
        LoginScreen screen = carLaunch();
        screen.findViewById(R.id.tv_remind_password).performClick();
        RemindPasswordActivity remind = Host.next(RemindPasswordActivity.class);
        remind.mLoginView.setText(LOGIN);
        remind.mEmailView.setText("ivanov@mail.example");
        // RemindPasswordActivity is in the home app's package, so its ids and strings come from
        // that R class, not the car one.
        remind.findViewById(ru.priridex.cesar.home.R.id.send).performClick();
        Host.waitFor("sent", () -> ShadowToast.showedToast(remind.getString(ru.priridex.cesar.home.R.string.remind_successfully_send)));
        assertTrue(remind.isFinishing());
    }

    @Test
    public void logOutAfterConfirmationReturnsToTheLogin() {
        MainTabScreen2 main = carLogIn();
        drawerRow(main, 16);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the logged-in account: logout_message, a space, LOGIN and a
        // question mark.
        assertEquals(main.getString(R.string.logout_message) + " " + LOGIN + "?", message(confirm, R.id.scd_message));
        confirm.findViewById(R.id.scd_btnok).performClick();
        LoginScreen screen = Host.next(LoginScreen.class);
        assertTrue(main.isFinishing());
        // After confirmation the server must have received the LogOut request and the main screen
        // must be finishing.
        assertTrue(Host.server().log().contains("POST /cshome/v2/Main/LogOut"));
        Host.waitFor("the splash's end", () -> screen.controller.loginButton != null);
        // After the splash, the new login screen keeps the login but leaves the password empty.
        assertEquals(LOGIN, ((EditText) screen.findViewById(R.id.let_login_login)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_login_password)).getText().toString());
    }
}
