/*
 * Tests of the key fob commands drive the real screens by clicking views, then check two sides:
 * the app (history items, toasts, status texts) and the server's vehicle record read through
 * car(id). Each test first calls carLogIn and keeps the activity in main, and the helpers tap,
 * confirm, refresh, sent, page and text all read that field, so they only work after it is set. A
 * command goes through a fixed order: tap opens the confirmation dialog, confirm presses its start
 * button and waits for the matching history item, and refresh waits until the page shows the new
 * state. Every test runs between CarStartJobsTest.newCarProcess and CarStartJobsTest.jobsDone.
 */
package ru.priridex.cesarcar_home.view.fragment.management;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.view.fragment.CarScreensJobsTest;
import ru.priridex.cesarcar_home.controller.MainTabScreenController;
import ru.priridex.cesarcar_home.data.dataprovider.parser.TrinketButtonTemplate;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.trinketview.TrinketView;
import ru.priridex.cesarcar_home.view.activity.CarStartJobsTest;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;
import ru.priridex.cesarcar_home.view.fragment.management.page.PageManagementFragment;
import ru.priridex.cesarcar_home.view.fragment.ParkingFragment;
import ru.priridex.cesarcar_home.view.fragment.SetServiceScreenFragment;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key fob (drawer "management", the car start's first screen): its commands against the cabinet API. */
public class KeyFobJobsTest extends AppTest {

    /**
     * Set again by each test from carLogIn. It is null until then, so calling a helper before
     * login fails with a NullPointerException.
     */
    private MainTabScreen2 main;

    @Before
    public void carStatics() {
        CarStartJobsTest.newCarProcess();
    }

    @After
    public void carJobsDone() {
        CarStartJobsTest.jobsDone();
    }

    /**
     * Vehicles are looked up by id as a string under the LOGIN account. Every test here reads
     * vehicle 1001.
     */
    private static State.Vehicle car(long id) {
        return Host.server().state().account(LOGIN).vehicle(String.valueOf(id));
    }

    private void tap(String command) {
        tap(main, command);
    }

    /** Taps the key fob's button of that command. */
    public static void tap(MainTabScreen2 main, String command) {
        TrinketView fob = main.findViewById(R.id.trinketView);
        // Buttons are matched by their image name, not by their tag. A button with no images is
        // skipped, and the first match wins.
        for (TrinketButtonTemplate tb : fob.commandsParser.getButtons()) {
            if (tb.getImages() != null && tb.getImages().getName().equals(command)) {
                // The button's view is found by its template tag turned into a string, so the tag
                // and the view's tag must agree as strings.
                fob.findViewWithTag(String.valueOf(tb.getTag())).performClick();
                Host.idle();
                return;
            }
        }
        // When no button's image has the command's name, the test fails here instead of clicking
        // nothing.
        throw new AssertionError("no key fob button " + command);
    }

    /** Taps the confirmation dialog's button that sends the command, and waits for the command's history item. */
    private HistoryItem confirm(String command) {
        // Relies on the dialog that the preceding tap opened being the latest one, so it must be
        // called right after tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.scd_btn_start).performClick();
        // A one-element array, because the lambda cannot assign to a local variable.
        HistoryItem[] item = new HistoryItem[1];
        Host.waitFor("the history of " + command, () -> {
            for (HistoryItem h : MainTabScreenController.getHistoryItems()) {
                // The loop does not stop at the first hit, so if several items carry the code, the
                // last one in list order is kept. The code asked for can differ from the button's
                // name: tapping DoorsOpenClose is confirmed as DoorsOpen.
                if (command.equals(h.getCommandCode())) item[0] = h;
            }
            return item[0] != null;
        });
        return item[0];
    }

    /** Taps the toolbar's refresh and waits until the key fob page shows the new state. */
    private void refresh(int statusView, String expected) {
        main.findViewById(R.id.updateIcon).performClick();
        TextView status = main.findViewById(statusView);
        // The status must equal the expected string exactly, so any extra text keeps the wait
        // going.
        Host.waitFor("the refreshed state", () -> expected.equals(status.getText().toString()));
    }

    private String sent(int action) {
        // The cmd_sent template holds the marker *c, which is replaced by the action's text. For
        // R.string.start_engine, the toast expected is that template with the start-engine text in
        // place of *c.
        return main.getString(R.string.cmd_sent).replace("*c", main.getString(action));
    }

    @Test
    public void startAndStopEngine() {
        main = CarStartJobsTest.carLogIn();
        tap("EngineStart");
        HistoryItem started = confirm("EngineStart");
        assertEquals(main.getString(R.string.start_engine), started.getAction());
        // Waits on the server side first, then checks the toast and the page, so the page state is
        // read only after the car has changed.
        Host.waitFor("the car's start", () -> car(1001).ignition);
        assertTrue(ShadowToast.showedToast(sent(R.string.start_engine)));
        refresh(R.id.tvIgnition, main.getString(R.string.ignition_on_status_screen_control));

        tap("EngineStop");
        confirm("EngineStop");
        // Stopping has no history or toast check here; only the server flag and the page status
        // are checked.
        Host.waitFor("the car's stop", () -> !car(1001).ignition);
        refresh(R.id.tvIgnition, main.getString(R.string.ignition_off_status_screen_control));
    }

    /** A refresh tapped just before leaving the key fob sends nothing once the page has gone. */
    @Test
    public void refreshTappedBeforeLeavingTheKeyFob() throws Exception {
        main = CarStartJobsTest.carLogIn();
        PageManagementFragment page = page();
        main.findViewById(R.id.updateIcon).performClick();
        // Host.closeAll runs while the refresh tap may still be pending, and the assertion then
        // shows that the page fragment is detached.
        Host.closeAll();
        assertNull(page.getActivity());
        // The test has no assertion after the 3200 ms real sleep. It passes only if the sleep and
        // the following Host.idle finish without an exception.
        Thread.sleep(3200);
        Host.idle();
    }

    @Test
    public void keyFobSkinFollowsTheBackViewChoice() {
        main = CarStartJobsTest.carLogIn();
        // The skin starts as car_auto. The drawer row, list position, pager page and dialog option
        // below are chosen by index, so reordering any of those lists changes what this test
        // selects.
        assertEquals("car_auto", page().carType);
        CarStartJobsTest.drawerRow(main, 15);
        ListView settings = main.findViewById(R.id.lvSettings);
        settings.performItemClick(settings.getAdapter().getView(4, null, settings), 4, 4);
        Host.idle();
        ((ViewPager) main.findViewById(R.id.pagerBackView)).setCurrentItem(1);
        main.findViewById(R.id.btnSave).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(0, null, choice.getListView()), 0, 0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.skin_changed)));

        // Drawer row 7 reopens the key fob, and page() then reads the skin from a fresh page.
        CarStartJobsTest.drawerRow(main, 7);
        assertEquals("car_trinket", page().carType);
    }

    /** The key fob page on screen. */
    private PageManagementFragment page() {
        // page() needs the management fragment to be the one in content_frame, or getView() and
        // the cast below fail.
        Fragment management = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ViewPager pager = management.getView().findViewById(R.id.pagerManagement);
        for (Fragment f : management.getChildFragmentManager().getFragments()) {
            // ViewPager keeps neighbouring pages alive, so the child manager can hold more than
            // one page. The page whose pageNumber equals the pager's current item is the one on
            // screen.
            if (f instanceof PageManagementFragment && ((PageManagementFragment) f).pageNumber == pager.getCurrentItem()) {
                return (PageManagementFragment) f;
            }
        }
        throw new AssertionError("no key fob page");
    }

    @Test
    public void openAndCloseDoors() {
        main = CarStartJobsTest.carLogIn();
        tap("DoorsOpenClose");
        HistoryItem opened = confirm("DoorsOpen");
        assertEquals(main.getString(R.string.open_doors), opened.getAction());
        Host.waitFor("open doors", () -> car(1001).doorsOpened);
        // an item under the key's own code shows the same detail rows, once
        int rows = opened.getFields(main).size();
        assertTrue(rows > 0);
        opened.setCommandCode("DoorsOpenClose");
        assertEquals(rows, opened.getFields(main).size());
        // Open doors show as security off on the page.
        refresh(R.id.tvSecurity, main.getString(R.string.security_off_status_screen_control));

        // Closing is a separate button name, and its history code is DoorsClose.
        tap("DoorsOpenCloseoff");
        assertEquals(main.getString(R.string.close_doors), confirm("DoorsClose").getAction());
        Host.waitFor("closed doors", () -> !car(1001).doorsOpened);
        refresh(R.id.tvSecurity, main.getString(R.string.security_on_status_screen_control));
    }

    @Test
    public void hornAndLightsOnAndOff() {
        main = CarStartJobsTest.carLogIn();
        tap("HornLights");
        confirm("HornLights");
        Host.waitFor("horn and lights on", () -> car(1001).hornLights);
        tap("HornLightsOff");
        confirm("HornLightsOff");
        Host.waitFor("horn and lights off", () -> !car(1001).hornLights);
    }

    @Test
    public void serviceModeOnlyUntilALaterTime() {
        main = CarStartJobsTest.carLogIn();
        tap("ServiceState");
        // Tapping ServiceState puts this fragment in content_frame; any other fragment there fails
        // the cast.
        SetServiceScreenFragment service = (SetServiceScreenFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // the screen left open past its end time: the 1st of January, 00:00
        for (WheelView wheel : new WheelView[]{service.monthWheel, service.dayWheel, service.hourWheel, service.minuteWheel}) {
            wheel.setCurrentItem(0);
        }
        service.rootView.findViewById(R.id.ok_button).performClick();
        // A past end time gives the date alert. After OK, the server log has no ExecuteCommand
        // entry, so nothing was sent.
        assertEquals(main.getString(R.string.date_alert), CarStartJobsTest.message(ShadowDialog.getLatestDialog(), R.id.sd_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.sd_btnok).performClick();
        assertTrue(Host.server().log().stream().noneMatch(r -> r.endsWith("ExecuteCommand")));

        // turning the hour wheel moves the end to ten minutes from now at the earliest
        service.hourWheel.setCurrentItem(1, true);
        // The bound checked is 8 minutes (480,000 ms) past now, looser than the ten minutes, which
        // leaves slack for time passing during the test.
        long end = service.buildSelectedDate().getTime();
        assertTrue(end > new Date().getTime() + 8 * 60_000);
        service.rootView.findViewById(R.id.ok_button).performClick();
        Host.waitFor("service mode", () -> car(1001).serviceState);
        // The server's end time must equal, to the millisecond, the date built from the wheels.
        assertEquals(end, car(1001).serviceUntil);
        refresh(R.id.tvServiceMode, main.getString(R.string.service_on_status_screen_control));
    }

    @Test
    public void parkingAtTheMarkerForTheChosenHours() {
        // Location permission is granted before login so the parking screen can place its marker.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = CarStartJobsTest.carLogIn();
        tap("Parking");
        // The start button is pressed directly rather than through confirm, because no history
        // item is awaited before the parking screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btn_start).performClick();
        Host.idle();
        ParkingFragment parking = (ParkingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The marker starts at latitude 55.7601 within 1e-4. After it is moved, the server must
        // get the new point within 1e-6 on each axis.
        assertEquals(55.7601, parking.marker.getPosition().latitude, 1e-4);
        parking.marker.setPosition(new LatLng(55.7612, 37.6201));
        parking.rootView.findViewById(R.id.ok_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        CarScreensJobsTest.clickText(picker.getWindow().getDecorView(), main.getString(R.string.parked));
        Host.waitFor("the parking", () -> car(1001).parking != null);
        State.Parking p = car(1001).parking;
        assertEquals("1", p.time);
        // The phone and plate are not entered in this test, so they come from the account's data.
        assertEquals("79161234567", p.phone);
        assertEquals(55.7612, Double.parseDouble(p.lat), 1e-6);
        assertEquals(37.6201, Double.parseDouble(p.lon), 1e-6);
        assertEquals("А123ВС777", p.plate);
        Host.waitFor("the key fob again", () -> main.findViewById(R.id.trinketView) != null);
    }

    @Test
    public void positionRequestAtMostEveryThreeMinutes() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = CarStartJobsTest.carLogIn();
        // The position time before the request, so the wait below sees only a newer fix.
        long fixed = car(1001).fixed;
        main.findViewById(R.id.ib_bottom_menu_button_map).performClick();
        Host.waitFor("the map", () -> main.findViewById(R.id.tvLocationRequest) != null);
        main.findViewById(R.id.tvLocationRequest).performClick();
        Host.waitFor("the position", () -> car(1001).fixed > fixed);
        // A second tap right after the first must only show the recently-updated toast, and the
        // server log still holds exactly one ExecuteCommand.
        main.findViewById(R.id.tvLocationRequest).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.cmd_position_updated_recently)));
        assertEquals(1, Host.server().log().stream().filter(r -> r.endsWith("ExecuteCommand")).count());
    }

    @Test
    public void callTheOfficeAndTheEmergencyNumber() {
        // With CALL_PHONE granted, the dialog's default button starts an ACTION_CALL intent.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        main = CarStartJobsTest.carLogIn();
        tap("Help");
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btndefault).performClick();
        Host.idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the Emergency check
        // below sees only its own call.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74951234567", call.getDataString());

        tap("Emergency");
        // No Host.idle follows this click, unlike Help, so the Emergency intent is expected to
        // start at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btndefault).performClick();
        assertEquals("tel:+75550000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void pinCardShowsTheCarAndRenamesIt() {
        main = CarStartJobsTest.carLogIn();
        main.findViewById(R.id.ib_bottom_menu_button_info).performClick();
        Host.waitFor("the PIN card", () -> main.findViewById(R.id.pinValue) != null);
        assertEquals("80001", text(R.id.pinValue));
        // The car name starts out equal to the PIN.
        assertEquals("80001", text(R.id.nameValue));
        assertEquals("А123ВС777", text(R.id.governmentValue));
        assertEquals(main.getString(R.string.ignition_off_status), text(R.id.ignitionValue));
        assertEquals(main.getString(R.string.security_on_status), text(R.id.securityValue));
        assertEquals(main.getString(R.string.doors_closed_status), text(R.id.doorsValue));
        assertEquals(main.getString(R.string.service_off_status), text(R.id.serviceModeValue));
        assertTrue(text(R.id.vehicle_coords).contains("Тверская"));
        // The time must read two digits, a colon, two digits, a space, then two dot-separated
        // pairs of digits and four digits.
        assertTrue(text(R.id.tvUpdated).matches("\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));

        main.findViewById(R.id.tvIconEdit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etPinEditNewCarName)).setText("Камри");
        rename.findViewById(R.id.btnSave).performClick();
        // The rename must reach both the card and the toolbar title without a refresh.
        assertEquals("Камри", text(R.id.nameValue));
        assertEquals("Камри", text(R.id.toolbar_title));

        main.findViewById(R.id.tvIconEdit).performClick();
        // Saving the dialog without typing anything leaves the name as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals("Камри", text(R.id.nameValue));
    }

    private String text(int id) {
        // An id that is not a TextView throws ClassCastException, and an id missing from the
        // screen gives a NullPointerException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
