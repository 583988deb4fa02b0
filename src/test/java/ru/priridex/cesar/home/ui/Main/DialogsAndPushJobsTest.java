package ru.priridex.cesar.home.ui.Main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.realm.Realm;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.UpdaterWhatsNewModelRealm;
import ru.priridex.cesar.home.firebase.MyFirebaseMessagingService;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.util.SharedPrefsWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the rate-app, what's-new and notice dialogs, push messages, the car app. */
public class DialogsAndPushJobsTest extends AppTest {

    /**
     * findViewById returns null when no view has this id, so the call then fails with a
     * NullPointerException rather than returning an empty text.
     */
    static String text(MainTabScreen main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The first login opens the what's-new pages. Going through both of them records the release
     * in Realm as shown, so a second login neither requests the release items nor opens the pages.
     */
    @Test
    public void whatsNewShowsOncePerVersion() {
        MainTabScreen main = logIn();
        // Picasso hands the decoded picture over after a short delay of its own: the clock goes on.
        Host.waitFor("what's new page", () -> {
            // Each poll moves the main looper's clock on by 100 ms, so a delayed post falls due
            // within a few polls; waitFor itself only idles what is already due.
            Host.advance(100);
            return main.findViewById(R.id.newsImage) != null && ((ImageView) main.findViewById(R.id.newsImage)).getDrawable() != null;
        });
        assertEquals("Управление выходами «Умного дома» прямо из приложения", text(main, R.id.newsDescription));
        // On the first page there is no earlier page, so back is disabled.
        assertFalse(main.findViewById(R.id.btn_back).isEnabled());
        // The notice dialog was for the spring of 2020 only: it is not shown any more.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CORONA"));

        // One click reaches the second and last page, whose next button then reads done; the
        // second click closes the pages.
        main.findViewById(R.id.btn_next).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.done), text(main, R.id.btn_next));
        main.findViewById(R.id.btn_next).performClick();
        Host.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WHATS_NEW"));
        // Only one release record is expected here, so findFirst reads the one the closing click
        // stored.
        UpdaterWhatsNewModelRealm shown = Realm.getDefaultInstance().where(UpdaterWhatsNewModelRealm.class).findFirst();
        assertEquals("2.7.0", shown.getReleaseVersion());
        assertTrue(shown.isShow());

        // The next start of the main screen asks for nothing and shows nothing.
        int before = Host.server().log().size();
        MainTabScreen again = logIn();
        // Only requests logged after before count. Waiting for GetPromisedState gives the second
        // start time to send its requests before the absence of GetReleaseItems is checked.
        Host.waitFor("promised state", () -> Host.server().log().subList(before, Host.server().log().size())
                .contains("GET /home/v2/Main/GetPromisedState"));
        assertFalse(Host.server().log().subList(before, Host.server().log().size()).contains("GET /home/MPNDV/Main/GetReleaseItems"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("WHATS_NEW"));
    }

    /** From the start: disarms all areas of the first object and waits until the panel reports it. */
    static void disarmAll(MainTabScreen main) {
        // The toast count taken beforehand makes only a new toast count as done: a success toast
        // left over from an earlier disarm, with the same text, would otherwise end the wait at
        // once.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.disarm_all_button).performClick();
        String done = main.getString(R.string.state_changed_success_disarmed);
        Host.waitFor("disarmed", () -> ShadowToast.shownToastCount() > toasts && done.equals(ShadowToast.getTextOfLatestToast().toString()));
    }

    static DialogFragment rateDialog(MainTabScreen main) {
        // Null when no dialog has the tag; the tests read null as "not asked".
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RATEAPP");
    }

    @Test
    public void rateFiveStarsOpensStorePage() {
        MainTabScreen main = logInPastWhatsNew();
        // In these tests the disarm is what brings up the rate dialog, so requireView below finds
        // it shown.
        disarmAll(main);
        DialogFragment rate = rateDialog(main);
        rate.requireView().findViewById(R.id.rate_star_5).performClick();
        rate.requireView().findViewById(R.id.btn_send_action).performClick();
        Host.idle();

        // Five stars and send lead to a store VIEW intent. getNextStartedActivity removes that
        // intent from the queue, so later reads see only newer starts.
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.priridex.cesar.home", store.getDataString());
        assertNull(rateDialog(main));
        // Rated: not asked again.
        disarmAll(main);
        assertNull(rateDialog(main));
    }

    @Test
    public void rateFewStarsSendsFeedback() {
        MainTabScreen main = logInPastWhatsNew();
        disarmAll(main);
        DialogFragment rate = rateDialog(main);
        // With two stars, send does not go to the store: the dialog switches to a message box, and
        // its button reads send.
        rate.requireView().findViewById(R.id.rate_star_2).performClick();
        rate.requireView().findViewById(R.id.btn_send_action).performClick();
        Host.idle();
        assertTrue(rate.requireView().findViewById(R.id.feedbackUserMessage).isShown());
        assertEquals(main.getString(R.string.send), ((TextView) rate.requireView().findViewById(R.id.btn_send_action)).getText().toString());

        // A blank message sends nothing.
        ((EditText) rate.requireView().findViewById(R.id.feedbackUserMessage)).setText("   ");
        // A message of spaces only is not sent: the server stores no feedback and the dialog stays
        // open.
        rate.requireView().findViewById(R.id.btn_send_action).performClick();
        Host.idle();
        assertTrue(Host.server().state().feedback.isEmpty());
        assertNotNull(rateDialog(main));

        ((EditText) rate.requireView().findViewById(R.id.feedbackUserMessage)).setText("Долго снимается с охраны");
        rate.requireView().findViewById(R.id.btn_send_action).performClick();
        // The dialog closes once the feedback is sent. The first stored entry holds the star
        // count, then the prefix, then the typed text, together with the login and the pin 60992.
        Host.waitFor("feedback sent", () -> rateDialog(main) == null);
        Map<String, String> sent = Host.server().state().feedback.get(0);
        assertTrue(sent.get("comment"), sent.get("comment").startsWith("2 - Оценка, Коммент: Долго снимается с охраны"));
        assertEquals(LOGIN, sent.get("login"));
        assertEquals("60992", sent.get("pin"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().equals(main.getString(R.string.rate_app_user_feedback_sended)));
    }

    @Test
    public void rateLaterAndNeverAreKept() {
        MainTabScreen main = logInPastWhatsNew();
        disarmAll(main);
        // Later closes the dialog, and the disarm right after it does not bring the dialog back.
        rateDialog(main).requireView().findViewById(R.id.btn_feedback_later).performClick();
        Host.idle();
        assertNull(rateDialog(main));
        disarmAll(main);
        assertNull(rateDialog(main));

        // Eight days later it asks again; "never" is kept.
        SharedPrefsWorker prefs = new SharedPrefsWorker(main);
        // 9 × 86,400,000 ms = 777,600,000 ms puts the stored disarm time nine days back, past the
        // eight days. The next disarm asks again, and after never the same back-dating no longer
        // brings it back.
        prefs.setRateDialogLastDisarmTime(System.currentTimeMillis() - 9 * 86400000L);
        disarmAll(main);
        rateDialog(main).requireView().findViewById(R.id.btn_feedback_never_show).performClick();
        Host.idle();
        assertNull(rateDialog(main));
        prefs.setRateDialogLastDisarmTime(System.currentTimeMillis() - 9 * 86400000L);
        disarmAll(main);
        assertNull(rateDialog(main));
    }

    /** What the phone does with a push: the messaging client starts the app's service with the message's data. */
    static void deliverPush(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments go in key, value pairs: ("pin", "60992", "title", "Квартира") gives the extras
        // pin=60992 and title=Квартира. An odd count fails with ArrayIndexOutOfBoundsException at
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * Every notification posted during the test so far, not only the latest.
     */
    static List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushOpensControlOfItsObject() {
        logInPastWhatsNew();
        // The test expects these two pins to post no notification at all.
        deliverPush("pin", "99999", "title", "Чужой объект", "message", "Тревога");
        deliverPush("pin", "099", "title", "Чужой объект", "message", "Тревога");
        assertTrue(notifications().isEmpty());
        // Marks the log before the new token, so the check at the end sees only requests sent
        // after it.
        int requests = Host.server().log().size();
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);

        deliverPush("pin", "60992", "title", "Квартира", "message", "Постановка на охрану", "isalarm", "0",
                "eventTime", "1700000000");
        deliverPush("pin", "61510", "title", "Дача", "message", "Снятие с охраны", "isalarm", "0",
                "eventTime", "1700000000");
        // Notifications are picked by title, not by their order in the list. The earlier one keeps
        // its own pin, 60992, in its tap intent, so each notification carries its own object.
        Notification shown = notifications().stream()
                .filter(n -> "Дача".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Дача", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Снятие с охраны", shown.extras.getString(Notification.EXTRA_TEXT));
        Notification older = notifications().stream()
                .filter(n -> "Квартира".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("60992", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("pin"));

        // Starting the saved tap intent opens the main screen on the control pager titled Дача.
        // Pin 61510 and tab 0 are saved as selected.
        MainTabScreen opened = (MainTabScreen) Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        Host.waitFor("control of Дача", () -> opened.findViewById(R.id.control_view_pager) != null
                && "Дача".equals(text(opened, R.id.toolbar_title)));
        assertEquals("61510", new SharedPrefsWorker(opened).getSelectedPin());
        assertEquals(0, new SharedPrefsWorker(opened).getSelectedTab());
        // A new token changes nothing: the server hears of it at the next login.
        assertFalse(Host.server().log().subList(requests, Host.server().log().size()).contains("POST /home/MPNDV/Account/LoginSSO"));
    }

    @Test
    public void cameraPushOpensItsObject() {
        logInPastWhatsNew();
        // A push with eventType 2 and a camera id keeps eventType in its tap intent. Starting that
        // intent leads to a request for the camera list.
        deliverPush("pin", "60992", "title", "Квартира", "message", "Движение в прихожей", "eventType", "2",
                "cameraId", "cam-60992-1", "eventTime", "1700000000");
        Notification shown = notifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("2", tap.getStringExtra("eventType"));
        Host.start(tap);
        Host.waitFor("camera list", () -> Host.server().log().contains("GET /home/MPNDV/Video/getCameraListWithScreenshot"));
    }

    @Test
    public void sectionPushWithoutEventTimeIsShown() {
        logInPastWhatsNew();
        // A push with eventType 1, a section and a block but no eventTime still posts a
        // notification whose tap intent keeps eventType.
        deliverPush("pin", "60992", "title", "Квартира", "message", "Тревога", "eventType", "1", "section", "1", "blockNo", "1");
        assertEquals("1", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("eventType"));
    }

    @Test
    public void carAppFromDrawer() {
        MainTabScreen main = logInPastWhatsNew();
        // Without the car app installed, the drawer item opens its store page.
        main.findViewById(R.id.carHomeItem).performClick();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("market://details?id=ru.priridex.cesarcar", store.getDataString());

        // Installed: its own start screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ru.priridex.cesarcar");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "ru.priridex.cesarcar";
        info.activityInfo.name = "ru.priridex.cesarcar.Start";
        // Registers a launcher activity for the car app's package, so the package manager answers
        // the launcher query. The same click then starts that activity instead of the store.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, info);
        main.findViewById(R.id.carHomeItem).performClick();
        Intent car = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("ru.priridex.cesarcar.Start", car.getComponent().getClassName());
    }
}
