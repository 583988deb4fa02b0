/*
 * Drives the add-camera flow end to end on the Robolectric main looper. Each test logs in, taps
 * the video tab's add-camera tile, waits for the scanner, and then feeds it decoded codes or picks
 * a camera type by hand. It checks the wizard pages, the field errors, the toasts and the camera
 * the test server stores. openAddCamera sets the shared main and list fields, so it must run
 * before dialog(), tap(), scan() or any getString call. Every screen of the flow is reached
 * through dialog(). Each acting helper idles the looper afterwards so that posted UI work settles
 * before the next assertion.
 */
package ru.priridex.cesar.home.ui.camera.addcamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;
import ru.priridex.cesar.home.ui.camera.VideoJobsTest;
import ru.priridex.cesar.home.ui.camera.addcamera.street_dialog.StreetCameraAddFragment;
import ru.priridex.cesar.home.ui.management.CameraListFragment;
import ru.priridex.cesarcar_home.utils.FragmentTagUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera: from the video tab's "add camera" tile through the code scanner and the two wizards. */
public class AddCameraJobsTest extends AppTest {

    /**
     * Set anew by each openAddCamera call; it stays null until then, and dialog() and every
     * resource lookup depend on it.
     */
    private MainTabScreen main;
    /**
     * The video tab's camera list. Its recycler holds the add-camera tile and, after a successful
     * add, a row with the new camera's name.
     */
    private CameraListFragment list;

    @Test
    public void scannedStreetCameraIsAdded() {
        openAddCamera();
        // Only the text before the comma reaches the wizard, as the serial field shows below; the
        // toast names the model the scanner matched.
        scan("HDC-O2-778899,2024");
        assertEquals(main.getString(R.string.auto_qr_scanner_detected_camera) + " Уличная камера HDC-O2",
                ShadowToast.getTextOfLatestToast().toString());
        View wizard = tap(R.id.btn_ok);
        assertEquals("HDC-O2-778899", text(wizard, R.id.et_serial_number));
        // No next button on this page: the keyboard's done on the name field moves the wizard to
        // the connection page.
        assertFalse(wizard.findViewById(R.id.add_camera_dialog_next_button).isShown());
        done(wizard, R.id.et_camera_name, "Ворота");
        assertEquals(main.getString(R.string.add_camera_dialog_connection_title), text(wizard, R.id.tv_title));
        // The success frame depends on a server round trip, so the test polls for it instead of
        // asserting at once.
        Host.waitFor("the list finds the new camera", () -> wizard.findViewById(R.id.frame_success).isShown());
        // The server keeps the camera under "cam-" plus the serial, here cam-HDC-O2-778899, with
        // the user's name in nameUser.
        assertEquals("Ворота", Host.server().state().pin("60992").camera("cam-HDC-O2-778899").nameUser);
        tap(R.id.btn_done);
        // Once the flow closes, nothing is left under the shared tag.
        assertNull(dialog());
        assertNotNull(Host.find(list.recyclerView, "Ворота"));
    }

    @Test
    public void unknownCodeThenJsonCode() {
        openAddCamera();
        // A text that matches no known format drops to the manual-add screen, with the
        // cannot-recognize toast.
        scan("XYZ-123");
        assertTrue(dialog() instanceof ManualAddCameraFragment);
        assertEquals(main.getString(R.string.auto_scan_cannot_recognize), ShadowToast.getTextOfLatestToast().toString());
        // The auto-scan button brings back a new scanner, so the model list is awaited again
        // before the next scan.
        tap(R.id.btn_auto_scan);
        waitForScanner();
        // A JSON code also works: SN fills the serial field and DT picks the street wizard.
        scan("{\"SN\":\"556677\",\"DT\":\"HDC-O2\"}");
        assertTrue(dialog() instanceof StreetCameraAddFragment);
        assertEquals("556677", text(tap(R.id.btn_ok), R.id.et_serial_number));
    }

    @Test
    public void chooseTypeByHand() {
        openAddCamera();
        tap(R.id.manual_add_btn);
        // The option is found by its visible text, and click falls back to its parent if the text
        // view is not clickable.
        click(dialog().requireView(), main.getString(R.string.camera_manual_v1));
        assertTrue(dialog() instanceof CameraAddFragment);
        tap(R.id.add_camera_dialog_cancel_button);
        assertNull(dialog());
        // The tile is tapped directly, because openAddCamera would log in again.
        list.recyclerView.findViewById(R.id.add_camera).performClick();
        waitForScanner();
        tap(R.id.manual_add_btn);
        click(dialog().requireView(), main.getString(R.string.camera_manual_v4));
        assertTrue(dialog() instanceof StreetCameraAddFragment);
        // A type chosen by hand leaves the serial empty.
        assertEquals("", text(tap(R.id.btn_ok), R.id.et_serial_number));
    }

    @Test
    public void streetCameraBySerialNumberRepeatsAfterError() {
        openAddCamera();
        tap(R.id.manual_add_btn);
        click(dialog().requireView(), main.getString(R.string.camera_manual_v2));
        View wizard = tap(R.id.btn_ok);
        // Done on the name field validates the whole page first; the empty serial is rejected.
        done(wizard, R.id.et_camera_name, "Склад");
        assertEquals(main.getString(R.string.camera_not_valid_serial), error(wizard, R.id.til_serial_number));
        ((TextView) wizard.findViewById(R.id.et_serial_number)).setText("60992-1");
        // A name of only a space is rejected like an empty one.
        done(wizard, R.id.et_camera_name, " ");
        assertEquals(main.getString(R.string.camera_name_not_valid), error(wizard, R.id.til_camera_name));
        // The serial of a camera the object already has: the server refuses it.
        done(wizard, R.id.et_camera_name, "Склад");
        Host.waitFor("error frame", () -> wizard.findViewById(R.id.frame_error).isShown());
        assertEquals(main.getString(R.string.something_goes_wrong), text(wizard, R.id.tv_error));
        // The old camera is removed on the server (e.g. from another phone); the repeat goes through.
        synchronized (Host.server().state()) {
            // The server state is edited under its own lock, so the change does not interleave
            // with the server reading the same object.
            Host.server().state().pin("60992").cameras.removeIf(camera -> camera.cameraId.equals("cam-60992-1"));
        }
        // Repeat hides the error frame at once, before the new request is answered.
        tap(R.id.btn_repeat);
        assertFalse(wizard.findViewById(R.id.frame_error).isShown());
        Host.waitFor("the list finds the new camera", () -> wizard.findViewById(R.id.frame_success).isShown());
        // The camera id follows the serial, giving cam-60992-1.
        assertEquals("Склад", Host.server().state().pin("60992").camera("cam-60992-1").nameUser);
    }

    @Test
    public void officeCameraWizard() {
        // The wizard starts on the password page, with Home_Net shown as the network.
        View wizard = openOfficeWizard();
        ((TextView) wizard.findViewById(R.id.et_password)).setText("secret_123");
        // An empty name is refused even with a valid password.
        done(wizard, R.id.et_camera_name, "");
        assertEquals(main.getString(R.string.camera_name_not_valid), error(wizard, R.id.layout_camera_name));
        // With a valid name and password, the wizard moves on to the page that explains the QR
        // step.
        done(wizard, R.id.et_camera_name, "Kitchen");
        assertEquals(main.getString(R.string.add_camera_dialog_info_qr_title), text(wizard, R.id.add_camera_dialog_title));
        tap(R.id.add_camera_dialog_next_button);
        assertEquals(main.getString(R.string.add_camera_dialog_qr_title), text(wizard, R.id.add_camera_dialog_title));
        // The code's QR table is empty: the QR text can't be made and the wizard says so.
        Host.waitFor("QR error", () -> wizard.findViewById(R.id.status_container).isShown());
        assertEquals(main.getString(R.string.wifi_character_limit_exceeded), text(wizard, R.id.add_camera_dialog_status_text));
        // Skip leaves the QR page.
        tap(R.id.add_camera_dialog_skip_button);
        // back on the network page (its title follows the add request, which the server may answer before or after the error)
        assertEquals(2, ((CameraAddFragment) dialog()).viewPager.getCurrentItem());
        // The error status is hidden again once the wizard has gone back.
        assertFalse(wizard.findViewById(R.id.status_container).isShown());
    }

    @Test
    public void officeWizardRejectsWifiPassword() {
        View wizard = openOfficeWizard();
        ((TextView) wizard.findViewById(R.id.et_password)).setText("пароль_123");
        done(wizard, R.id.et_camera_name, "Kitchen");
        // The error appends the characters the password may not hold: the Cyrillic word, not the
        // digits or the underscore.
        assertEquals(main.getString(R.string.camera_not_valid_characters) + "пароль", error(wizard, R.id.til_password));
        ((TextView) wizard.findViewById(R.id.et_password)).setText("abc1234");
        done(wizard, R.id.et_camera_name, "Kitchen");
        // A password made only of allowed characters can still fail the separate password check,
        // and the wizard stays on the password page.
        assertEquals(main.getString(R.string.camera_not_valid_pass), error(wizard, R.id.til_password));
        assertEquals(main.getString(R.string.add_camera_dialog_password_title), text(wizard, R.id.add_camera_dialog_title));
    }

    /** Without the location permission, the wizard asks for it, and the grant lets it read the Wi-Fi network. */
    @Test
    public void officeWizardAsksForLocationToReadWifi() {
        // the network page shows "Home_Net" only when the granted request reaches the wizard
        openOfficeWizard(false);
    }

    /**
     * Most tests start with the location permission already granted, so no request appears.
     */
    private View openOfficeWizard() {
        return openOfficeWizard(true);
    }

    /** The device is on Wi-Fi "Home_Net"; a scanned office camera, through the first pages to the network page. */
    private View openOfficeWizard(boolean locationGranted) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports an SSID wrapped in quotes; the network page later shows Home_Net without
        // them.
        shadowOf(wifi).setSSID("\"Home_Net\"");
        // The supplicant state is set to COMPLETED together with the SSID, and the shadow
        // WifiManager returns this info as the connection.
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A permission granted before the flow starts means the next tap goes straight on, without
        // asking.
        if (locationGranted) shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openAddCamera();
        // An office code opens its wizard right away: there is no ok button to press, unlike the
        // street flow.
        scan("HDC-I1-0042");
        View wizard = dialog().requireView();
        assertEquals(main.getString(R.string.add_camera_dialog_info_wifi_title), text(wizard, R.id.add_camera_dialog_title));
        // On the first page the back button reads cancel.
        assertEquals(main.getString(R.string.cancel), text(wizard, R.id.add_camera_dialog_back_button));
        assertFalse(wizard.findViewById(R.id.btn_ok).isShown());
        tap(R.id.add_camera_dialog_next_button);
        if (!locationGranted) {
            // Without the permission, next asks for fine location. The test grants it in the
            // shadow and then passes the result to the activity itself, because Robolectric does
            // not deliver the result on its own.
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
            shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Runs what the permission result posted before the wizard's title is checked.
            Host.idle();
        }
        assertEquals(main.getString(R.string.add_camera_dialog_turn_on_title), text(wizard, R.id.add_camera_dialog_title));
        tap(R.id.add_camera_dialog_next_button);
        assertEquals(main.getString(R.string.add_camera_dialog_password_title), text(wizard, R.id.add_camera_dialog_title));
        // Reading this name relies on the location permission.
        assertEquals("Home_Net", text(wizard, R.id.tv_wifi_name));
        return wizard;
    }

    /** From the start to the scanner, through the video tab's "add camera" tile. */
    private void openAddCamera() {
        // Granting the camera permission lets the scanner open without a request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        main = logIn();
        // The list comes from VideoJobsTest's helper that opens the video tab.
        list = VideoJobsTest.videoList(main);
        list.recyclerView.findViewById(R.id.add_camera).performClick();
        waitForScanner();
    }

    /** Until the scanner shows and its view model has the camera models from the server. */
    private void waitForScanner() {
        // The scanner appears under the same tag as every other screen of the flow.
        Host.waitFor("scanner", () -> dialog() instanceof AutoScanQrCameraFragment);
        AutoScanQrCameraViewModel vm = ((AutoScanQrCameraFragment) dialog()).vm;
        // cameraModels is private, so it is read by reflection. Waiting for it keeps a scan from
        // reaching the view model before the server's models have arrived.
        Host.waitFor("camera models", () -> !((List<?>) field(vm, "cameraModels")).isEmpty());
    }

    /** The camera reads a code: the scanner's decode callback gets its text. */
    private void scan(String text) {
        ((AutoScanQrCameraFragment) dialog()).scannerView.getDecodeCallback()
                .onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The decode callback's work is posted, so the looper runs it before the caller checks the
        // result.
        Host.idle();
    }

    /** Types the text into the field and taps the keyboard's "done". */
    private static void done(View root, int field, String text) {
        TextView view = root.findViewById(field);
        view.setText(text);
        // Sending the done action directly runs the field's editor-action listener, as the
        // keyboard key would.
        view.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
    }

    /** Taps a view of the add-camera screen; returns that screen's view. */
    private View tap(int id) {
        // The view is taken before the click, so callers get the screen they tapped even when the
        // click moves the flow on.
        View screen = dialog().requireView();
        screen.findViewById(id).performClick();
        Host.idle();
        return screen;
    }

    private Fragment dialog() {
        // Every screen of the add flow is held under this one tag; the result is null once the
        // flow has closed.
        return main.getSupportFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(15));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(View root, int layout) {
        // String.valueOf turns an absent error into "null", so a missing error fails the equality
        // check instead of throwing.
        return String.valueOf(((TextInputLayout) root.findViewById(layout)).getError());
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not on its
            // superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure, carrying its cause.
            throw new AssertionError(e);
        }
    }

    private static void click(View root, String text) {
        View found = Host.find(root, text);
        assertNotNull(text, found);
        (found.isClickable() ? found : (View) found.getParent()).performClick();
        Host.idle();
    }

}
