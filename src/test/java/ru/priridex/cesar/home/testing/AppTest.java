package ru.priridex.cesar.home.testing;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.login.LoginActivity;

/** Base of the tests: the app under Robolectric, with the server stand-in at its seed state. */
@RunWith(AppTestRunner.class)
@Config(shadows = HostJobScheduler.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /** The seed's account (stubs/server/seed.json). */
    public static final String LOGIN = "ivanov";
    public static final String PASSWORD = "ivanov2024";

    @Before
    public void resetServer() throws Exception {
        Host.server().reset();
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
}
