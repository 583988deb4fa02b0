/*
 * Exercises the control tab, drawer and hub tabs of the main screen after logIn. To model changes
 * made elsewhere, tests edit the server state inside a synchronized block on that state object.
 * Static helpers walk the fragment tree: the hub tagged FRAGMENT_6, its tab 0, then that tab's
 * children. Other test classes reuse page and areaNames. Screen text is compared with string
 * resources and with the server's area states, using Host.waitFor because replies arrive
 * asynchronously. The SOS test swaps the RxJava computation scheduler for a TestScheduler, and the
 * @After hook resets it.
 */
package ru.priridex.cesar.home.ui.management;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.detectors.FragmentDetectorsHolder;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesar.home.ui.widgets.swipebutton.SwipeButton;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's drawer and hub tabs and the panel control jobs, from the launcher against the stand-in. */
public class ControlJobsTest extends AppTest {

    @After
    public void resetHooks() {
        // RxJavaHooks is global, so without this reset a computation scheduler set by one test
        // would stay in place for every later test, whose timers would then wait on a clock
        // nothing advances.
        RxJavaHooks.reset();
    }

    /** The page of the control tab (in the hub of the main screen) of this type. */
    public static <T extends Fragment> T page(MainTabScreen main, Class<T> type) {
        // The cast assumes the fragment tagged FRAGMENT_6 is the HubControlFragment and that the
        // control tab, tabTag(0), has been created.
        HubControlFragment hub = (HubControlFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_6");
        Fragment control = hub.getChildFragmentManager().findFragmentByTag(HubControlFragment.tabTag(0));
        // The first child of the requested type is returned. If none matches, the test fails with
        // an AssertionError naming the type instead of getting null.
        for (Fragment f : control.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Titles are read in the order of viewHolders, so the first object gives [Прихожая, Гостиная,
     * Кабинет, Кладовая].
     */
    public static List<String> areaNames(ControlAreasFragment areas) {
        List<String> names = new ArrayList<>();
        for (ControlAreasFragment.ViewHolder row : areas.viewHolders) names.add(row.title.getText().toString());
        return names;
    }

    /**
     * A row is matched by its exact title and the first match wins. A name with no row fails the
     * test.
     */
    private static ControlAreasFragment.ViewHolder row(ControlAreasFragment areas, String name) {
        for (ControlAreasFragment.ViewHolder row : areas.viewHolders) {
            if (row.title.getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the live server state of the given area number for pin 60992 of the test login.
     * Callers compare its state with State.Area constants.
     */
    private static State.Area serverArea(long number) {
        return Host.server().state().account(LOGIN).pin("60992").panel.area(number);
    }

    private static void waitText(String what, TextView view, String text) {
        // Polls until the view's text equals the wanted text exactly. The description joins the
        // view's name and the text so a timeout says what was awaited.
        Host.waitFor(what + " = " + text, () -> view.getText().toString().equals(text));
    }

    private static ControlAreasFragment openAreas(MainTabScreen main) {
        page(main, ControlMainFragment.class).getView().findViewById(R.id.open_full).performClick();
        Host.idle();
        // Page 1 of the control pager holds the areas list. The assert confirms the open_full
        // click moved the pager there before that fragment is fetched.
        assertEquals(1, page(main, ControlMainFragment.class).controlFragment.getPager().getCurrentItem());
        return page(main, ControlAreasFragment.class);
    }

    /**
     * Presses arm all from the partly armed state shown after log in. It then waits for the queued
     * toast, the armed state bar and the success toast, in that order, and returns the control
     * page for further checks.
     */
    private static ControlMainFragment armAll(MainTabScreen main) {
        ControlMainFragment control = page(main, ControlMainFragment.class);
        // The first wait makes sure the states have loaded, so the press acts on known states.
        waitText("state bar", control.areasStatusText, main.getString(R.string.areas_partially_armed));
        control.armAllButton.performClick();
        Host.waitFor("queued toast", () -> ShadowToast.showedToast(main.getString(R.string.arm_all_queued)));
        waitText("state bar", control.areasStatusText, main.getString(R.string.areas_armed));
        Host.waitFor("done toast", () -> ShadowToast.showedToast(main.getString(R.string.state_changed_success_armed)));
        return control;
    }

    @Test
    public void armAll() {
        MainTabScreen main = logIn();
        armAll(main);
        ControlAreasFragment areas = openAreas(main);
        // Only the first three rows are checked as armed, and the fourth row is not asserted.
        for (String name : new String[]{"Прихожая", "Гостиная", "Кабинет"}) {
            assertEquals(main.getString(R.string.on_arm), row(areas, name).stateText.getText().toString());
            assertTrue(row(areas, name).switchButton.isChecked());
        }
        for (long n = 1; n <= 3; n++) assertEquals(State.Area.ARM, serverArea(n).state);
        assertTrue(Host.server().log().contains("POST /home/MPNDV/Account/objects/armAll"));
    }

    @Test
    public void armOneArea() {
        MainTabScreen main = logIn();
        ControlAreasFragment areas = openAreas(main);
        ControlAreasFragment.ViewHolder hall = row(areas, "Прихожая");
        // The hall starts disarmed, so one click on its switch queues an arm request.
        waitText("hall", hall.stateText, main.getString(R.string.on_disarm));
        hall.switchButton.performClick();
        Host.waitFor("queued toast", () -> ShadowToast.showedToast(main.getString(R.string.arm_area_queued)));
        Host.waitFor("done toast", () -> ShadowToast.showedToast(main.getString(R.string.state_changed_success_armed)));
        waitText("hall", hall.stateText, main.getString(R.string.on_arm));
        assertEquals(State.Area.ARM, serverArea(1).state);
        // Area 2 staying disarmed on the server shows that the request armed a single area.
        assertEquals(State.Area.DISARM, serverArea(2).state);
    }

    @Test
    public void disarmOneAreaAfterArmAllIsPartlyArmed() {
        MainTabScreen main = logIn();
        ControlMainFragment control = armAll(main);
        ControlAreasFragment areas = openAreas(main);
        ControlAreasFragment.ViewHolder room = row(areas, "Гостиная");
        // After arm all, a click on the switch of the room (Гостиная) disarms it.
        room.switchButton.performClick();
        Host.waitFor("done toast", () -> ShadowToast.showedToast(main.getString(R.string.state_changed_success_disarmed)));
        waitText("room", room.stateText, main.getString(R.string.on_disarm));
        // Both state bars, on the areas page and on the main page, must fall back to partly armed.
        waitText("areas state bar", areas.stateText, main.getString(R.string.areas_partially_armed));
        waitText("main state bar", control.areasStatusText, main.getString(R.string.areas_partially_armed));
        // The hall keeps its armed state, so only the room changed.
        assertEquals(main.getString(R.string.on_arm), row(areas, "Прихожая").stateText.getText().toString());
        assertEquals(State.Area.DISARM, serverArea(2).state);
        assertEquals(State.Area.ARM, serverArea(1).state);
    }

    /** The state shown at the start comes from the refresh on resume; the toolbar icon refreshes again. */
    @Test
    public void refreshShowsStateChangedElsewhere() {
        MainTabScreen main = logIn();
        ControlMainFragment control = page(main, ControlMainFragment.class);
        waitText("state bar", control.areasStatusText, main.getString(R.string.areas_partially_armed));
        // Areas 1 and 2 are armed on the server alone, with no request from the app, so only a new
        // read of the states can change the bar.
        synchronized (Host.server().state()) {
            serverArea(1).state = State.Area.ARM;
            serverArea(2).state = State.Area.ARM;
        }
        // The toolbar's update icon starts the refresh that must pick up the change.
        main.findViewById(R.id.updateIcon).performClick();
        waitText("state bar", control.areasStatusText, main.getString(R.string.areas_armed));
    }

    /** An area the panel reports no state for is marked as an error, and later refreshes still run. */
    @Test
    public void refreshAfterAnAreaWithoutState() {
        MainTabScreen main = logIn();
        ControlMainFragment control = page(main, ControlMainFragment.class);
        waitText("state bar", control.areasStatusText, main.getString(R.string.areas_partially_armed));
        synchronized (Host.server().state()) {
            // Area 1 is set to ERROR, the case where the panel reports no state for it.
            serverArea(1).state = State.Area.ERROR;
        }
        // The log size before the click lets the wait below tell that the refresh reached the
        // server, whatever the screen shows afterwards.
        int requests = Host.server().log().size();
        main.findViewById(R.id.updateIcon).performClick();
        Host.waitFor("states read", () -> Host.server().log().size() > requests);
        synchronized (Host.server().state()) {
            serverArea(1).state = State.Area.ARM;
            serverArea(2).state = State.Area.ARM;
        }
        // Each poll clicks refresh again and idles, so the test passes as soon as any later
        // refresh shows the armed bar. It fails if refreshes stopped after the error.
        Host.waitFor("armed after a later refresh", () -> {
            main.findViewById(R.id.updateIcon).performClick();
            Host.idle();
            return main.getString(R.string.areas_armed).equals(control.areasStatusText.getText().toString());
        });
    }

    @Test
    public void sosSwipeSendsAlarmThenCoolsDown() {
        MainTabScreen main = logIn();
        TestScheduler clock = new TestScheduler();
        // The scheduler is replaced after log in, so timers started from here on run on this clock
        // and move only when advanceTimeBy is called.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ControlMainFragment control = page(main, ControlMainFragment.class);
        SwipeButton sos = control.sosButton;
        Host.waitFor("sos enabled", sos::isEnabled);
        // The swipe runs along the button's vertical middle, from the centre of the thumb to the
        // right edge.
        float y = sos.getHeight() / 2f, start = sos.thumb.getX() + sos.thumb.getWidth() / 2f;
        drag(sos, start, y, sos.getWidth(), y);
        Host.waitFor("sent toast", () -> ShadowToast.showedToast(main.getString(R.string.alarm_sent)));
        // The server records the alarm as a positive lastAlarm time on pin 60992.
        assertTrue(Host.server().state().account(LOGIN).pin("60992").lastAlarm > 0);
        assertFalse(sos.isEnabled());
        // Start and end are the same point, so this is a tap. During the cool-down it only shows
        // the already-sent toast.
        drag(sos, start, y, start, y); // a tap during the cool-down
        assertEquals(main.getString(R.string.sos_already_sent), ShadowToast.getTextOfLatestToast().toString());
        // After 59 seconds the button is still disabled, and the extra second re-enables it. The
        // cool-down therefore ends after more than 59 and at most 60 seconds of scheduler time.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        Host.idle();
        assertFalse(sos.isEnabled());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Host.waitFor("sos enabled again", sos::isEnabled);
    }

    @Test
    public void hubTabsSwitch() {
        MainTabScreen main = logIn();
        HubControlFragment hub = (HubControlFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_6");
        ViewGroup bar = main.findViewById(R.id.control_bar);
        Class<?>[] tabs = {ControlFragment.class, HistoryFragment.class, FragmentDetectorsHolder.class, CameraListFragment.class};
        // Tabs are visited in the order 1, 2, 3, 0, so the last step returns to the control tab
        // from another tab.
        for (int tab : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(tab).performClick();
            Host.idle();
            assertEquals(tab, hub.currentTab);
            Fragment shown = hub.getChildFragmentManager().findFragmentByTag(HubControlFragment.tabTag(tab));
            // tabs holds the expected fragment class at each tab index, and the shown fragment
            // must be both of that class and visible.
            assertTrue(tabs[tab].isInstance(shown) && shown.isVisible());
            for (int other = 0; other < 4; other++) {
                Fragment f = hub.getChildFragmentManager().findFragmentByTag(HubControlFragment.tabTag(other));
                // Every other tab must either not exist yet or be hidden.
                assertTrue(other == tab || f == null || f.isHidden());
            }
        }
    }

    @Test
    public void switchObjectFromTitle() {
        MainTabScreen main = logIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_arrow_icon).getVisibility());
        main.findViewById(R.id.toolbar_title).performClick();
        Host.idle();
        ListView objects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The title opens a dialog listing the login's objects. Three are expected, with Дача at
        // position 1.
        assertEquals(3, objects.getCount());
        assertEquals("Дача", objects.getItemAtPosition(1));
        // Clicking position 1, with id 1, selects Дача.
        objects.performItemClick(objects.getChildAt(1), 1, 1);
        Host.idle();
        assertEquals("Дача", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Дача", ((TextView) main.findViewById(R.id.menuCurrentPin)).getText().toString());
        // The control tab now lists Дача's areas instead of those of the first object.
        assertEquals("[Дом, Гараж, Баня]", areaNames(page(main, ControlAreasFragment.class)).toString());
        openDrawer(main);
        // The drawer balance follows the selected object: -120 here against 450 for the first one.
        waitText("balance", (TextView) main.findViewById(R.id.menuBalanceLabel), "-120 " + main.getString(R.string.ruble));
    }

    @Test
    public void drawerShowsBalance() {
        MainTabScreen main = logIn();
        openDrawer(main);
        waitText("balance", (TextView) main.findViewById(R.id.menuBalanceLabel), "450 " + main.getString(R.string.ruble));
    }

    @Test
    public void logOutFromDrawer() {
        MainTabScreen main = logIn();
        openDrawer(main);
        main.findViewById(R.id.menuExitItem).performClick();
        Host.idle();
        // scd_btnok is the confirm button of the exit dialog. Confirming starts the login screen
        // and finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btnok).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        // The login screen is told it was opened by logging out.
        assertTrue(login.getIntent().getBooleanExtra("is_logout", false));
        assertTrue(main.isFinishing());
        // The logout request is waited for because it may reach the server after the screens have
        // switched.
        Host.waitFor("the logout request", () -> Host.server().log().contains("POST /home/MPNDV/Account/logoutSSO"));
        // The password field is empty after logging out.
        assertEquals("", login.mPasswordView.getText().toString());
    }

    private static void openDrawer(MainTabScreen main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened directly instead of by a swipe, and the idle lets pending UI work
        // run before its views are read.
        drawer.openDrawer(main.findViewById(R.id.nav_view));
        Host.idle();
    }

    /** A finger's press at (x0, y0), move to (x1, y1) and lift, on the view. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share the down time t. The ten moves come 10 ms apart and the lift at t + 120
        // ms. A drag from x 20 to 220 therefore moves in steps of 20.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling lets whatever the gesture triggered run before the caller checks the result.
        Host.idle();
    }
}
