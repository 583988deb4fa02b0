package ru.priridex.cesar.home.testing;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import retrofit2.Retrofit;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.camera.CalendarActivity;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesarcar_home.CrossAppSingleton;
import ru.priridex.cesarcar_home.PinInstance;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;

/** Base of the tests: the app under Robolectric, with the server stand-in at its seed state. */
@RunWith(AppTestRunner.class)
@Config(shadows = {HostJobScheduler.class, SaxXml.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /** The seed's account (stubs/server/seed.json). */
    public static final String LOGIN = "ivanov";
    public static final String PASSWORD = "ivanov2024";

    static {
        // The host is a phone, whose VM is Dalvik: Retrofit, which reads this once, then hands call
        // results to the main thread as it does there.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    @Before
    public void resetServer() throws Exception {
        Host.server().reset();
    }

    /**
     * Each test is a new process of the app: Robolectric keeps the app's static fields between tests, so
     * the ones a process starts without are cleared here (otherwise screens of earlier tests go on
     * hearing local broadcasts, and singletons and the view model factory keep an earlier test's
     * application).
     */
    @Before
    public void startAsNewProcess() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field viewModels = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        viewModels.setAccessible(true);
        viewModels.set(null, null);
        DataProvider.instance = null;
        StatesInstance.instance = null;
        PinInstance.instance = null;
        MainTabScreen.instance = null;
        MyApp.demoMode = false;
        CrossAppSingleton.enabled = false;
        CrossAppSingleton.callback = null;
        CalendarActivity.calendarCache.clear();
        synchronized (HostJobScheduler.work) {
            HostJobScheduler.work.clear();
        }
    }

    /** The end of the test's process: its screens are closed, which stops their timers. */
    @After
    public void closeScreens() {
        Host.closeAll();
    }

    /** Starts the program from its launcher, as the user types the login and password and taps enter. */
    public static LoginActivity typeLogin(String login, String password) {
        LoginActivity activity = (LoginActivity) Host.launch(LoginActivity.class.getName());
        activity.mLoginView.setText(login);
        activity.mPasswordView.setText(password);
        activity.findViewById(R.id.btnLoginEnter).performClick();
        return activity;
    }

    /** From the start to the main screen, with the seed's account. */
    public static MainTabScreen logIn() {
        typeLogin(LOGIN, PASSWORD);
        MainTabScreen main = Host.next(MainTabScreen.class);
        Host.idle();
        return main;
    }

    /** Logs in and taps through the what's-new pages that open after the first login. */
    public static MainTabScreen logInPastWhatsNew() {
        MainTabScreen main = logIn();
        Host.waitFor("what's new", () -> main.getSupportFragmentManager().findFragmentByTag("WHATS_NEW") != null);
        while (main.getSupportFragmentManager().findFragmentByTag("WHATS_NEW") != null) {
            main.findViewById(R.id.btn_next).performClick();
            Host.idle();
        }
        return main;
    }
}
