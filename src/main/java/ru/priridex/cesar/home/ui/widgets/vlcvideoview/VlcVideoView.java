package ru.priridex.cesar.home.ui.widgets.vlcvideoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.util.QualityUtil;
import ru.priridex.cesar.home.util.VlcOptions;

/**
 * Video player view with a quality switch and a push-to-talk microphone control.
 * It keeps the media address it was asked to play, the player state and the listeners, and
 * reports the state changes of the media (opening, buffering, playing, paused, stopped, error).
 * The frames are drawn by a stand-in renderer: the surface shows black and getCurrentFrame returns
 * a black frame of the surface size while a media is open.
 */
public class VlcVideoView extends FrameLayout {

    public interface OnLoadingStateChangedListener {
        void onLoadingStateChanged(VlcVideoView view, boolean isLoading);
    }

    public interface OnPreparedListener {
        void onPrepared(VlcVideoView view);
    }

    public interface OnErrorListener {
        void onError(VlcVideoView view);
    }

    public interface OnOpeningListener {
        void onOpening(VlcVideoView view);
    }

    public interface OnCompletionListener {
        void onCompletion(VlcVideoView view);
    }

    public interface OnQualityChangeListener {
        void onQualityChange(int quality);
    }

    public enum State {
        IDLE,
        OPENING,
        PLAYING,
        PAUSED,
        STOPPED,
        ERROR
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private View surfaceView;
    private TextView qualityView;
    private ImageView microphoneView;

    @Nullable
    private Uri videoUri;
    private List<String> mediaOptions = new ArrayList<>();
    private State state = State.IDLE;
    private int quality = QualityUtil.SD;

    /**
     * Playback position of the current media: time played before the last resume, plus the time
     * since then while playing.
     */
    private long playedBeforeResume;
    private long resumedAt;

    private int surfaceWidth;
    private int surfaceHeight;

    private boolean qualityVisible = true;
    private boolean microphoneAvailable;
    private boolean microphoneVisible = true;
    private boolean microphonePressed;

    @Nullable private OnLoadingStateChangedListener onLoadingStateChangedListener;
    @Nullable private OnPreparedListener onPreparedListener;
    @Nullable private OnErrorListener onErrorListener;
    @Nullable private OnOpeningListener onOpeningListener;
    @Nullable private OnCompletionListener onCompletionListener;
    @Nullable private OnQualityChangeListener onQualityChangeListener;
    @Nullable private VlcMicrophone microphoneListener;

    public VlcVideoView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public VlcVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VlcVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);

        surfaceView = new View(context);
        surfaceView.setBackgroundColor(Color.BLACK);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        qualityView = new TextView(context);
        qualityView.setTextColor(Color.WHITE);
        qualityView.setPadding(padding, padding, padding, padding);
        // A tap switches between SD and HD and reports the new quality; the host requests the
        // stream again with it.
        qualityView.setOnClickListener(v -> {
            int newQuality = quality == QualityUtil.HD ? QualityUtil.SD : QualityUtil.HD;
            setQuality(newQuality);
            if (onQualityChangeListener != null) {
                onQualityChangeListener.onQualityChange(newQuality);
            }
        });
        addView(qualityView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        microphoneView = new ImageView(context);
        microphoneView.setImageResource(android.R.drawable.ic_btn_speak_now);
        microphoneView.setPadding(padding, padding, padding, padding);
        // Push to talk: recording runs while the control is held down.
        microphoneView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onMicrophonePressed();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onMicrophoneReleased();
                    return true;
                default:
                    return true;
            }
        });
        addView(microphoneView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        updateQualityView();
        updateControlsVisibility();
    }

    // ---- media ----

    /**
     * Sets the media to play. A media that is open is stopped first; playback of the new one starts
     * with resumePlayback.
     */
    public void setVideoUri(@Nullable Uri uri) {
        if (state == State.PLAYING || state == State.PAUSED || state == State.OPENING) {
            stopPlayback();
        }
        videoUri = uri;
        mediaOptions = buildMediaOptions();
        playedBeforeResume = 0;
        state = State.IDLE;
    }

    @Nullable
    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Options the media was opened with, taken from VlcOptions when the address was set.
     */
    public List<String> getMediaOptions() {
        return mediaOptions;
    }

    public State getState() {
        return state;
    }

    /**
     * Opens the media set by setVideoUri, or continues a paused one. Opening reports
     * onOpening and loading, then loading ends and onPrepared follows once it plays. A missing
     * address reports onError. Does nothing while already opening or playing.
     */
    public void resumePlayback() {
        switch (state) {
            case OPENING:
            case PLAYING:
                return;
            case PAUSED:
                startClock();
                state = State.PLAYING;
                return;
            default:
                break;
        }

        if (videoUri == null || TextUtils.isEmpty(videoUri.toString())) {
            state = State.ERROR;
            handler.post(() -> {
                if (onErrorListener != null) onErrorListener.onError(this);
            });
            return;
        }

        state = State.OPENING;
        final Uri openedUri = videoUri;
        if (onOpeningListener != null) onOpeningListener.onOpening(this);
        if (onLoadingStateChangedListener != null) onLoadingStateChangedListener.onLoadingStateChanged(this, true);

        handler.post(() -> {
            // A stop or another address set meanwhile cancels this opening.
            if (state != State.OPENING || openedUri != videoUri) return;
            playedBeforeResume = 0;
            startClock();
            state = State.PLAYING;
            if (onLoadingStateChangedListener != null) onLoadingStateChangedListener.onLoadingStateChanged(this, false);
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    public void pausePlayback() {
        if (state == State.PLAYING) {
            playedBeforeResume = getCurrentPosition();
            state = State.PAUSED;
        }
    }

    public void stopPlayback() {
        if (state == State.IDLE || state == State.STOPPED) return;
        boolean wasOpening = state == State.OPENING;
        state = State.STOPPED;
        playedBeforeResume = 0;
        if (wasOpening && onLoadingStateChangedListener != null) onLoadingStateChangedListener.onLoadingStateChanged(this, false);
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    /**
     * Position in the current media in ms.
     */
    public long getCurrentPosition() {
        if (state == State.PLAYING) {
            return playedBeforeResume + (SystemClock.elapsedRealtime() - resumedAt);
        }
        if (state == State.PAUSED) {
            return playedBeforeResume;
        }
        return 0;
    }

    /**
     * The frame on the surface while a media is open or paused, else null.
     */
    @Nullable
    public Bitmap getCurrentFrame() {
        if (state != State.PLAYING && state != State.PAUSED) return null;
        int width = surfaceWidth > 0 ? surfaceWidth : Math.max(surfaceView.getWidth(), 1);
        int height = surfaceHeight > 0 ? surfaceHeight : Math.max(surfaceView.getHeight(), 1);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    /**
     * Follows the size of the video surface, which is the size of the frames.
     */
    public void setSurfaceListener() {
        surfaceWidth = surfaceView.getWidth();
        surfaceHeight = surfaceView.getHeight();
        surfaceView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            surfaceWidth = right - left;
            surfaceHeight = bottom - top;
        });
    }

    private void startClock() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    private List<String> buildMediaOptions() {
        List<String> options = new ArrayList<>();
        if (VlcOptions.extraArgs != null) {
            options.addAll(VlcOptions.extraArgs);
        }
        if (VlcOptions.networkCaching > 0) {
            options.add(":network-caching=" + VlcOptions.networkCaching);
        }
        if (VlcOptions.deblocking > 0) {
            options.add(":avcodec-skiploopfilter=" + VlcOptions.deblocking);
        }
        return options;
    }

    // ---- controls ----

    public void setQuality(int quality) {
        this.quality = quality;
        updateQualityView();
    }

    public void setQualityVisibility(boolean visible) {
        qualityVisible = visible;
        updateControlsVisibility();
    }

    /**
     * True while the quality switch is shown.
     */
    public boolean isInteractive() {
        return qualityVisible;
    }

    /**
     * Whether the camera can receive sound; without it the microphone control stays hidden.
     */
    public void setMicrophoneAvailable(boolean available) {
        microphoneAvailable = available;
        updateControlsVisibility();
    }

    public void setMicrophoneVisibility(boolean visible) {
        microphoneVisible = visible;
        if (!visible) {
            onMicrophoneReleased();
        }
        updateControlsVisibility();
    }

    /**
     * True while the microphone control is shown.
     */
    public boolean isControlsVisible() {
        return microphoneVisible;
    }

    /**
     * Puts the controls back in their released state; a held microphone ends its recording.
     */
    public void resetControls() {
        onMicrophoneReleased();
        updateQualityView();
        updateControlsVisibility();
    }

    private void onMicrophonePressed() {
        if (microphonePressed) return;
        microphonePressed = true;
        microphoneView.setPressed(true);
        if (microphoneListener != null) microphoneListener.startRecording();
    }

    private void onMicrophoneReleased() {
        if (!microphonePressed) return;
        microphonePressed = false;
        microphoneView.setPressed(false);
        if (microphoneListener != null) microphoneListener.stopRecording();
    }

    private void updateQualityView() {
        qualityView.setText(quality == QualityUtil.HD ? "HD" : "SD");
    }

    private void updateControlsVisibility() {
        qualityView.setVisibility(qualityVisible ? VISIBLE : GONE);
        microphoneView.setVisibility(microphoneAvailable && microphoneVisible ? VISIBLE : GONE);
    }

    // ---- listeners ----

    public void setOnLoadingStateChangedListener(@Nullable OnLoadingStateChangedListener listener) {
        onLoadingStateChangedListener = listener;
    }

    public void setOnPreparedListener(@Nullable OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnOpeningListener(@Nullable OnOpeningListener listener) {
        onOpeningListener = listener;
    }

    public void setOnCompletionListener(@Nullable OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnQualityChangeListener(@Nullable OnQualityChangeListener listener) {
        onQualityChangeListener = listener;
    }

    public void setOnMicrophoneEventListener(@Nullable VlcMicrophone listener) {
        microphoneListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        if (state == State.OPENING) stopPlayback();
        super.onDetachedFromWindow();
    }
}
