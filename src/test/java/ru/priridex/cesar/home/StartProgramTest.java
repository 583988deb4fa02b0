/*
 * Each test launches a launcher activity by class name, checks its type, asserts that each listed
 * view exists and is shown, and saves a screenshot. The home start also checks that MyApp.instance
 * was set. The car start first waits for its login views and its background jobs.
 */
package ru.priridex.cesar.home;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.login.LoginActivity;

import static org.junit.Assert.assertTrue;

/**
 * The program's starts: each launcher of the manifest, through MyApp, with the server stand-in running.
 * The README's start commands run these and keep the screenshots in target/screens/.
 */
public class StartProgramTest extends AppTest {

    @Test
    public void homeStart() throws Exception {
        // Host.launch fails with an AssertionError if the name is not a launcher activity.
        Activity activity = Host.launch("ru.priridex.cesar.home.ui.login.LoginActivity");
        assertTrue(activity instanceof LoginActivity);
        assertTrue(MyApp.instance != null);
        for (int id : new int[]{R.id.let_login_login, R.id.et_login_password, R.id.btnLoginEnter,
                R.id.demo_button, R.id.tv_remind_password}) {
            View view = activity.findViewById(id);
            // The resource entry name is the failure message, e.g. "btnLoginEnter".
            assertTrue(activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        }
        Host.screenshot(activity, "home-start");
    }

    @Test
    public void carStart() throws Exception {
        Activity activity = Host.launch("ru.priridex.cesarcar_home.view.activity.LoginScreen");
        assertTrue(activity instanceof ru.priridex.cesarcar_home.view.activity.LoginScreen);
        // the 2 s splash, then the screen's requests (news, offices, the stored login)
        Host.waitFor("the splash's end", () -> ((ru.priridex.cesarcar_home.view.activity.LoginScreen) activity).controller.loginButton != null
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("job ")));
        // These ids come from the car app's R; this list has no demo button.
        for (int id : new int[]{ru.priridex.cesarcar_home.R.id.let_login_login, ru.priridex.cesarcar_home.R.id.et_login_password,
                ru.priridex.cesarcar_home.R.id.btnLoginEnter, ru.priridex.cesarcar_home.R.id.tv_remind_password}) {
            View view = activity.findViewById(id);
            assertTrue(activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        }
        Host.screenshot(activity, "car-start");
    }
}
