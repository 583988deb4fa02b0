/*
 * Shows one camera either as a live stream or as archived recordings chosen on a TimeLineView, and
 * can also record voice to the camera and save screenshots. Player events, the timeline and REST
 * results all push integer codes into the static commandSubject, and onPlayerStateChanged handles
 * them on the main thread to switch between loading, video and error views. Online,
 * startVideoStream asks the REST service for a stream URL that arrives in onNext. Offline, the
 * timeline hands archive URIs to playVideo. Voice is recorded in numbered parts, and each finished
 * part is read from disk and sent Base64-encoded to the camera.
 */
package ru.priridex.cesar.home.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcMicrophone;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.PermissionDialogUtil;
import ru.priridex.cesar.home.util.QualityUtil;
import ru.priridex.cesar.home.util.VlcParamsUtil;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Observes REST results that carry a stream URL, takes timeline callbacks, and listens to its own
 * MediaRecorder for max-duration and error events.
 */
public class ArchiveCameraActivity extends AppCompatActivity implements Observer<NewRequestResult<String>>,
    TimeLineView.OnArchiveVideoCallback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    /**
     * Matched in onActivityResult to tell the calendar's result apart from other results.
     */
    private static final int CALENDAR_REQUEST_CODE = 15;
    /**
     * Applied only in landscape by hideSystemUi; portrait keeps just LAYOUT_STABLE through
     * clearFullscreenFlags.
     */
    private static final int SYSTEM_UI_HIDE_FLAGS =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * These view fields stay null until ButterKnife.bind runs in onCreate, so no method that
     * touches them may run before that.
     */
    @BindView(R.id.app_bar_layout) public AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_title) public TextView toolbarTitle;
    @BindView(R.id.timeline) public TimeLineView timeLineView;
    @BindView(R.id.iv_live) public ImageView btnLive;
    @BindView(R.id.error_view) public ImageView ivError;
    @BindView(R.id.iv_online_state) public ImageView ivOnlineState;
    @BindView(R.id.video) public VlcVideoView videoView;
    @BindView(R.id.camera_title) public TextView cameraName;
    @BindView(R.id.screenshot) public ImageView btnScreenshot;
    @BindView(R.id.center_screenshot) public ImageView btnScreenshotCenter;
    @BindView(R.id.progress_bar) public View progressBar;
    @BindView(R.id.progress_frame) public View progressFrame;
    @BindView(R.id.tv_buffering) public TextView tvBuffering;
    @BindView(R.id.header) public View header;
    @BindView(R.id.footer) public View footer;
    @BindView(R.id.video_container) public View videoContainer;

    /**
     * Read from the intent in onCreate; every stream request, microphone upload and screenshot
     * name uses it.
     */
    public CameraItemResponse cameraItem;
    public CalendarDay selectedDay;

    /**
     * Holds the player-state subscription and each stream request; onDestroy unsubscribes it and
     * sets it to null.
     */
    public CompositeSubscription playerSubscriptions;
    public CompositeSubscription timelineSubscriptions;
    /**
     * Zero until first read; getCurrentQuality replaces any value other than 1 or 2 with the
     * stored preference.
     */
    public int quality;
    /**
     * Single-element flag that lets only one delayed retry be pending at a time; set on the main
     * thread, cleared in retryPlayback on the timer's thread.
     */
    public final boolean[] isReconnecting = {false};

    /**
     * Static, and replaced with a new subject on each onCreate; the codes posted are -1, -2, 3 and
     * 4, and the video view's listeners add 3 and -1.
     */
    public static Subject<Integer, Integer> commandSubject;
    public OnlineState onlineState = OnlineState.ONLINE;
    /**
     * Reset to 0 whenever the player starts opening and raised by each retry; retries stop once it
     * reaches 5.
     */
    public int reconnectCount = 0;

    /**
     * Changed only through setMicrophoneActive; true means a recorder part is running.
     */
    public boolean isRecording = false;
    /**
     * Set by onActivityResult so that the onStart that follows the calendar does not start the
     * live stream or playback over the newly selected day.
     */
    public boolean returnedFromCalendar = false;
    public static String pinNameExtraKey = "PinName";
    public File fileVoiceForSend;

    public MediaRecorder recorder = null;
    /**
     * Index of the next voice part; part 0 gets a 6000 ms limit and later parts 3500 ms.
     */
    public int audioPartNumber = 0;
    /**
     * True only while retryStartRecording is inside its nested start, which blocks a second nested
     * retry.
     */
    private boolean retryingStart = false;

    /**
     * Push mode: pushTime holds the event time as epoch milliseconds in text form, and both are
     * cleared once the push has been handled or abandoned.
     */
    public boolean isFromPush = false;
    public String pushTime;

    /**
     * Runs reconnect tasks on its own background thread; cancelled in onDestroy so no retry fires
     * after the activity is gone.
     */
    public Timer delayTimer = new Timer();

    public static Intent newIntent(Context context,
                                   CameraItemResponse cameraItem,
                                   CalendarDay selectedDay,
                                   String pinName) {
        // Extras are keyed by the full class names; the pin name becomes the toolbar title.
        Intent intent = new Intent(context, ArchiveCameraActivity.class);
        intent.putExtra(CameraItemResponse.class.getName(), cameraItem);
        intent.putExtra(CalendarDay.class.getName(), selectedDay);
        intent.putExtra(pinNameExtraKey, pinName);
        return intent;
    }

    public static Intent newPushIntent(Context context,
                                   CameraItemResponse cameraItem,
                                   CalendarDay selectedDay,
                                   String pinName,
                                   String timePoint) {
        // Same extras as newIntent plus the push flag and the event time, which onCreate parses
        // with Long.parseLong and so must be numeric milliseconds.
        Intent intent = new Intent(context, ArchiveCameraActivity.class);
        intent.putExtra(CameraItemResponse.class.getName(), cameraItem);
        intent.putExtra(CalendarDay.class.getName(), selectedDay);
        intent.putExtra(pinNameExtraKey, pinName);
        intent.putExtra("from_push", true);
        intent.putExtra("eventTime", timePoint);
        return intent;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Dexter.withActivity(this);
    }

    /**
     * The toolbar's back icon is routed to the normal back handling.
     */
    @OnClick(R.id.backIcon)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.calendar_button)
    public void onCalendarButtonClick() {
        // Opening the calendar abandons any pending push seek, so onTimelineReady will not try to
        // jump to the event.
        isFromPush = false;
        pushTime = "";
        trackAnalyticsEvent(R.string.analytics_action_name_video_camera_open_archive,
            R.string.analytics_category_name_video_camera_open_archive,
            R.string.analytics_label_name_video_camera_open_archive);

        Intent intent = CalendarActivity.createIntent(this, cameraItem);
        startActivityForResult(intent, CALENDAR_REQUEST_CODE);
    }

    @OnClick(R.id.iv_live)
    public void onClickOnlineStateButton() {
        // Does nothing when already online; otherwise it switches the UI, moves the timeline to
        // today if needed and restarts the live stream.
        isFromPush = false;
        pushTime = "";
        if (onlineState != OnlineState.ONLINE) {
            onlineState = OnlineState.ONLINE;
            updateOnlineStateUi(onlineState);

            // When today is already shown only the now pointer is resumed; any other day is first
            // replaced with today without the live marker.
            if (selectedDay.equals(CalendarDay.today())) {
                timeLineView.startNowPointerSync();
            } else {
                selectDay(CalendarDay.today(), false);
            }

            startVideoStream();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Fullscreen flags and constraints depend on orientation, so both are reapplied whenever
        // the configuration changes.
        super.onConfigurationChanged(newConfig);
        updateFullscreenFlags();
        updateLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are set before the content view so the first layout already uses the right system
        // bar state.
        updateFullscreenFlags();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The camera item must be present; the lines below dereference it directly.
        cameraItem = getIntent().getParcelableExtra(CameraItemResponse.class.getName());
        VlcParamsUtil.setupOnlineOptions();

        setContentView(R.layout.activity_archive_camera);

        ButterKnife.bind(this);

        videoView.setMicrophoneAvailable(cameraItem.getVoice());
        updateLayoutForOrientation();

        playerSubscriptions = new CompositeSubscription();
        timelineSubscriptions = new CompositeSubscription();
        timeLineView.setVideoView(this, cameraItem);

        // Created here, before onStart subscribes to it and before any listener or timer can post
        // a code.
        commandSubject = PublishSubject.create();

        cameraName.setText(cameraItem.getDisplayName());
        toolbarTitle.setText(getIntent().getStringExtra(pinNameExtraKey));

        toolbar.setElevation(0);
        appBarLayout.setElevation(0);
        videoContainer.setBackgroundColor(Color.BLACK);
        // Screenshots stay disabled until the player reports code 3.
        setScreenshotButtonsEnabled(false);

        isFromPush = getIntent().getBooleanExtra("from_push", false);
        if (isFromPush) {
            pushTime = getIntent().getStringExtra("eventTime");

            // The push extras are removed so later reads of this intent no longer see push data.
            getIntent().removeExtra("from_push");
            getIntent().removeExtra("eventTime");

            // A push event is treated as archived only when it is older than five minutes (5 × 60
            // × 1000 = 300000 ms). For example, an event 200 seconds ago goes to the live stream
            // and clears push state, while one 10 minutes ago opens its own day offline.
            long fiveMinAgo = new Date().getTime() - 1 * 5 * 60 * 1000;
            if(!TextUtils.isEmpty(pushTime)) {
                // Long.parseLong throws NumberFormatException if the extra is not plain digits.
                long pushTimeMillis = Long.parseLong(pushTime);
                if (pushTimeMillis < fiveMinAgo) {
                    selectDay(CalendarDay.from(new Date(pushTimeMillis)), false);
                    onlineState = OnlineState.OFFLINE;
                    updateOnlineStateUi(onlineState);
                } else {
                    onlineState = OnlineState.ONLINE;
                    updateOnlineStateUi(onlineState);
                    selectDay(CalendarDay.today(), false);
                    isFromPush = false;
                    pushTime = "";
                }
            } else {
                // A push without an event time is handled like a normal launch.
                initTimelineFromIntent();
            }

        } else {
            initTimelineFromIntent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so a queued retry cannot start a new request after
        // teardown.
        delayTimer.cancel();
        if (timeLineView != null) timeLineView.destroy();
        if (playerSubscriptions != null && !playerSubscriptions.isUnsubscribed()) {
            playerSubscriptions.unsubscribe();
            playerSubscriptions = null;
        }
        if (timelineSubscriptions != null && !timelineSubscriptions.isUnsubscribed()) {
            timelineSubscriptions.unsubscribe();
            timelineSubscriptions = null;
        }
        // Releasing listeners keeps the recorder from calling back into the destroyed activity.
        detachRecorderListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Surface and player listeners are set up again on every start, before any playback is
        // requested below.
        videoView.setSurfaceListener();
        subscribeToPlayerState();

        setupVideoListeners();

        // After the calendar returns, the day chosen there drives playback, so this start skips
        // both the stream and reattaching recorder listeners.
        if (returnedFromCalendar) {
            returnedFromCalendar = false;
            return;
        }

        if (onlineState == OnlineState.ONLINE) {
            startVideoStream();
        } else {
            // In push mode playback is not started here; onTimelineReady seeks to the event
            // instead.
            if (timeLineView != null && !isFromPush) {
                timeLineView.startPlayback();
            }
        }

        attachRecorderListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops on every stop; a voice part still recording is finished and uploaded.
        onStopped();
        if (isRecording) {
            stopVoiceAndUpload();
        }
    }

    @Override
    public void onNext(NewRequestResult<String> result) {
        // An empty URL is handled as an error, which posts -1 and so enters the reconnect path.
        if (TextUtils.isEmpty(result.getData())) {
            onError(new Throwable("Data is null"));
            return;
        }

        Uri uri = Uri.parse(result.getData());
        loadArchiveUri(uri);
        // Loading a live URL also restarts the timeline's now pointer.
        if (timeLineView != null) timeLineView.startNowPointerSync();
    }

    @Override
    public void onError(Throwable throwable) {
        // Posts -1; onPlayerStateChanged retries while online and under five attempts, and shows
        // the error view otherwise.
        commandSubject.onNext(-1);
        throwable.printStackTrace();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void playVideo(Uri uri) {
        // Archive URIs from the timeline are ignored while live, so the timeline cannot replace
        // the live stream.
        if (onlineState != OnlineState.OFFLINE) {
            return;
        }
        loadArchiveUri(uri);
    }

    @Override
    public void onVideoLinkReady() {
    }

    @Override
    public void onStopped() {
        videoView.stopPlayback();
    }

    @Override
    public void onNoRecords() {
    }

    @Override
    public void onTimelineError() {
    }

    @Override
    public void onNetworkError() {
        Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIntervalGap() {
        videoView.pausePlayback();
    }

    /**
     * The timeline is starting an archive clip: live playback stops, the loading view is shown
     * through code 4, and the screen switches to archive mode.
     */
    @Override
    public void onLoadingVideo() {
        onStopped();
        if (timeLineView != null) timeLineView.cancelTimer();
        commandSubject.onNext(4);
        if (onlineState != OnlineState.OFFLINE) {
            onlineState = OnlineState.OFFLINE;
            updateOnlineStateUi(onlineState);
        }
    }

    @Override
    public void onVideoLinkEmpty() {
        Toast.makeText(this, R.string.cannot_play_archive, Toast.LENGTH_SHORT).show();
        // Code -2 has no case in onPlayerStateChanged, so it only disables the screenshot buttons.
        commandSubject.onNext(-2);

        if (onlineState == OnlineState.OFFLINE) {
            showErrorState();
        }
    }

    @Override
    public void onSeekStarted() {
        trackAnalyticsEvent(R.string.analytics_action_name_video_camera_select_archive_timeline,
            R.string.analytics_category_name_video_camera_select_archive_timeline,
            R.string.analytics_label_name_video_camera_select_archive_timeline);
    }

    @Override
    public void seekTo(long newPosition) {
        // The timeline itself decides what to play from its position; newPosition is not used
        // here.
        timeLineView.startPlayback();
    }

    @Override
    public long getPlaybackPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onTimelineReady() {
        // In push mode the timeline seeks to the event; if the event is not in the loaded records,
        // a toast is shown and the screen falls back to today's live stream with push state
        // cleared.
        if (isFromPush && !TextUtils.isEmpty(pushTime)) {
            long pushTimeMillis = Long.parseLong(pushTime);
            boolean isContains = timeLineView.trySeekTo(pushTimeMillis);
            // The activity is detached from the timeline while the result is handled and is
            // attached again on the last line in every case.
            timeLineView.setVideoView(null, cameraItem);
            if (!isContains) {
                Toast.makeText(this, "Не удалось найти видео", Toast.LENGTH_LONG).show();
                onlineState = OnlineState.ONLINE;
                updateOnlineStateUi(onlineState);
                selectDay(CalendarDay.today(), false);
                startVideoStream();
                isFromPush = false;
                pushTime = "";
            }
        }

        timeLineView.setVideoView(this, cameraItem);
    }

    @Override
    public void onTimelineFailed() {
        Toast.makeText(this, R.string.no_access_to_archive, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALENDAR_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The day is read under the simple class name, unlike the full name newIntent uses, so
            // the calendar screen must return it under that key.
            CalendarDay day = data.getParcelableExtra(CalendarDay.class.getSimpleName());
            day.toString();
            returnedFromCalendar = true;
            selectDay(day, true);
            // Only the UI is switched to archive mode here; the onlineState field is left as it
            // is.
            updateOnlineStateUi(OnlineState.OFFLINE);
        }
    }

    @OnClick(R.id.btn_minus)
    public void onButtonMinusClicked() {
        // Zoom buttons step the timeline through its scale patterns.
        if (timeLineView != null) timeLineView.previousPattern();
    }

    @OnClick(R.id.btn_plus)
    public void onButtonPlusClicked() {
        if (timeLineView != null) timeLineView.nextPattern();
    }

    public final void selectDay(CalendarDay day, boolean needShowLive) {
        // The field and the timeline are kept in step; every day change passes through here.
        selectedDay = day;
        timeLineView.showDay(day, needShowLive);
    }

    public void initTimelineFromIntent() {
        selectedDay = getIntent().getParcelableExtra(CalendarDay.class.getName());
        if (selectedDay == null) {
            // fallback if for some reason CalendarDay was not passed in intent
            selectedDay = new CalendarDay(Calendar.getInstance());
        }
        timeLineView.showDay(selectedDay, false);
    }

    private void resetReconnectAttempts(VlcVideoView player) {
        // Called when the player starts opening, so each stream that gets that far gets five fresh
        // retries.
        reconnectCount = 0;
    }

    private void onQualityChanged(int quality) {
        this.quality = quality;
        // A new quality only takes effect through a new stream request.
        startVideoStream();
    }

    private void onPlaybackCompleted(VlcVideoView player) {
        // At the end of an archive clip the timeline is asked to check for the next one; a live
        // stream that ends is requested again.
        if (onlineState == OnlineState.OFFLINE) {
            if (timeLineView != null) timeLineView.postNextPointerCheck();
        } else {
            startVideoStream();
        }
    }

    private void onPlayerStateChanged(Integer state) {
        // Any code other than 3 disables screenshots first, so a frame can only be saved while
        // video is shown.
        if (state != 3) {
            setScreenshotButtonsEnabled(false);
        }
        switch (state) {
            case -1: {
                // Trace: with reconnectCount at 2, a -1 schedules retryPlayback after 5000 ms and
                // raises the count to 3. After the fifth retry the count is 5, and the next -1
                // shows the error view. A -1 that arrives while a retry is pending changes
                // nothing.
                if (onlineState == OnlineState.ONLINE && reconnectCount < 5) {
                    if (!isReconnecting[0]) {
                        isReconnecting[0] = true;

                        TimerTask task = new TimerTask() {
                            // Runs on delayTimer's thread, so retryPlayback and its stream request
                            // start off the main thread.
                            public void run() {
                                retryPlayback();
                            }
                        };
                        delayTimer.schedule(task, 5000);
                    }
                } else {
                    showErrorState();
                }
                break;
            }
            case 4: {
                showLoadingState();
                break;
            }
            case 0: {
                videoView.pausePlayback();
                break;
            }
            case 3: {
                videoView.resumePlayback();
                showVideoFrame();
                setScreenshotButtonsEnabled(true);
                break;
            }
        }
    }
    public final void setScreenshotButtonsEnabled(boolean enabled) {
        // Skips the update when both buttons already have the requested state.
        if(btnScreenshot.isEnabled() == enabled && btnScreenshotCenter.isEnabled() == enabled) {
            return;
        }

        btnScreenshot.setEnabled(enabled);
        btnScreenshotCenter.setEnabled(enabled);
    }
    public final void updateOnlineStateUi(OnlineState newState) {
        // Archive mode shows the live button and the toolbar screenshot button and hides the
        // center one; live mode does the reverse. The quality and microphone controls are only
        // toggled when the video view reports the opposite state.
        switch (newState) {
            case OFFLINE:
                ivOnlineState.setImageResource(R.drawable.ic_archive);
                if (videoView.isInteractive()) {
                    videoView.setQualityVisibility(false);
                }
                if (videoView.isControlsVisible()) {
                    videoView.setMicrophoneVisibility(false);
                }
                btnLive.setVisibility(View.VISIBLE);
                btnScreenshot.setVisibility(View.VISIBLE);
                btnScreenshotCenter.setVisibility(View.GONE);
                break;
            case ONLINE:
                ivOnlineState.setImageResource(R.drawable.ic_live);
                if (!videoView.isInteractive()) {
                    videoView.setQualityVisibility(true);
                }
                if(!videoView.isControlsVisible()) {
                    videoView.setMicrophoneVisibility(true);
                }
                btnLive.setVisibility(View.GONE);
                btnScreenshot.setVisibility(View.GONE);
                btnScreenshotCenter.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void setupVideoListeners() {
        // Player events are turned into subject codes: errors post -1 and a prepared player posts
        // 3, so all view changes go through onPlayerStateChanged.
        videoView.setOnOpeningListener(this::resetReconnectAttempts);
        videoView.setOnErrorListener(v -> commandSubject.onNext(-1));
        videoView.setOnPreparedListener(v -> commandSubject.onNext(3));
        videoView.setOnQualityChangeListener(this::onQualityChanged);
        videoView.setOnCompletionListener(this::onPlaybackCompleted);
        videoView.setOnMicrophoneEventListener(new VlcMicrophone() {
            @Override
            public void startRecording() {
                // Starting asks for permissions first; the recording itself starts in the
                // permission callback.
                requestVoicePermissions();
            }

            @Override
            public void stopRecording() {
                // With no recorder there is nothing to stop or upload.
                if (recorder == null) {
                    return;
                }
                // The next session starts again at part 0 and its longer limit.
                audioPartNumber = 0;
                releaseRecorderLater();
                // Posted after the release, so the file is read once the recorder has finished it.
                new Handler().postDelayed(() -> uploadRecordedAudio(), 300);
            }
        });
    }

    public final int getCurrentQuality() {
        // Archive playback always uses quality 2. Live playback keeps 1 or 2 and loads any other
        // value from QualityUtil, caching it; for example, the initial 0 is replaced with the
        // stored preference.
        if (onlineState == OnlineState.OFFLINE) {
            return 2;
        }
        if (this.quality != 1
            && this.quality != 2) {
            this.quality = QualityUtil.getQuality(this);
        }
        return this.quality;
    }

    public final void subscribeToPlayerState() {
        // observeOn puts every handler call on the main thread, whichever thread posted the code;
        // the timer's retry, for example, posts from a background thread.
        Subscription playerSub = commandSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(this::onPlayerStateChanged);
        // Each onStart adds another subscription to this composite.
        playerSubscriptions.add(playerSub);
    }

    public final void loadArchiveUri(Uri uri) {
        // The quality is set before the URI, then playback resumes.
        videoView.setQuality(getCurrentQuality());
        videoView.setVideoUri(uri);
        videoView.resumePlayback();
    }

    public final void trackAnalyticsEvent(int actionNameStringRes, int categoryNameStringRes, int labelNameStringRes) {
        FirebaseTrackerModel event = new FirebaseTrackerModel(
            getString(actionNameStringRes),
            getString(categoryNameStringRes),
            getString(labelNameStringRes)
        );
        // Labels and the screen name are all string resources, so events are sent in the current
        // locale's text.
        Injectors.getInjector(this).getFirebaseTracker().trackEvent(getString(R.string.analytics_screen_name_video_camera), event);
    }

    @Override
    public void onPlaybackPaused() {
        videoView.resetControls();
    }

    public final void updateFullscreenFlags() {
        // Landscape hides the system bars; any other orientation restores them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            hideSystemUi();
        } else {
            clearFullscreenFlags();
        }
    }

    public final void updateLayoutForOrientation() {
        // Portrait shows the header and footer and lets the video wrap its content with a free
        // bottom edge. Other orientations hide them and pin the container's bottom to the parent
        // with height 0, a match-constraint height that fills the screen. The parent must be a
        // ConstraintLayout or the cast throws.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        header.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        footer.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

        ConstraintLayout constraintLayout = (ConstraintLayout) videoContainer.getParent();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        if (isPortrait) {
            constraintSet.clear(videoContainer.getId(), ConstraintSet.BOTTOM);
            constraintSet.constrainHeight(videoContainer.getId(), ConstraintSet.WRAP_CONTENT);
        } else {
            constraintSet.connect(videoContainer.getId(), ConstraintSet.BOTTOM,
                constraintLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.constrainHeight(videoContainer.getId(), 0);
        }
        constraintSet.applyTo(constraintLayout);
    }

    public final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE_FLAGS);
    }

    public final void clearFullscreenFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public final void retryPlayback() {
        // The count rises before the request, and clearing the flag allows the next failure to
        // schedule another retry.
        reconnectCount++;
        isReconnecting[0] = false;

        startVideoStream();
    }

    public final void startVideoStream() {
        // Code 4 shows the loading view before the request. The URL comes back through onNext or
        // onError on the main thread, and the subscription is kept so onDestroy can cancel it.
        commandSubject.onNext(4);
        Subscription videoSubscription = Injectors.getInjector(this).getRestService()
            .getVideoFromCamera(ArgsWorker.getRawPin(), cameraItem.getCameraId(), "flv", getCurrentQuality())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this);
        playerSubscriptions.add(videoSubscription);
    }

    public final void showLoadingState() {
        // Each view is null-checked, so this can run even if a binding is missing.
        if (progressFrame != null) {
            progressFrame.setBackgroundColor(Color.BLACK);
            progressFrame.setVisibility(View.VISIBLE);
        }
        if (tvBuffering != null) {
            tvBuffering.setVisibility(View.VISIBLE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (ivError != null) {
            ivError.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every overlay and shows the player; reached on code 3.
     */
    public final void showVideoFrame() {
        if (progressFrame != null) {
            progressFrame.setVisibility(View.GONE);
        }
        if (tvBuffering != null) {
            tvBuffering.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (ivError != null) {
            ivError.setVisibility(View.GONE);
        }
    }

    /**
     * Grey background with the error icon and no player; reached when retries run out or an
     * archive link is empty.
     */
    public final void showErrorState() {
        if (progressFrame != null) {
            progressFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.mdtp_light_gray));
            progressFrame.setVisibility(View.VISIBLE);
        }
        if (tvBuffering != null) {
            tvBuffering.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (ivError != null) {
            ivError.setVisibility(View.VISIBLE);
        }
    }

    public enum OnlineState {
        ONLINE,
        OFFLINE
    }

    // перехват звука начнется
    public void requestVoicePermissions() {
        // Both storage and microphone permissions must be granted; a granted request calls
        // startVoiceRecording, which starts a part or stops an active one.
        MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    startVoiceRecording();
                } else {
                    PermissionDialogUtil.showPermissionRationale(ArchiveCameraActivity.this);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // The request continues without a custom explanation; a denial is handled in
                // onPermissionsChecked.
                permissionToken.continuePermissionRequest();
            }
        };

        Dexter.withActivity(ArchiveCameraActivity.this)
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
            .withListener(permissionListener)
            .check();
    }

    public final void createAudioFile(int numberOfPart) {
        // The file is named after the current time as day.month.year_hour:minute:second, then
        // ".part" and the part number, under the app's files directory in Audio; part 2, for
        // example, ends in ".part2".
        String filePath = String.format("%s/Audio/dd.MM.yyyy_HH:mm:ss.part", getApplicationContext().getFilesDir().getPath());
        Calendar c = Calendar.getInstance();
        filePath = filePath.replace("dd.MM.yyyy_HH:mm:ss", new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss").format(c.getTime()));
        // Добавляем в конце файла номер части.
        filePath += numberOfPart;

        fileVoiceForSend = new File(filePath);
        // The folder is created before createNewFile, which would fail without it.
        File folder = new File(getApplicationContext().getFilesDir().getPath() +"/Audio/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            fileVoiceForSend.createNewFile();
        } catch (IOException e) {
        }
    }

    public final void prepareAndStartRecorder() {
        try {

            // prepare must come after the configuration in configureRecorder and before start,
            // which is the order MediaRecorder requires.
            recorder.prepare();
            recorder.start();
            setMicrophoneActive(true);

        } catch (IllegalStateException e) {
            // After an IllegalStateException or IOException the recorder is stopped and reset so
            // configureRecorder can set it up again for the retry.
            stopRecorderSilently();
            setMicrophoneActive(false);
            retryStartRecording();
        } catch (IOException e) {
            stopRecorderSilently();
            setMicrophoneActive(false);
            retryStartRecording();
        } catch (RuntimeException e) {
            // Other runtime failures release the recorder after the usual delay before the retry.
            releaseRecorderLater();
            setMicrophoneActive(false);
            retryStartRecording();
        }
    }

    /**
     * A start that fails is tried once more. When the retry fails too, the microphone stays off.
     */
    private void retryStartRecording() {
        // A failure inside the nested start returns here at once, so there is at most one extra
        // attempt for each outer start.
        if (retryingStart) {
            return;
        }
        retryingStart = true;
        startRecording(audioPartNumber);
        retryingStart = false;
    }

    public final void startRecording(int part) {
        // The recorder is configured with a new output file before it is prepared and started.
        configureRecorder(part);
        prepareAndStartRecorder();
    }

    public final void stopVoiceAndUpload() {
        // Clears isRecording at once and releases the recorder 300 ms later.
        releaseRecorderLater();
        // Posted after the release, so the file is read once the recorder has finished it.
        new Handler().postDelayed(this::uploadRecordedAudio, 300);
    }


    public final void stopRecorderSilently() {
        // Errors are swallowed because stop throws if the recorder never started; the object is
        // kept so configureRecorder can reuse it.
        try{
            recorder.stop();
            recorder.reset();
        } catch (Exception ee) {
        }
    }

    public final void startVoiceRecording() {
        // Acts as a toggle. The post-increment passes the current part number, so the first press
        // records part 0 with the 6000 ms limit and leaves audioPartNumber at 1.
        if(!isRecording) {
            startRecording(audioPartNumber++);
            trackAnalyticsEvent(R.string.analytics_action_name_video_camera_start_voice,
                R.string.analytics_category_name_video_camera_start_voice,
                R.string.analytics_label_name_video_camera_start_voice);
        } else {
            stopVoiceAndUpload();
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
        // When a part hits its limit it is stopped and uploaded before startRecording replaces
        // fileVoiceForSend, so the upload reads the finished part. The next part then starts with
        // the 3500 ms limit, giving 6000, 3500, 3500 ms and so on.
        if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            getLocalClassName();
            stopRecorderSilently();
            setMicrophoneActive(false);
            uploadRecordedAudio();
            startRecording(audioPartNumber++);
        }
    }

    public final void configureRecorder(int part) {

        // A new file is created for every part, so each upload sends only one part.
        createAudioFile(part);

        // An existing recorder is reused; one is only created after releaseRecorder has cleared
        // the field.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        // Source, format, encoder, bit rate, duration and output follow the order MediaRecorder
        // requires before prepare. AAC in an ADTS stream is used at 22000 bits per second.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(22000);

        // Part 0 may last 6000 ms and every later part 3500 ms; reaching the limit fires onInfo.
        int maxDuration = part == 0 ? 6000 : 3500;
        recorder.setMaxDuration(maxDuration);

        recorder.setOutputFile(fileVoiceForSend.getPath());
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
    }

    public final void releaseRecorderLater() {

        // The recording flag is cleared at once even when there is no recorder.
        setMicrophoneActive(false);
        if (recorder == null) {
            return;
        }

        Handler handler = new Handler();
        // Release is deferred by 300 ms; uploads that follow are posted with the same delay after
        // this call.
        handler.postDelayed(this::releaseRecorder, 300);
    }

    private void releaseRecorder() {
        try{
            // The recorder is set to null only when stop, reset and release all succeed; on an
            // exception the remaining steps are skipped and the field keeps its recorder.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            // if this called before MediaRecorder initialized
        }
    }

    public final void uploadRecordedAudio() {
        if (fileVoiceForSend == null) {
            return;
        }

        // The whole file is read into one array sized by its length. A 6000 ms part at 22000 bit/s
        // is about 16500 bytes, which becomes about 22000 Base64 characters, with line breaks
        // added by Base64.DEFAULT.
        int length = (int) fileVoiceForSend.length();
        byte[] bytes = new byte[length];

        try {
            BufferedInputStream buf;
            buf = new BufferedInputStream(new FileInputStream(fileVoiceForSend));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The upload runs on the io scheduler; its result and errors are not acted on.
        Injectors.getInjector(this).getRestService()
            .sendMicrophoneData(ArgsWorker.getRawPin(), cameraItem.getCameraId(), Base64.encodeToString(bytes, Base64.DEFAULT))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                camera -> camera.isSuccess(),
                t -> {
                }
            );
    }

    public final void setMicrophoneActive(Boolean active) {
        // The only place that changes isRecording.
        isRecording = active;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i1) {
        // Any recorder error ends recording through the same delayed release path.
        releaseRecorderLater();
    }

    public final void detachRecorderListeners() {
        // Called from onDestroy so the recorder no longer calls back into the activity.
        if (recorder != null) {
            recorder.setOnInfoListener(null);
            recorder.setOnErrorListener(null);
        }
    }

    public final void attachRecorderListeners() {
        // Called from onStart to reconnect a recorder kept across a stop.
        if (recorder != null) {
            recorder.setOnErrorListener(this);
            recorder.setOnInfoListener(this);
        }
    }

    // SCREENSHOT
    @OnClick(R.id.screenshot)
    public void takeScreenshot() {
        // The name is the camera's display name plus epoch milliseconds with a .PNG extension, in
        // a CesarHome folder on external storage that is created before the permission check.
        Date now = new Date();

        String fileName = cameraItem.getDisplayName() + " " + now.getTime() + ".PNG";

        File mediaFile = new File(Environment.getExternalStorageDirectory() + "/CesarHome/");
        mediaFile.mkdirs();
        File file = new File(mediaFile, fileName);

        // Saving only runs after the storage permission is granted; a denial shows the rationale
        // dialog.
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse per) {
                boolean isCurrentFrameNull = true;
                if(videoView != null) {
                    Bitmap bitmap = videoView.getCurrentFrame();
                    // The flag is cleared as soon as the video view exists; if the frame is null,
                    // nothing is written and the scan result decides the toast.
                    isCurrentFrameNull = false;

                    if (bitmap != null) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            isCurrentFrameNull = true;
                        }
                    }
                }
                // Lambdas can only capture effectively final locals, hence this copy of the flag.
                boolean isCurrentFrameNull1 = isCurrentFrameNull;
                // The scanner callback runs off the main thread, so each toast is posted with
                // runOnUiThread; a null URI or a failed write shows the error text.
                MediaScannerConnection.scanFile(ArchiveCameraActivity.this, new String[]{file.toString()}, null,
                    (path, uri) -> {
                        if (isCurrentFrameNull1 || uri == null) {
                            runOnUiThread(() ->
                                Toast.makeText(ArchiveCameraActivity.this, getString(R.string.screen_error), Toast.LENGTH_SHORT).show());
                        } else {
                            runOnUiThread(() ->
                                Toast.makeText(ArchiveCameraActivity.this, R.string.screenshot_saved, Toast.LENGTH_SHORT).show());
                        }
                    });
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse per) {
                PermissionDialogUtil.showPermissionRationale(ArchiveCameraActivity.this);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest p, PermissionToken token) {
                token.continuePermissionRequest();
            }
        };

        Dexter.withActivity(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(listener)
            .check();
    }

    @OnClick(R.id.center_screenshot)
    public void takeScreenshotCenterButton() {
        // The center button, shown in live mode, saves a screenshot the same way as the toolbar
        // button.
        takeScreenshot();
    }
}
