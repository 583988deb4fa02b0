/*
 * Robolectric tests for the video tab's camera list and the ArchiveCameraActivity player, run
 * against Host.server() for the object with pin 60992. openVideoTab sets the fields main and list,
 * which tile, menu and the list tests then read, so those helpers need it first. List helpers find
 * views by their shown text through Host.find. Player helpers open the camera, pick a calendar
 * day, dispatch touches and write fake recorder output. The nested MediaScanner shadow, registered
 * through @Config, answers scan requests at once so that saving a screenshot can complete.
 * Assertions check the views, the server's stored pin data and its request log.
 */
package ru.priridex.cesar.home.ui.camera;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.MyFirebaseMessagingService;
import ru.priridex.cesar.home.model.response.video.TimeLineItemResponse;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.management.CameraListFragment;
import ru.priridex.cesar.home.ui.management.HubControlFragment;
import ru.priridex.cesarcar_home.utils.FragmentTagUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tab and its player, from the start against the server stand-in. */
@Config(shadows = VideoJobsTest.MediaScanner.class)
public class VideoJobsTest extends AppTest {

    /**
     * The first object's pin; camera ids and stream paths below are built from it, as in
     * cam-60992-1.
     */
    private static final String PIN = "60992";
    private MainTabScreen main;
    private CameraListFragment list;

    @Test
    public void cameraListShowsTiles() {
        openVideoTab();
        View hall = tile("Прихожая");
        // A GONE off frame marks the camera as online; the balcony tile below shows it with the
        // unavailable label.
        assertEquals(View.GONE, hall.findViewById(R.id.frame_off).getVisibility());
        // Picasso hands the decoded picture over after a short delay of its own: the clock goes on.
        Host.waitFor("screenshot", () -> {
            // Each poll moves the scheduler clock 100 ms so that delayed posts can run.
            Host.advance(100);
            return hall.findViewById(R.id.screenshot).getVisibility() == View.VISIBLE;
        });
        View balcony = tile("Балкон");
        assertEquals(View.VISIBLE, balcony.findViewById(R.id.frame_off).getVisibility());
        assertEquals(main.getString(R.string.camera_unavailable_label), text(balcony.findViewById(R.id.off_state_label)));
        // Three items are the two cameras plus the add-camera tile, which sits at position 2.
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        assertTrue(list.recyclerView.getChildAt(2).findViewById(R.id.add_camera) != null);
        assertEquals(main.getString(R.string.camera_profile_home_title), text(list.profileChip));
    }

    @Test
    public void liveVideoAndQuality() {
        ArchiveCameraActivity player = openCamera("Прихожая");
        // The live stream path carries the camera id, and q=1 is the SD quality.
        assertEquals("/home/media/stream/live/cam-60992-1.flv", player.videoView.getVideoUri().getPath());
        assertEquals("1", player.videoView.getVideoUri().getQueryParameter("q"));
        assertEquals("Прихожая", text(player.cameraName));
        // Tapping the "SD" label switches quality; the test waits until the stream plays again
        // with q=2 and the label reads "HD".
        click(player.videoView, "SD");
        Host.waitFor("HD video", () -> player.videoView.isPlaying()
                && "2".equals(player.videoView.getVideoUri().getQueryParameter("q")));
        assertTrue(Host.find(player.videoView, "HD") != null);
    }

    @Test
    public void calendarDayShowsItsRecords() {
        ArchiveCameraActivity player = openCamera("Прихожая");
        Calendar day = pickDay(player, 2);
        TimeLineView timeline = player.timeLineView;
        // More than one record is needed so the block count and widths below are meaningful.
        assertTrue(timeline.timeLineItems.size() > 1);
        // The current day label starts with the day of month, followed by other words.
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(timeline.currentDay).split(" ")[0]);
        // each record is a block, then the day's end marker; zooming in makes them three times wider
        assertEquals(timeline.timeLineItems.size() + 1, blocks(timeline));
        int width = timeline.intervalContainer.getChildAt(0).getLayoutParams().width;
        player.findViewById(R.id.btn_plus).performClick();
        Host.idle();
        assertEquals(timeline.timeLineItems.size() + 1, blocks(timeline));
        // A delta of 2 px allows for rounding when the width is scaled by three.
        assertEquals(width * 3, timeline.intervalContainer.getChildAt(0).getLayoutParams().width, 2);
        player.findViewById(R.id.btn_minus).performClick();
        Host.idle();
        // Zooming out restores the exact width, so the scaling is reversible.
        assertEquals(width, timeline.intervalContainer.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void timelineTapMovesPlayerFromLiveToArchive() {
        ArchiveCameraActivity player = openCamera("Прихожая");
        pickDay(player, 1);
        // Picking a past day loads its timeline but keeps the live video until a record is tapped.
        assertEquals(ArchiveCameraActivity.OnlineState.ONLINE, player.onlineState);
        assertTrue(player.videoView.getVideoUri().getPath().startsWith("/home/media/stream/live/"));
        RecyclerView records = player.timeLineView.container;
        // A down and an up 50 ms later at the middle of the records make a tap on the record under
        // the centre.
        touch(records, MotionEvent.ACTION_DOWN, 0);
        touch(records, MotionEvent.ACTION_UP, 50);
        Host.waitFor("archive video", () -> player.videoView.isPlaying()
                && player.videoView.getVideoUri().getPath().startsWith("/home/media/stream/archive/"));
        TimeLineItemResponse record = player.timeLineView.getVideoPointer().getTimePoint();
        assertTrue(player.timeLineView.timeLineItems.contains(record));
        // The archive stream starts at the tapped record's start, given in seconds in the start
        // parameter.
        assertEquals(String.valueOf(record.getStartDateInSeconds()), player.videoView.getVideoUri().getQueryParameter("start"));
        assertEquals(ArchiveCameraActivity.OnlineState.OFFLINE, player.onlineState);
        // The quality switch is gone while the archive plays.
        assertNull(Host.find(player.videoView, "SD"));
        player.btnLive.performClick();
        Host.waitFor("live again", () -> player.videoView.isPlaying()
                && player.videoView.getVideoUri().getPath().startsWith("/home/media/stream/live/"));
        // The live button hides once the live stream plays again.
        assertEquals(View.GONE, player.btnLive.getVisibility());
    }

    @Test
    public void pushOpensArchiveAtEventTime() throws Exception {
        logIn();
        // a record of yesterday noon (the camera's records start every two hours of its day)
        Calendar event = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        event.add(Calendar.DAY_OF_MONTH, -1);
        event.set(Calendar.HOUR_OF_DAY, 12);
        event.set(Calendar.MINUTE, 0);
        event.set(Calendar.SECOND, 0);
        event.set(Calendar.MILLISECOND, 0);
        Map<String, String> data = new HashMap<>();
        data.put("pin", PIN);
        data.put("title", "Камера");
        data.put("message", "Движение в прихожей");
        data.put("eventType", "2");
        data.put("cameraId", "cam-60992-1");
        data.put("eventTime", String.valueOf(event.getTimeInMillis()));
        // The message is handed straight to the service, which posts a notification whose intent
        // opens the player.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        push.contentIntent.send();
        // Host.next takes the started activities in order: the main screen first, then the player
        // on top of it.
        Host.next(MainTabScreen.class);
        ArchiveCameraActivity player = Host.next(ArchiveCameraActivity.class);
        Host.waitFor("archive at the event", () -> player.videoView.isPlaying()
                && player.videoView.getVideoUri().getPath().startsWith("/home/media/stream/archive/"));
        assertEquals(event.getTimeInMillis(), player.timeLineView.getVideoPointer().getTimePoint().getStartDateInMills());
        assertEquals(ArchiveCameraActivity.OnlineState.OFFLINE, player.onlineState);
        assertEquals(View.VISIBLE, player.btnLive.getVisibility());
    }

    @Test
    public void screenshotFromPlayer() {
        // Writing the picture needs the storage permission to be granted first.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArchiveCameraActivity player = openCamera("Прихожая");
        Host.waitFor("screenshot button", () -> player.btnScreenshotCenter.isEnabled());
        player.btnScreenshotCenter.performClick();
        Host.waitFor("toast", () -> player.getString(R.string.screenshot_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The picture goes into a CesarHome folder under external storage, named by the camera and
        // ending in .PNG.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CesarHome").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Прихожая ") && saved[0].getName().endsWith(".PNG"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void microphonePartsGoToCamera() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ArchiveCameraActivity player = openCamera("Прихожая");
        View microphone = microphone(player);
        assertEquals(View.VISIBLE, microphone.getVisibility());
        touch(microphone, MotionEvent.ACTION_DOWN, 0);
        Host.waitFor("recording", () -> player.recorder != null);
        ShadowMediaRecorder recorder = shadowOf(player.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The first part is limited to 6000 ms; after it the limit becomes 3500 ms, as checked
        // below.
        assertEquals(6000, recorder.getMaxDuration());
        // the microphone fills the first part, then reports its maximum duration
        record(recorder, 16500);
        // The max-duration info is raised by hand, as the shadow recorder does not raise it
        // itself.
        recorder.getInfoListener().onInfo(player.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        Host.waitFor("first part sent", () -> audioParts() == 1);
        assertEquals(16500, Host.server().state().pin(PIN).lastAudioBytes);
        assertEquals(3500, recorder.getMaxDuration());
        record(recorder, 5000);
        // Releasing the finger ends recording, but the recorder stops a little later.
        touch(microphone, MotionEvent.ACTION_UP, 100);
        // the recorder goes on writing until it is stopped
        record(recorder, 5500);
        // Moving the clock runs the delayed stop, after which the last part is sent.
        Host.advance(300);
        Host.waitFor("last part sent", () -> audioParts() == 2);
        assertEquals(5500, Host.server().state().pin(PIN).lastAudioBytes);
        // leaving the screen afterwards sends that part no more
        Host.closeAll();
        Host.advance(300);
        Thread.sleep(1000);
        assertEquals(2, audioParts());
    }

    @Test
    public void microphoneThatFailsToStartStaysOff() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ArchiveCameraActivity player = openCamera("Прихожая");
        // An array lets the anonymous class count calls, since the local it changes must be
        // effectively final.
        int[] prepared = {0};
        player.recorder = new MediaRecorder() {
            @Override
            public void prepare() throws java.io.IOException {
                prepared[0]++;
                throw new java.io.IOException("microphone busy");
            }
        };
        touch(microphone(player), MotionEvent.ACTION_DOWN, 0);
        // Two prepare calls are the first start and one retry; the idle and recount confirm no
        // third try, and isRecording stays false.
        Host.waitFor("the start and its retry", () -> prepared[0] == 2);
        Host.idle();
        assertEquals(2, prepared[0]);
        assertFalse(player.isRecording);
    }

    @Test
    public void renameCamera() {
        openVideoTab();
        menu("Прихожая", R.id.rename_item);
        // The rename dialog sits in the dialog_box container and starts with the current name.
        ChangeNameDialogFragment dialog = (ChangeNameDialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.dialog_box);
        assertEquals("Прихожая", dialog.newNameEditText.getText().toString());
        dialog.newNameEditText.setText("Коридор");
        dialog.submit.performClick();
        Host.waitFor("renamed tile", () -> Host.find(list.recyclerView, "Коридор") != null);
        assertNull(Host.find(list.recyclerView, "Прихожая"));
        // The new name is stored on the server as the user's name for that camera id.
        assertEquals("Коридор", Host.server().state().pin(PIN).camera("cam-60992-1").nameUser);
    }

    @Test
    public void removeCamerasUntilEmpty() {
        openVideoTab();
        // Each removal is confirmed, then the test waits for the tile to go and the refresh to
        // end, so the next menu opens on a settled list.
        for (String name : new String[]{"Балкон", "Прихожая"}) {
            menu(name, R.id.remove_item);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.waitFor(name + " removed", () -> Host.find(list.recyclerView, name) == null && !list.swipeRefresh.isRefreshing());
            assertEquals(main.getString(R.string.camera_removed), ShadowToast.getTextOfLatestToast());
        }
        // With no cameras left, the list hides and the empty view shows.
        Host.waitFor("empty view", () -> list.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        assertTrue(Host.server().state().pin(PIN).cameras.isEmpty());
    }

    @Test
    public void chooseCameraProfile() {
        openVideoTab();
        list.changeProfileLayout.performClick();
        Host.idle();
        // The profile row is tapped through the label's parent, which holds the click handler.
        View shield = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.camera_profile_security_title));
        ((View) shield.getParent()).performClick();
        Host.waitFor("profile chip", () -> main.getString(R.string.camera_profile_security_title).contentEquals(list.profileChip.getText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the chosen object's mode changes; the other object, 61510, keeps mode 2.
        assertEquals(3, Host.server().state().pin(PIN).cameraMode);
        assertEquals(2, Host.server().state().pin("61510").cameraMode);
    }

    /** From the start to the video tab of the first object, with its camera list loaded. */
    private void openVideoTab() {
        main = logIn();
        list = videoList(main);
    }

    /** Taps the main screen's video tab; its camera list, once loaded. */
    public static CameraListFragment videoList(MainTabScreen main) {
        // The video tab is tapped by its label, then the list fragment is reached through the main
        // fragment with tag 6 and its child with the video tab's tag.
        click(main.findViewById(R.id.control_bar), main.getString(R.string.main_tab_video));
        CameraListFragment list = (CameraListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(FragmentTagUtil.fragmentTag(6)).getChildFragmentManager()
                .findFragmentByTag(HubControlFragment.tabTag(HubControlFragment.TAB_VIDEO));
        // The add-camera tile appears only once the list is filled, so it marks loading as
        // finished.
        Host.waitFor("camera list", () -> list.recyclerView.findViewById(R.id.add_camera) != null);
        return list;
    }

    /** The video tab, then a tap on the camera's picture: the player, once it plays the live video. */
    private ArchiveCameraActivity openCamera(String name) {
        openVideoTab();
        // Tapping the picture frame, not the name, opens the player; the name opens the edit menu.
        tile(name).findViewById(R.id.screenshot_frame).performClick();
        ArchiveCameraActivity player = Host.next(ArchiveCameraActivity.class);
        Host.waitFor("live video", () -> player.videoView.isPlaying());
        return player;
    }

    /** The player's calendar button, then the day this many days ago: the player shows that day's timeline. */
    private static Calendar pickDay(ArchiveCameraActivity player, int daysAgo) {
        TextView loading = player.timeLineView.loading;
        // Waits until today's timeline has left its loading text, so a later replacement of the
        // items can be told apart.
        Host.waitFor("today's timeline", () -> loading.getVisibility() != View.VISIBLE
                || !player.getString(R.string.loading).contentEquals(loading.getText()));
        player.findViewById(R.id.calendar_button).performClick();
        CalendarActivity calendar = Host.next(CalendarActivity.class);
        Host.waitFor("calendar", () -> calendar.calendarView.getVisibility() == View.VISIBLE);
        Calendar day = Calendar.getInstance();
        // the calendar has this year's records only (it asks for them once): early in January, a day of this year
        day.add(Calendar.DAY_OF_MONTH, -Math.min(daysAgo, day.get(Calendar.DAY_OF_YEAR) - 1));
        // A date in another month needs the previous-month button before the day can be found.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(R.id.last_month_button).performClick();
            Host.idle();
        }
        View dayView = Host.find(calendar.materialCalendarView, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // Only days with records are enabled, so a disabled day means the server has none.
        assertTrue("a day with records", dayView.isEnabled());
        dayView.performClick();
        assertTrue(calendar.isFinishing());
        // The calendar's result is delivered to the player by hand through its shadow.
        shadowOf(player).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        List<TimeLineItemResponse> before = player.timeLineView.timeLineItems;
        // The items list is compared by identity, since a load replaces it with a new list.
        Host.waitFor("day's timeline", () -> player.timeLineView.timeLineItems != before
                && player.timeLineView.loading.getVisibility() == View.INVISIBLE);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), player.timeLineView.calendarDay.getDay());
        assertEquals(View.VISIBLE, player.btnLive.getVisibility());
        return day;
    }

    /** The camera tile with this name. */
    private View tile(String name) {
        View view = Host.find(list.recyclerView, name);
        assertTrue(name, view != null);
        while (view.getParent() != list.recyclerView) view = (View) view.getParent();
        return view;
    }

    /** A tap on the camera's name, then this item of the edit menu it opens. */
    private void menu(String name, int item) {
        tile(name).findViewById(R.id.name_container).performClick();
        // The popup's item is run by id instead of a tap on the shown menu.
        list.popupMenu.getMenu().performIdentifierAction(item, 0);
        Host.idle();
    }

    private static View microphone(ArchiveCameraActivity player) {
        View microphone = null;
        for (int i = 0; i < player.videoView.getChildCount(); i++) {
            // The last ImageView among the video view's children is taken as the microphone.
            if (player.videoView.getChildAt(i) instanceof ImageView) microphone = player.videoView.getChildAt(i);
        }
        return microphone;
    }

    private static void touch(View view, int action, long after) {
        long now = SystemClock.uptimeMillis();
        // The event lies after ms past its own down time, at the view's centre with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now + after, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Host.idle();
    }

    private static int blocks(TimeLineView timeline) {
        int count = 0;
        for (int i = 0; i < timeline.intervalContainer.getChildCount(); i++) {
            // The pointer view shares the container, so it is left out of the count.
            if (timeline.intervalContainer.getChildAt(i) != timeline.pointerView) count++;
        }
        return count;
    }

    /** What the microphone writes into the recorder's file while a part is recorded. */
    private static void record(ShadowMediaRecorder recorder, int bytes) throws Exception {
        // FileOutputStream truncates, so each call replaces the file's contents rather than adding
        // to them.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(new byte[bytes]);
        }
    }

    private static int audioParts() {
        int count = 0;
        for (String request : Host.server().log()) {
            // Only exact matches of this request line count as uploads.
            if (request.equals("POST /home/MPNDV/Video/audio")) count++;
        }
        return count;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View root, String text) {
        View found = Host.find(root, text);
        assertTrue(text, found != null);
        found.performClick();
        Host.idle();
    }


    /** The phone's media scanner: it takes the file in and answers with its address. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is reported done at once with a content URI built from the file name's
            // hash code.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.parse("content://media/external/images/media/" + new File(path).getName().hashCode()));
            }
        }
    }
}
