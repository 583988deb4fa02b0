/*
 * Drives the hub's detectors tab against the test server's state for object 60992. It covers the
 * sections list of sensors, the outputs page with its switches, and the hidden outputs settings in
 * the output dialog. Tests change State under its lock and reload by a real pull-to-refresh
 * gesture, or by the dialog's close. They then poll with Host.waitFor until the views or the
 * latest toast show the change. Server effects are read back through output(), and request counts
 * through loads(), which scans the server's request log.
 */
package ru.priridex.cesar.home.ui.detectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The hub's detectors tab: the sensors list, the smart-house outputs and their hidden settings. */
public class DetectorsJobsTest extends AppTest {

    /**
     * The logged-in object; every state edit and readback in these tests goes through this pin.
     */
    private static final String PIN = "60992";

    @Test
    public void sensorsListInSectionsExpandsAndRefreshes() {
        MainTabScreen main = openDetectors();
        RecyclerView list = main.findViewById(R.id.detectorsRecyclerView);
        // There is one list child per section, four in the starting data, each titled "number.
        // name".
        Host.waitFor("sections", () -> list.getChildCount() == 4);
        assertEquals(List.of("1. Прихожая", "2. Гостиная", "3. Кабинет", "4. Кладовая"), sectionNames(list));
        View hall = list.getChildAt(0);
        View rows = hall.findViewById(R.id.expanable_frame);
        // Sections start collapsed, and their arrows are hidden too.
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.GONE, hall.findViewById(R.id.iv_detector_open_arrow).getVisibility());
        // Tapping a section's header toggles its sensor rows; the second tap below folds them
        // again.
        hall.findViewById(R.id.detectors_layout).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, rows.getVisibility());
        ViewGroup sensors = hall.findViewById(R.id.detectors_frame);
        assertEquals(2, sensors.getChildCount());
        assertEquals("Прихожая", text(sensors.getChildAt(0), R.id.tv_room_name));
        assertEquals("Датчик открытия", text(sensors.getChildAt(0), R.id.tv_sensor_type));
        // The opening sensor shows no temperature, while the smoke sensor shows its value followed
        // by " °C".
        assertEquals(View.GONE, sensors.getChildAt(0).findViewById(R.id.tv_room_temp).getVisibility());
        assertEquals("Датчик дыма", text(sensors.getChildAt(1), R.id.tv_sensor_type));
        assertEquals("22 °C", text(sensors.getChildAt(1), R.id.tv_room_temp));
        hall.findViewById(R.id.detectors_layout).performClick();
        Host.idle();
        assertEquals(View.GONE, rows.getVisibility());

        // the smoke detector now reads 25 °C and a fifth section has a sensor: pull to refresh
        State state = Host.server().state();
        synchronized (state) {
            State.Pin pin = state.pin(PIN);
            // Index 1 is the smoke sensor checked above; its new value should show as "25 °C".
            pin.sensors.get(1).tempValue = 25;
            State.Sensor garage = new State.Sensor();
            // The garage sensor reuses the first sensor's block number, in a new fifth section.
            garage.blockNumber = pin.sensors.get(0).blockNumber;
            garage.location = "Ворота";
            garage.roomName = "Гараж";
            garage.sectionName = "Гараж";
            garage.sectionNumber = 5;
            garage.sensorType = "Датчик открытия";
            garage.zoneNumber = 6;
            pin.sensors.add(garage);
        }
        // The list's parent is the pull-to-refresh frame that takes the gesture.
        swipeDown((View) list.getParent());
        Host.waitFor("refreshed sections", () -> list.getChildCount() == 5);
        assertEquals("5. Гараж", sectionNames(list).get(4));
        ViewGroup refreshed = list.getChildAt(0).findViewById(R.id.detectors_frame);
        // The reloaded first section is read through new child views, not the ones held from
        // before.
        assertEquals("25 °C", text(refreshed.getChildAt(1), R.id.tv_room_temp));

        // the panel has no sensors left: the list empties
        synchronized (state) {
            state.pin(PIN).sensors.clear();
        }
        swipeDown((View) list.getParent());
        // With no sensors left, the reload leaves no section rows.
        Host.waitFor("no sections", () -> list.getChildCount() == 0);
    }

    @Test
    public void outputIsActivatedAndDeactivated() {
        MainTabScreen main = openDetectors();
        RecyclerView list = openOutputs(main);
        assertEquals("Свет в прихожей", text(list.getChildAt(0), R.id.tv_activation_name));
        assertEquals("Электрозамок", text(list.getChildAt(1), R.id.tv_activation_name));
        // The electric lock's row shows a pulse button.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pulseActivationBtn).getVisibility());
        SwitchCompat light = list.getChildAt(0).findViewById(R.id.toggleActivationBtn);
        // The light's switch starts checked. After a tap, "open" on the server pairs with an
        // unchecked switch, and "close" with a checked one.
        assertTrue(light.isChecked());

        // on: the output opens
        light.performClick();
        // The wait needs both the server change and the success toast, since either can come
        // first.
        Host.waitFor("the output opened", () -> "open".equals(output("1").type)
                && main.getString(R.string.detectors_activation_change_success).equals(toast()));
        // Idling once more lets the switch, its visibility and the progress view take their final
        // state.
        Host.idle();
        assertFalse(light.isChecked());
        assertEquals(View.VISIBLE, light.getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progressActivation).getVisibility());

        // off at once: the output closes
        ShadowToast.reset();
        light.performClick();
        Host.waitFor("the output closed", () -> "close".equals(output("1").type)
                && main.getString(R.string.detectors_activation_change_success).equals(toast()));
        assertTrue(light.isChecked());

        // the list reloaded, on: the output opens
        int before = loads("getInOuts");
        swipeDown((View) list.getParent());
        // The wait also requires refreshing to have stopped, so the rebound rows are final before
        // they are read.
        Host.waitFor("reloaded", () -> loads("getInOuts") > before && list.isShown()
                && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // The switch is read again from the reloaded row, not taken from the old reference.
        SwitchCompat reloaded = list.getChildAt(0).findViewById(R.id.toggleActivationBtn);
        assertTrue(reloaded.isChecked());
        ShadowToast.reset();
        reloaded.performClick();
        Host.waitFor("the output opened again", () -> "open".equals(output("1").type)
                && main.getString(R.string.detectors_activation_change_success).equals(toast()));
        assertFalse(reloaded.isChecked());

        // the server no longer knows the output: the switch goes back, with the error message
        State state = Host.server().state();
        synchronized (state) {
            // Dropping output 1 from the pin makes the next switch request fail on the server.
            state.pin(PIN).outputs.remove(output("1"));
        }
        ShadowToast.reset();
        reloaded.performClick();
        Host.waitFor("error", () -> main.getString(R.string.detectors_activation_change_failed).equals(toast()));
        Host.idle();
        // After the failure the switch returns to unchecked, the state it had before the tap.
        assertFalse(reloaded.isChecked());
        assertEquals(View.VISIBLE, reloaded.getVisibility());
    }

    @Test
    public void outputSettingsRenameAndDelete() {
        MainTabScreen main = openDetectors();
        RecyclerView outputs = openOutputs(main);
        // The third output row opens the dialog, showing its advert container first.
        outputs.getChildAt(2).performClick();
        Host.idle();
        View dialog = main.findViewById(R.id.dialog_box);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.advertiseContainer).getVisibility());
        // five taps on the label open the hidden settings
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.adv_label).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activationSettingsContainer).getVisibility());
        RecyclerView settings = dialog.findViewById(R.id.activationDetectorsRV);
        // Title rows read as their text, output rows as "number. name": free outputs first, then
        // added ones.
        assertEquals(List.of("Свободные выходы", "3. Выход 3", "4. Выход 4", "Добавленные выходы",
                "1. Свет в прихожей", "2. Электрозамок"), settingRows(settings));

        // a blank name is not saved; a name for the free output 3 adds it, as a pulse output
        View free = settings.getChildAt(1);
        // The first rename tap makes the name field editable.
        free.findViewById(R.id.renameBtn).performClick();
        EditText name = free.findViewById(R.id.changeActivationET);
        assertTrue(name.isEnabled());
        name.setText("   ");
        // A name of only spaces is not saved: the field stays editable.
        free.findViewById(R.id.renameBtn).performClick();
        assertTrue(name.isEnabled());
        name.setText("Ворота");
        // The pulse choice is made before saving, so the output is stored with isSlider false.
        free.findViewById(R.id.pulseButton).performClick();
        // The second rename tap saves. Output 3 moves from the free rows to the added ones.
        free.findViewById(R.id.renameBtn).performClick();
        Host.waitFor("output 3 added", () -> settingRows(settings).equals(List.of("Свободные выходы", "4. Выход 4",
                "Добавленные выходы", "1. Свет в прихожей", "2. Электрозамок", "3. Ворота")));
        assertEquals("Ворота", output("3").name);
        assertTrue(output("3").added);
        assertFalse(output("3").isSlider);
        assertEquals(main.getString(R.string.detectors_activation_dialog_name_change_add, "3"), toast());

        // the added output 2 is deleted
        settings.getChildAt(4).findViewById(R.id.deleteBtn).performClick();
        Host.waitFor("output 2 deleted", () -> settingRows(settings).equals(List.of("Свободные выходы", "2. Выход 2",
                "4. Выход 4", "Добавленные выходы", "1. Свет в прихожей", "3. Ворота")));
        // Deleting only clears the added flag on the server; output 2 comes back as a free row
        // titled "Выход 2".
        assertFalse(output("2").added);
        assertEquals(main.getString(R.string.detectors_activation_dialog_name_change_deleted, "2"), toast());

        // closing shows the outputs again, reloaded
        dialog.findViewById(R.id.btn_close).performClick();
        // After the reload output 2 is gone, so output 3 moves up to the second row.
        Host.waitFor("outputs reloaded", () -> outputs.getChildCount() == 3
                && "Ворота".equals(text(outputs.getChildAt(1), R.id.tv_activation_name)));
        assertEquals("Свет в прихожей", text(outputs.getChildAt(0), R.id.tv_activation_name));
        assertEquals(View.VISIBLE, outputs.getChildAt(1).findViewById(R.id.pulseActivationBtn).getVisibility());
        // Closing also removes the dialog's fragment.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("ADV_ACTIVATION_DETECTOR"));
    }

    /** From the start to the detectors tab of the first object, past the "what's new" pages. */
    private static MainTabScreen openDetectors() {
        // The helper from AppTest logs in and gets past the what's-new pages.
        MainTabScreen main = logInPastWhatsNew();
        ViewGroup bar = main.findViewById(R.id.control_bar);
        // The control bar's third child is the detectors tab.
        bar.getChildAt(2).performClick();
        Host.idle();
        return main;
    }

    /** Taps the outputs page's tab; returns its list once loaded. */
    private static RecyclerView openOutputs(MainTabScreen main) {
        // the page beside loads its outputs with the tab: that load has answered before the tap loads them again
        Host.waitFor("outputs page", () -> main.findViewById(R.id.home_recycler) != null
                && main.findViewById(R.id.home_recycler).getVisibility() == View.VISIBLE);
        // The TabLayout's first child is its tab strip, and the strip's second child is the
        // outputs tab.
        TabLayout tabs = main.findViewById(R.id.detectors_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        Host.idle();
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The starting data gives three outputs.
        Host.waitFor("outputs", () -> list.isShown() && list.getChildCount() == 3);
        return list;
    }

    /** A pull-down gesture over the view (a list's pull-to-refresh frame), the screen drawing its frames. */
    private static void swipeDown(View view) {
        // Robolectric's own runner of view animations never tells the view that one ended, and the end of
        // the spinner's starts the refresh: the real animations run here, as the screen draws its frames.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Every event shares the down time t, and each later event is stamped with its offset
            // from it.
            long t = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            // The finger moves from y 10 to 810 in 50-pixel steps, 800 pixels in all, which is
            // enough to pull the refresh spinner.
            for (int y = 10; y <= 810; y += 50) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810, 0));
            // The view's private attach info holds the drawing time; setting it each frame lets
            // the real animations read the advanced clock.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            // An offscreen bitmap of the view's size acts as the screen the frames are drawn on.
            Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            // Thirty frames of 16 ms each move the clock about 480 ms, drawing the view after each
            // step.
            for (int frame = 0; frame < 30; frame++) {
                Host.advance(16);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                view.draw(screen);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // The flag is reset in finally, so later code runs with Robolectric's default
            // animation runner even after a failure.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static State.Output output(String number) {
        // Reads the live output from the server state by number, with no lock taken.
        return Host.server().state().pin(PIN).output(number);
    }

    /** How many requests of this endpoint the server has seen. */
    private static int loads(String endpoint) {
        int n = 0;
        // A request counts when its logged path ends in "/" plus the endpoint name.
        for (String request : Host.server().log()) if (request.endsWith("/" + endpoint)) n++;
        return n;
    }

    private static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown since the last reset.
        return text == null ? null : text.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> sectionNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.tv_section_name));
        return names;
    }

    /** Title rows by their text, output rows as "number. name". */
    private static List<String> settingRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            EditText name = row.findViewById(R.id.changeActivationET);
            // Only output rows hold the editable name, so a row without it is a title. The code
            // view and the name join with a space: "3." and "Ворота" give "3. Ворота".
            rows.add(name == null ? text(row, R.id.tv_activation_name)
                    : text(row, R.id.outputCode) + " " + name.getText());
        }
        return rows;
    }
}
