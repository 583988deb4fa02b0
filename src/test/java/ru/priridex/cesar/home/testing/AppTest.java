package ru.priridex.cesar.home.testing;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Base of the tests: the app under Robolectric, with the server stand-in at its seed state. */
@RunWith(AppTestRunner.class)
@Config(shadows = HostJobScheduler.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void resetServer() throws Exception {
        Host.server().reset();
    }
}
