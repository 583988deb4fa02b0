/*
 * Shows one day of a camera's archive recordings as intervals on a horizontally scrolling
 * timeline, lets the user tap to pick a recording, and keeps a pointer in step with the host
 * player. loadDayTimeline fetches and sorts the day's items, setTimeRange draws them through the
 * current TimelinePattern, and a tap or seek sets videoPointer and calls requestVideoLink. A
 * non-empty link goes to callback.playVideo, and a 500 ms timer then moves the pointer from the
 * player position. setVideoView must run before loadDayTimeline, because cameraItem is
 * dereferenced there, and videoLinkLoader must exist before requestVideoLink. nextPattern and
 * previousPattern switch patterns while keeping the time at the screen centre.
 */
package ru.priridex.cesar.home.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.VideoPointer;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.model.response.video.TimeLineItemResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline1;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline15;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline2d5;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline45;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline5;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline5S;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.Timeline7d5;
import ru.priridex.cesar.home.ui.camera.timeline_patterns.TimelinePattern;
import ru.priridex.cesar.home.ui.widgets.HorizontalScrollViewWithListener;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.DateUtil;
import ru.priridex.cesar.home.util.VideoLinkLoader;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeLineView extends FrameLayout {
    /**
     * Every timeline load, command subscription and video-link request is added here, so release()
     * can unsubscribe all of them at once.
     */
    public final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Replaced on each loadDayTimeline; the previous subscription is unsubscribed first so only
     * one listener on the command subject stays active from this path.
     */
    private Subscription commandSubscription;
    /**
     * Only one link request is kept in flight: a new request unsubscribes the previous one, so a
     * late answer for an older recording cannot start playback.
     */
    private Subscription videoLinkSubscription;

    public interface OnArchiveVideoCallback {
        void playVideo(Uri videoUri);

        /**
         * Expected in milliseconds: syncPointerWithPlayer divides the value by 1000 to get
         * seconds.
         */
        long getPlaybackPosition();

        void seekTo(long timeInSeconds);

        void onLoadingVideo();

        void onVideoLinkReady();

        void onVideoLinkEmpty();

        void onPlaybackPaused();

        void onStopped();

        void onIntervalGap();

        void onNoRecords();

        void onTimelineError();

        void onTimelineReady();

        void onSeekStarted();

        void onTimelineFailed();

        void onNetworkError();
    }

    /**
     * Created when a load returns at least one item, or whenever the activity's command subject
     * emits; requestVideoLink calls it without a null check.
     */
    public VideoLinkLoader videoLinkLoader;
    /**
     * Holds at most one repeating task: scheduleRepeating cancels the old timer before it creates
     * a new one, and cancelTimer nulls it.
     */
    public Timer scrollTimer;
    /**
     * Index of the pattern whose configuration getCenteralPosition uses to turn the current scroll
     * offset into seconds; it is set to the outgoing index before a switch.
     */
    public int previousPosition = 0;
    /**
     * Position in patterns, kept between 0 and patterns.size() - 1 by nextPattern and
     * previousPattern.
     */
    public int patternIndex = 0;
    public List<TimelinePattern> patterns;
    public View pointerView;
    public VideoPointer videoPointer;
    /**
     * Multiplier passed to the link request and applied to the player position when the pointer is
     * moved, so one second of video at speed 4 moves the pointer 4 seconds.
     */
    public int speed = 1;
    public OnArchiveVideoCallback callback;
    /**
     * Summed over MOVE events and compared with tapSlop, which is in touch pixels, to tell a tap
     * from a drag.
     */
    public int moveDistance = 0;
    public float touchDownX = 0;
    public final long tapSlop = 18L;
    public Uri videoUri;
    public CalendarDay calendarDay = null;
    public CameraItemResponse cameraItem;
    /**
     * Stays null until setTimeRange receives a non-null list; findPointerAt and trySeekTo treat
     * null or empty as having no recordings.
     */
    public List<TimeLineItemResponse> timeLineItems = null;

    @BindView(R.id.recycler_container)
    public RecyclerView container;

    @BindView(R.id.recycler_time_container)
    public RecyclerView recyclerTimeContainer;

    @BindView(R.id.time_container)
    public LinearLayout timeContainer;

    @BindView(R.id.scroll)
    public HorizontalScrollViewWithListener scrollView;

    @BindView(R.id.current_day)
    public TextView currentDay;

    @BindView(R.id.intervalContainer)
    public ViewGroup intervalContainer;

    @BindView(R.id.loading)
    public TextView loading;

    /**
     * Each constructor delegates to initViews, so views, patterns and touch handling are ready
     * before any public method is called.
     */
    public TimeLineView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TimeLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TimeLineView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Turning off child clipping lets the pointer and interval markers draw outside their
        // parents' bounds.
        setClipChildren(false);
        // Patterns are tried in list order: nextPattern moves toward the end of this list and
        // previousPattern toward the start.
        patterns = Arrays.asList(new Timeline45(context),
                new Timeline15(context),
                new Timeline7d5(context),
                new Timeline5(context),
                new Timeline2d5(context),
                new Timeline1(context),
                new Timeline5S(context));

        // Inflated without attaching, so ButterKnife can bind the fields against this view before
        // it is added at the end of initViews.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline, this, false);
        ((ViewGroup)view).setClipChildren(false);
        ButterKnife.bind(this, view);
        // Touches on the scroll view and on the time-label list are forwarded to container and
        // consumed, so a gesture anywhere drives the same scrolling and tap detection.
        scrollView.setOnTouchListener(this::onScrollViewTouch);
        recyclerTimeContainer.setOnTouchListener(this::onRecyclerTouch);
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveDistance = 0;
                    touchDownX = event.getX(0);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each MOVE adds the whole distance from the down point, not the step since
                    // the last event. With a down at x=100, moves to 105 and 110 give 5 and then
                    // 15, which still counts as a tap; another event at 110 gives 25, above the
                    // slop of 18.
                    moveDistance = (int) (moveDistance + Math.abs(touchDownX - event.getX(0)));
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (moveDistance < tapSlop) {
                        // The touch x plus the current horizontal scroll is the tap's pixel
                        // position on the full day; the active pattern converts it to seconds into
                        // the day.
                        VideoPointer pointer = findPointerAt(patterns.get(patternIndex).toSeconds(scrollView.getScrollX() + event.getX()));
                        // If the tapped time lies inside the recording already loaded, only a seek
                        // in the current video is needed. Otherwise the pointer snaps to the start
                        // of the tapped or nearest recording and a new link is requested.
                        if (videoPointer != null && videoPointer.getTimePoint() != null &&
                                videoPointer.getTimePoint().isInterval(pointer.getPointer(), pointer.getCalendarDay())) {
                            videoPointer = pointer;
                            if (callback != null) {
                                callback.onSeekStarted();
                                callback.seekTo(videoPointer.getSeekPosition());
                            }
                        } else if (pointer.getTimePoint() != null) {
                            pointer.setPointer(pointer.getTimePoint().getStartDateInSeconds());
                            videoPointer = pointer;
                            requestVideoLink();
                            if (callback != null) {
                                callback.onSeekStarted();
                            }
                            // The sync timer is stopped and the pointer is moved once right away;
                            // periodic sync starts again from startPlayback when the new link
                            // arrives.
                            cancelTimer();
                            syncPointerWithPlayer();
                        }
                    }
                }

                // Returning false leaves the event to RecyclerView, so drags still scroll the
                // list.
                return false;
            }
        });
        addView(view);
        applyPattern();
    }

    private boolean onScrollViewTouch(View v, MotionEvent event) {
        container.onTouchEvent(event);
        return true;
    }

    private boolean onRecyclerTouch(View v, MotionEvent event) {
        container.onTouchEvent(event);
        return true;
    }

    /**
     * Playback continues into the next recording only when it starts on the exact second the
     * current one ends. For example, start 3600 with length 600 ends at 4200, so a next start of
     * 4200 advances and 4201 ends playback. With no current or next pointer, playback also ends.
     */
    private void checkNextPointer() {
        VideoPointer pointer = getNextVideoPointer();
        if (videoPointer != null && pointer != null) {
            TimeLineItemResponse currentTime = videoPointer.getTimePoint();
            long end = currentTime.getStartDateInSeconds() + currentTime.getLength();
            TimeLineItemResponse nextTime = pointer.getTimePoint();
            if (nextTime.getStartDateInSeconds() - end == 0) {
                advanceToNextPointer();
            } else {
                handlePlaybackEnd();
            }
        } else {
            handlePlaybackEnd();
        }
    }

    private void setCurrentDayText(Date date) {
        // Day of month and full month name in the device locale, such as "5 March".
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM", Locale.getDefault());
        currentDay.setText(formatter.format(date));
    }

    private void setCurrentTimeText(long time) {
    }

    /**
     * The pointer view is created lazily and raised to z 100 so it draws above the interval views
     * in the same container.
     */
    private void setPointerPosition(VideoPointer pointer) {
        if (pointerView == null) {
            pointerView = LayoutInflater.from(getContext()).inflate(R.layout.pointer, intervalContainer, false);
            pointerView.setZ(100);
            intervalContainer.addView(pointerView);
        }
        this.videoPointer = pointer;
        long time = pointer.getPointer();
        float pixelOffset = patterns.get(patternIndex).toPixelOffset(time);
        pointerView.setX(pixelOffset);
        setCurrentTimeText(time);
    }

    /**
     * Converts seconds into the day to an adapter position and adds half a screen's worth of items
     * so the time lands near the centre. With count 96, 43200 s gives 48; a 1080 px screen with 60
     * px items adds 9, giving 57. The result is clamped to the last item.
     */
    private void scrollToTime(float time) {
        Configuration configuration = patterns.get(patternIndex).getConfiguration();
        //время в виде дельты дней в пикселях
        int snappedPosition = Math.round(time / 86400 * configuration.getCount())
                + Math.round((configuration.getScreenWidth() / 2) / configuration.getItemSize());
        int targetPosition = snappedPosition >= container.getAdapter().getItemCount()
                ? container.getAdapter().getItemCount() - 1 : snappedPosition;

        container.scrollToPosition(targetPosition);
    }

    /**
     * Scrolls the label list by the container's absolute offset; applyPattern posts this 200 ms
     * after a pattern change, once the new layouts have had time to settle.
     */
    private void syncTimeContainerScroll() {
        int xOffset = container.computeHorizontalScrollOffset();
        recyclerTimeContainer.scrollBy(xOffset, 0);
    }

    /**
     * Live mode: the pointer is placed at the seconds elapsed since the start of today, so 13:30
     * gives 48600.
     */
    private void updatePointerToNow() {
        if (pointerView == null) {
            pointerView = LayoutInflater.from(getContext()).inflate(R.layout.pointer, intervalContainer, false);
            intervalContainer.addView(pointerView);
            pointerView.setZ(100);
        }
        Date now = new Date();
        Calendar today = DateUtil.getStartDayCalendar(now);
        long sec = (now.getTime() - today.getTimeInMillis()) / 1000;

        if (pointerView != null) {
            pointerView.setX(patterns.get(patternIndex).toPixelOffset(sec));
        }
    }

    public void previousPattern() {
        if (patternIndex > 0) {
            previousPosition = patternIndex;
            patternIndex--;
            applyPattern();
        }
    }

    /**
     * Posting to the main looper lets this be called from player callbacks on any thread while
     * checkNextPointer still touches views on the UI thread.
     */
    public void postNextPointerCheck() {
        new Handler(Looper.getMainLooper()).post(this::checkNextPointer);
    }

    public void loadDayTimeline(final CalendarDay day, final boolean reloadVideo) {
        // The pointer view is dropped because the intervals are about to be rebuilt for the new
        // day.
        if (pointerView != null) {
            intervalContainer.removeView(pointerView);
            pointerView = null;
        }

        if (commandSubscription != null) {
            commandSubscription.unsubscribe();
        }
        commandSubscription = ArchiveCameraActivity.commandSubject
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Any command emitted on the activity's subject replaces the link loader
                        // with a fresh one.
                        videoLinkLoader = new VideoLinkLoader(getContext());
                    }
                });
        subscriptions.add(commandSubscription);
        calendarDay = day;
        currentDay.bringToFront();
        loading.bringToFront();
        String access_token = ArgsWorker.getRawPin();
        setCurrentDayText(day.getDate());
        //загружаем таймлайн на весь день

        Calendar start = calendarDay.getCalendar();
        // The zone is switched to UTC before the fields are set, so the request covers a UTC day
        // from 00:00:00 to 23:59:59, sent as millisecond strings.
        start.setTimeZone(TimeZone.getTimeZone("UTC"));
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);

        long startTime = start.getTimeInMillis();

        start.set(Calendar.MINUTE, 59);
        start.set(Calendar.SECOND, 59);
        start.set(Calendar.HOUR_OF_DAY, 23);

        long endTime = start.getTimeInMillis();

        loading.setText(R.string.loading);
        loading.setVisibility(View.VISIBLE);

        if (ArchiveCameraActivity.commandSubject != null) {
            ArchiveCameraActivity.commandSubject.onNext(4);
        }
        IRestService service = Injectors.getInjector(getContext()).getRestService();
        subscriptions.add(
                service.getVideoTimeLine(
                        access_token,
                        cameraItem.getCameraId(),
                        String.valueOf(startTime),
                        String.valueOf(endTime)
                )
                .flatMap(newRequestResult -> {
                    if (newRequestResult != null && newRequestResult.getData() != null) {
                        if (!newRequestResult.getData().isEmpty()) {
                            Collections.sort(newRequestResult.getData());
                        }
                    }
                    return Observable.just(newRequestResult);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewRequestResult<List<TimeLineItemResponse>>>() {
                    // RxJava does not call this after onError, so the pattern is re-applied only
                    // on the success path, including after an unsuccessful or empty result.
                    // Re-applying redraws the intervals and restores the centre scroll.
                    @Override
                    public void onCompleted() {
                        if (reloadVideo)
                            requestVideoLink();

                        applyPattern();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The subject is a static field; the try keeps a failing or null subject
                        // from skipping the error handling below.
                        try {
                            ArchiveCameraActivity.commandSubject.onNext(-2);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        e.printStackTrace();
                        loading.setVisibility(View.INVISIBLE);
                        // Transport failures (IOException) are reported as network errors; any
                        // other throwable is reported as a timeline error.
                        if (e instanceof IOException) {
                            if (callback != null) {
                                callback.onNetworkError();
                            }
                        } else {
                            if (callback != null) {
                                callback.onTimelineError();
                            }
                        }
                    }

                    @Override
                    public void onNext(NewRequestResult<List<TimeLineItemResponse>> listNewRequestResult) {
                        // A response that arrived but is marked unsuccessful ends here, separate
                        // from transport errors handled in onError.
                        if (listNewRequestResult != null && !listNewRequestResult.isSuccess()) {
                            if (callback != null) {
                                callback.onTimelineFailed();
                            }
                            if (loading != null) {
                                loading.setVisibility(View.INVISIBLE);
                                loading.setText("");
                            }
                            return;
                        }

                        // Only a non-empty list replaces timeLineItems. An empty or missing list
                        // leaves the previous items in place and shows the no-events text instead.
                        if (listNewRequestResult != null && listNewRequestResult.getData() != null && listNewRequestResult.getData().size() >= 1) {
                            loading.setVisibility(View.INVISIBLE);
                            videoLinkLoader = new VideoLinkLoader(getContext());
                            setTimeRange(listNewRequestResult.getData(), calendarDay);
                            if (callback != null) {
                                callback.onTimelineReady();
                            }
                        } else {
                            if (callback != null) {
                                callback.onNoRecords();
                            }
                            if (loading != null) {
                                loading.setVisibility(View.VISIBLE);
                                loading.setText(R.string.no_events);
                            }
                        }
                    }
                }));
    }

    /**
     * Stops the timer and playback state first, then unsubscribes every tracked subscription; the
     * list itself is kept.
     */
    public void release() {
        stopPlayback();
        for(Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }

    public void startPointerSync() {
        // Moves the pointer from the player position every 500 ms on the main thread.
        scheduleRepeating(this::syncPointerWithPlayer);
    }

    public void startPlayback() {
        // Without a callback nothing plays and pointer sync is not started.
        if (callback != null) {
            callback.playVideo(videoUri);
            startPointerSync();
        }
    }

    public void nextPattern() {
        if (patternIndex + 1 < patterns.size()) {
            previousPosition = patternIndex;
            patternIndex++;
            applyPattern();
        }
    }

    public void applyPattern() {
        // The centre time is read with the outgoing pattern's configuration before any layout is
        // switched; it is then restored with the new pattern by the posted scrollToTime.
        float centeralPosition = getCenteralPosition();
        previousPosition = patternIndex;
        // This replaces any earlier listener. Container scrolling is mirrored onto the scroll
        // view's absolute x and onto the label list by the same delta.
        container.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int scroll = container.computeHorizontalScrollOffset();
                scrollView.setScrollX(scroll);
                recyclerTimeContainer.scrollBy(dx, dy);
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // intervalContainer is cleared on the next lines, so the old pointer view no longer
        // belongs to it and is recreated lazily.
        pointerView = null;
        timeContainer.removeAllViews();
        intervalContainer.removeAllViews();
        patterns.get(patternIndex).setupViews(container, recyclerTimeContainer, timeContainer);
        // When timeLineItems is still null, as during initViews, setTimeRange returns without
        // drawing.
        setTimeRange(timeLineItems, calendarDay);
        // Posted so the scroll happens after the new adapter has laid out its items.
        container.post(() -> scrollToTime(centeralPosition));
        recyclerTimeContainer.postDelayed(this::syncTimeContainerScroll, 200);
    }

    /**
     * With no next pointer, -2 is emitted and nothing else changes. If the current item's interval
     * contains the second after the next pointer's time, onIntervalGap is reported and the timer
     * stops instead of advancing. Otherwise the next recording is loaded.
     */
    public final void advanceToNextPointer() {
        VideoPointer nextVideoPointer = getNextVideoPointer();
        if (nextVideoPointer == null) {
            ArchiveCameraActivity.commandSubject.onNext(-2);
            return;
        } else if (videoPointer.getTimePoint().isInterval(nextVideoPointer.getPointer() + 1, calendarDay)) {
            if (callback != null) {
                callback.onIntervalGap();
            }
            cancelTimer();
            return;
        }
        videoPointer = nextVideoPointer;
        requestVideoLink();
    }

    /**
     * Requests a link for the whole current recording, from its start to its end, at the current
     * speed and event id. A non-empty link is parsed into videoUri and playback starts. An empty
     * link or an error reports onVideoLinkEmpty. With no pointer or recording, 0 is emitted
     * instead.
     */
    public void requestVideoLink() {
        if (videoPointer != null && videoPointer.getTimePoint() != null) {
            try {
                ArchiveCameraActivity.commandSubject.onNext(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null)
                callback.onLoadingVideo();
            if (videoLinkSubscription != null) {
                videoLinkSubscription.unsubscribe();
            }
            // Assigned before the subscription is added to subscriptions, so both the per-request
            // cancel and release() can reach it.
            videoLinkSubscription = videoLinkLoader.request(
                    cameraItem,
                    videoPointer.getTimePoint().getStartDateInSeconds(),
                    videoPointer.getTimePoint().getEndDateInSeconds(),
                    speed,
                    videoPointer.getTimePoint().getEventId()
            ).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    try {
                        ArchiveCameraActivity.commandSubject.onNext(-2);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onVideoLinkEmpty();
                    }
                }

                @Override
                public void onNext(String link) {
                    if (!TextUtils.isEmpty(link)) {
                        if (callback != null) {
                            callback.onVideoLinkReady();
                        }
                        videoUri = Uri.parse(link);
                        startPlayback();
                    } else {
                        if (callback != null) {
                            callback.onVideoLinkEmpty();
                        }
                    }
                }
            });
            subscriptions.add(videoLinkSubscription);
        } else {
            try {
                ArchiveCameraActivity.commandSubject.onNext(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startNowPointerSync() {
        // Uses the same single timer as pointer sync, so starting live mode stops playback sync
        // and the reverse.
        scheduleRepeating(this::updatePointerToNow);
    }

    /**
     * The player position in milliseconds becomes seconds and is scaled by speed before
     * VideoPointer shifts the time. At 30000 ms and speed 4 the offset is 120 s. videoPointer must
     * be non-null whenever a callback is set.
     */
    public final void syncPointerWithPlayer() {
        if (callback != null) {
            long playbackPosition = callback.getPlaybackPosition()/1000L;
            VideoPointer newPointer = videoPointer.changeTimeFromRelative(speed * playbackPosition);
            setPointerPosition(newPointer);
            videoPointer = newPointer;
        }
    }

    /**
     * The Timer thread only posts the task to the main looper, so the task may touch views. It
     * runs at once and then every 500 ms, and any earlier timer is cancelled so only one task
     * repeats.
     */
    public final void scheduleRepeating(final Runnable task) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(task);
            }
        };
        scrollTimer.schedule(timerTask, 0, 500);
    }

    /**
     * Runs only once a timeline has been set: the current link is handed to the player again, stop
     * and pause are reported, and pointer sync restarts.
     */
    public final void handlePlaybackEnd() {
        if (timeLineItems != null) {
            if (callback != null) {
                callback.playVideo(videoUri);
                resetPlayback();
                startPointerSync();
            }
        }
    }

    /**
     * Cancels the timer, reports onStopped and emits 0; a failing or null subject is caught so the
     * stop still completes.
     */
    public void stopPlayback() {
        cancelTimer();
        if (callback != null) {
            callback.onStopped();

        }
        try {
            ArchiveCameraActivity.commandSubject.onNext(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetPlayback() {
        stopPlayback();
        if (callback != null) {
            callback.onPlaybackPaused();
        }
    }

    public final void cancelTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();

            scrollTimer = null;
        }
    }

    public void destroy() {
        release();
    }

    public final void drawDayEndInterval(CalendarDay day) {
        Calendar calendar = DateUtil.getEndDayCalendar(new Date());
        // The end of today in seconds is shifted by the calendar's zone offset, and the same delta
        // formula as drawInterval places the end marker on the same scale as the intervals.
        long atServer = (calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)) / 1000;
        long msNow = day == null ? new CalendarDay(Calendar.getInstance()).getCalendar().getTimeInMillis() / 1000 : day.getCalendar().getTimeInMillis() / 1000;

        long delta = 86400 - (msNow - atServer);
        patterns.get(this.patternIndex).addEndMarker(intervalContainer, delta);
    }

    public void drawInterval(long intervalStart, long length, CalendarDay day) {
        long msNow = day == null ? new CalendarDay(Calendar.getInstance()).getCalendar().getTimeInMillis() / 1000 : day.getCalendar().getTimeInMillis() / 1000;
        // The day start and interval start are both in seconds. With a day start of 1000000 and an
        // interval start of 1003600, delta is 86400 + 3600 = 90000, which the pattern turns into a
        // position. A null day falls back to the current moment.
        long delta = 86400 - (msNow - intervalStart);
        patterns.get(patternIndex).addSelectedItem(intervalContainer, delta, length);
    }

    /**
     * Seconds at the screen centre: (scroll offset + half width) × 86400 / total width. An offset
     * of 1000 and width 1080 give 1540 px; with a total size of 8640 that is 15400 s.
     */
    public int getCenteralPosition() {
        Configuration configuration = patterns.get(previousPosition).getConfiguration();
        return Math.round((container.computeHorizontalScrollOffset() + container.getWidth() / 2f) * 86400 / configuration.getTotalSize());
    }

    public VideoPointer getVideoPointer() {
        return videoPointer;
    }

    /**
     * With no items, an empty pointer is returned, defaulting the day to today. Otherwise the
     * first item whose interval contains the time wins and keeps that exact time. If none does,
     * the item with the closest relative start is used and the pointer sits at its start; on ties
     * the earlier item stays. The initial diff of 86401 is larger than any in-day distance.
     */
    public VideoPointer findPointerAt(final long timeSeconds) {
        if (timeLineItems == null || timeLineItems.size() < 1) {
            if (calendarDay == null) {
                calendarDay = CalendarDay.from(new Date());
            }
            VideoPointer result = VideoPointer.Companion.empty(calendarDay);
            return result;
        }

        TimeLineItemResponse selected = timeLineItems.get(timeLineItems.size()-1);
        long diff = 86401;
        for (TimeLineItemResponse timeLineItem : timeLineItems) {
            if (timeLineItem.isInterval(timeSeconds, calendarDay)) {
                return new VideoPointer(timeSeconds, timeLineItem, calendarDay);
            } else if (Math.abs(timeSeconds - timeLineItem.getStartTimeRelative(calendarDay)) < diff) {
                diff = Math.abs(timeSeconds - timeLineItem.getStartTimeRelative(calendarDay));
                selected = timeLineItem;
            }
        }

        return new VideoPointer(selected.getStartTimeRelative(calendarDay), selected, calendarDay);
    }

    /**
     * timeSeconds is compared directly with each item's getStartDateInMills() value, within 3000
     * either side. The first match gets a pointer at its start and a link request, and true is
     * returned. Otherwise the pointer moves to the last item without a request, and false is
     * returned.
     */
    public boolean trySeekTo(final long timeSeconds) {
        if (timeLineItems == null || timeLineItems.size() < 1) {
            videoPointer = VideoPointer.Companion.empty(calendarDay);
            return false;
        }

        for (TimeLineItemResponse timeLineItem : timeLineItems) {
            long startTime = timeLineItem.getStartDateInMills();
            if (isInRange(timeSeconds, startTime - 3000, startTime + 3000)) {
                videoPointer = new VideoPointer(timeLineItem.getStartTimeRelative(calendarDay), timeLineItem, calendarDay);
                requestVideoLink();
                return true;
            }
        }

        TimeLineItemResponse selected = timeLineItems.get(timeLineItems.size() - 1);
        videoPointer = new VideoPointer(selected.getStartTimeRelative(calendarDay), selected, calendarDay);

        return false;
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean isInRange(long value, long start, long end) {
        return value >= start && value <= end;
    }

    public void showDay(CalendarDay day, boolean videoRequest) {
        loadDayTimeline(day, videoRequest);
    }

    public void setSelectedPosition(final float position, int timeLineIndex) {
        // The position is scaled by count × 10; for example 0.5 with count 96 scrolls to item 480.
        container.scrollToPosition(Math.round(patterns.get(patternIndex).getConfiguration().getCount() * position * 10f));
    }

    public void setSelectedTime(final float timeSeconds, int timeLineIndex) {
        // Seconds are mapped onto the pattern's item count; 21600 s with count 96 is item 24.
        container.scrollToPosition(Math.round(timeSeconds / 86400f * patterns.get(patternIndex).getConfiguration().getCount()));
    }

    public void setSpeed(final int newSpeed) {
        this.speed = newSpeed;
        // The speed is part of the link request, so a new link is fetched for the current
        // recording.
        requestVideoLink();
    }

    /**
     * A null list is ignored and the previous items are kept. Otherwise the list and day are
     * stored, all intervals are redrawn from scratch, and the day-end marker is added last.
     */
    public void setTimeRange(List<TimeLineItemResponse> calendarTimeLineItemList, CalendarDay day) {
        if (calendarTimeLineItemList == null)
            return;
        this.timeLineItems = calendarTimeLineItemList;
        this.calendarDay = day;
        intervalContainer.removeAllViews();

        for (TimeLineItemResponse item : calendarTimeLineItemList) {
            long length = item.getLength();
            drawInterval(item.getStartDateInSeconds(), length, day);
        }
        drawDayEndInterval(day);
    }

    public void setVideoView(OnArchiveVideoCallback callback, CameraItemResponse item) {
        this.cameraItem = item;
        this.callback = callback;
    }

    /**
     * Carries only the current video pointer across view state saving; the superclass state
     * travels with it.
     */
    public static class SavedState extends BaseSavedState {
        public VideoPointer pointer;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the order writeToParcel writes them: the superclass state first, then
         * the pointer.
         */
        public SavedState(Parcel in) {
            super(in);
            this.pointer = in.readParcelable(VideoPointer.class.getClassLoader());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public VideoPointer getPointer() {
            return pointer;
        }

        public void setPointer(VideoPointer pointer) {
            this.pointer = pointer;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.pointer, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Nullable
    private VideoPointer getNextVideoPointer() {
        // Looks one second past the current recording's relative end, so findPointerAt returns the
        // item covering that second or the one whose start is nearest to it.
        if (calendarDay != null && videoPointer != null && videoPointer.getTimePoint() != null) {
            return findPointerAt(videoPointer.getTimePoint().getEndTimeRelative(calendarDay)+1);
        }
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State of another type goes straight to the superclass. A restored pointer replaces the
        // current one only when it is non-null, and nothing is redrawn here.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        VideoPointer pointer = savedState.getPointer();
        if (pointer != null) {
            videoPointer = pointer;
        }
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // A null pointer is left unset, so a later restore keeps whatever pointer the view has
        // then.
        if (videoPointer != null) {
            savedState.setPointer(videoPointer);
        }
        return savedState;
    }
}
