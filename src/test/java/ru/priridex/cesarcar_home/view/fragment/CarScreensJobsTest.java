/*
 * Exercises the car drawer's screens under Robolectric: the car on the map, a locale change, the
 * trip history, the offices list, the help call and the fill-up pager. Each test starts from
 * CarStartJobsTest.carLogIn after the car statics are reset, reaches its screen by a drawer row
 * position through CarStartJobsTest.drawerRow, and checks the result both on screen and in the
 * test server's log or state. find and clickText walk a view tree depth first, which lets tests
 * reach widgets inside dialogs by class or by shown text.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.view.activity.CarStartJobsTest;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;
import ru.priridex.cesarcar_home.view.fragment.management.KeyFobJobsTest;
import ru.priridex.cesarcar_home.view.fragment.management.page.PageLocationFragment;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car screens of the drawer: the car on the map, the trip history, the offices. */
public class CarScreensJobsTest extends AppTest {

    /**
     * The screen from the test's login, read by text and mapPage.
     */
    private MainTabScreen2 main;

    /**
     * Resets the car statics before each test, as CarStartJobsTest does for its own tests.
     */
    @Before
    public void newProcess() throws Exception {
        CarStartJobsTest.newCarProcess();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The map page of the car on screen. */
    private PageLocationFragment mapPage() {
        // Only a resumed PageLocationFragment with pageNumber 0 counts, since the content
        // fragment's child manager can hold other pages as well; when none is found the test fails
        // with an AssertionError.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f instanceof PageLocationFragment && f.isResumed() && ((PageLocationFragment) f).pageNumber == 0) {
                return (PageLocationFragment) f;
            }
        }
        throw new AssertionError("no map page");
    }

    private PageLocationFragment openMap() {
        // Location permission is granted before login, so the map page opens with it already held.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = CarStartJobsTest.carLogIn();
        // Row 9 of the drawer opens the map; the wait is for the address view, then the page is
        // looked up.
        CarStartJobsTest.drawerRow(main, 9);
        Host.waitFor("the map", () -> main.findViewById(R.id.vehicle_coords) != null);
        return mapPage();
    }

    @Test
    public void carOnTheMapWithItsAddressZoomAndMapType() {
        PageLocationFragment page = openMap();
        assertEquals("ул. Тверская, 38, Москва, Russia", text(R.id.vehicle_coords));
        // The address comes through the geocode endpoint on the test server, which the log must
        // show.
        assertTrue(Host.server().log().contains("GET /maps/api/geocode/json"));
        assertEquals("80001", page.marker.getTitle());
        assertEquals(55.7601, page.marker.getPosition().latitude, 1e-4);
        assertEquals(37.6187, page.marker.getPosition().longitude, 1e-4);
        assertEquals(55.7601, page.map.getCameraPosition().target.latitude, 1e-4);

        // One zoom in, then two out: a start zoom z goes to z+1 and back down to z-1, e.g. 15, 16,
        // 15, 14.
        float zoom = page.map.getCameraPosition().zoom;
        main.findViewById(R.id.zoom_in_btn).performClick();
        assertEquals(zoom + 1, page.map.getCameraPosition().zoom, 1e-3);
        main.findViewById(R.id.zoom_out_btn).performClick();
        main.findViewById(R.id.zoom_out_btn).performClick();
        assertEquals(zoom - 1, page.map.getCameraPosition().zoom, 1e-3);

        // Each tap on toggle_view switches between satellite and normal.
        main.findViewById(R.id.toggle_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, page.map.getMapType());
        main.findViewById(R.id.toggle_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, page.map.getMapType());
    }

    @Test
    public void localeChangeGeocodesTheAddressesAgain() {
        // The app starts in Russian, so the first addresses are geocoded under that locale.
        RuntimeEnvironment.setQualifiers("+ru");
        openMap();
        // the loading the start queued ends first: it would bring the addresses read before
        Host.waitFor("the start's loading", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("job ")));
        // The street is renamed on the server only after the start's loading ended, so only the
        // locale change can bring the new name to the screen.
        Host.server().state().places.get(0).street = "ул. Тверская (новое название), 7";
        // English qualifiers plus the ACTION_LOCALE_CHANGED broadcast must make the app geocode
        // again; the house number 38 and the ", Russia" suffix are expected as before.
        RuntimeEnvironment.setQualifiers("+en");
        Host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.waitFor("the new address", () -> text(R.id.vehicle_coords).startsWith("ул. Тверская (новое название), 38"));
        assertTrue(text(R.id.vehicle_coords), text(R.id.vehicle_coords).endsWith(", Russia"));
    }

    @Test
    public void historyOfTheDayWithDetailsAndAnotherDay() {
        main = CarStartJobsTest.carLogIn();
        // An engine start makes today's history hold one event; the wait is for the server's
        // vehicle 1001 to report ignition on.
        KeyFobJobsTest.tap(main, "EngineStart");
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btn_start).performClick();
        Host.waitFor("the start", () -> Host.server().state().account(LOGIN).vehicle("1001").ignition);

        main.findViewById(R.id.ib_bottom_menu_button_history).performClick();
        // The list must exist and hold exactly one row, the engine start.
        Host.waitFor("the history", () -> main.findViewById(R.id.lvHistory) != null
                && ((ListView) main.findViewById(R.id.lvHistory)).getCount() == 1);
        ListView list = main.findViewById(R.id.lvHistory);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.start_engine), ((TextView) row.findViewById(R.id.historyTitle)).getText().toString());

        list.performItemClick(row, 0, 0);
        Host.idle();
        assertEquals(main.getString(R.string.start_engine), text(R.id.tvHistoryDetailsTitle));
        ListView details = main.findViewById(R.id.lvHistoryDetails);
        // Row 1 of the details is the place, shown with the geocoded address.
        View place = details.getAdapter().getView(1, null, details);
        assertEquals("ул. Тверская, 38, Москва, Russia", ((TextView) place.findViewById(R.id.historyDetailsValue)).getText().toString());

        main.onBackPressed();
        Host.idle();
        main.findViewById(R.id.btnOtherDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // find returns the first NumberPicker in depth-first order, which the test takes as the
        // year; its minimum is last year.
        NumberPicker year = find(picker.getWindow().getDecorView(), NumberPicker.class);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 1, year.getMinValue());
        year.setValue(thisYear - 1);
        clickText(picker.getWindow().getDecorView(), main.getString(R.string.confirm));
        // After confirming last year, the date button shows that year and, with no events on that
        // day, the list is hidden and notEvents shown.
        assertTrue(text(R.id.btnOtherDate).contains("." + (thisYear - 1)));
        assertEquals(View.GONE, main.findViewById(R.id.lvHistory).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notEvents).getVisibility());
    }

    @Test
    public void officesGroupedByCity() {
        main = CarStartJobsTest.carLogIn();
        // Row 15 opens a settings list whose row 0 is the offices list.
        CarStartJobsTest.drawerRow(main, 15);
        ListView settings = main.findViewById(R.id.lvSettings);
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        Host.idle();
        ExpandableListView offices = main.findViewById(R.id.listView);
        assertEquals(main.getString(R.string.offices_list), text(R.id.toolbar_title));
        // Offices are grouped by city, Moscow first, two offices each; an office's phones are
        // joined by a comma.
        assertEquals(2, offices.getExpandableListAdapter().getGroupCount());
        assertEquals("Москва", offices.getExpandableListAdapter().getGroup(0));
        assertEquals("Санкт-Петербург", offices.getExpandableListAdapter().getGroup(1));
        assertEquals(2, offices.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, offices.getExpandableListAdapter().getChildrenCount(1));
        View office = offices.getExpandableListAdapter().getChildView(0, 0, false, null, offices);
        assertEquals("Офис на Тверской", ((TextView) office.findViewById(R.id.officeTitle)).getText().toString());
        assertEquals("ул. Тверская, 7", ((TextView) office.findViewById(R.id.officeAddress)).getText().toString());
        assertEquals("+74951234567,88005553535", ((TextView) office.findViewById(R.id.officePhone)).getText().toString());
    }

    @Test
    public void helpCallsTheNearestOfficeAfterTheOfficesList() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // no office in Moscow any more, a new one in Kazan: the nearest is in St Petersburg, the first by city in Kazan
        synchronized (Host.server().state()) {
            Host.server().state().offices.removeIf(office -> office.city.equals("Москва"));
            State.Office kazan = new State.Office();
            kazan.title = "Офис в Казани";
            kazan.country = "Россия";
            kazan.city = "Казань";
            kazan.address = "ул. Баумана, 44";
            kazan.phone = "+7 (843) 200-10-10";
            kazan.hours = "пн-пт 9:00-18:00";
            kazan.latitude = 55.7887;
            kazan.longitude = 49.1221;
            Host.server().state().offices.add(kazan);
        }
        main = CarStartJobsTest.carLogIn();
        // Waits for the login's background loading to end before the screens are opened.
        CarStartJobsTest.jobsDone();
        // The offices list is opened first, then row 7 and its Help key fob, whose scd_btndefault
        // button starts the call.
        CarStartJobsTest.drawerRow(main, 15);
        ListView settings = main.findViewById(R.id.lvSettings);
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        Host.idle();
        CarStartJobsTest.drawerRow(main, 7);
        KeyFobJobsTest.tap(main, "Help");
        ShadowDialog.getLatestDialog().findViewById(R.id.scd_btndefault).performClick();
        Host.idle();
        // The call is started by an activity whose data is the tel: URI of the chosen office's
        // phone.
        assertEquals("tel:+78124005060", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void fillUpPagerHasAPagePerObject() {
        main = CarStartJobsTest.carLogIn();
        CarStartJobsTest.drawerRow(main, 13);
        Host.waitFor("the fill-up pager", () -> main.findViewById(R.id.pagerWebView) != null);
        ViewPager pager = main.findViewById(R.id.pagerWebView);
        assertTrue(Host.server().log().contains("GET /cshome/v2/Main/GetMobileTariffs"));
        // The pager has five pages, one per object; the toolbar follows the current page, 60992 on
        // page 0 and 80001 on page 3.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("60992", text(R.id.toolbar_title));
        pager.setCurrentItem(3);
        Host.idle();
        assertEquals("80001", text(R.id.toolbar_title));
    }

    /**
     * Depth first: returns root itself if it matches, otherwise the first match among the children
     * in order, or null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view under root showing that text. */
    public static void clickText(View root, String text) {
        // contentEquals compares characters with the shown CharSequence. Only a matching leaf
        // returns early: inside a group the loop goes on through the siblings, so every view under
        // root with that text is clicked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            Host.idle();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }
}
