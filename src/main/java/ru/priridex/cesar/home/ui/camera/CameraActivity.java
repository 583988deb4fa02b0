/*
 * Shows a live stream for one camera and lets the user save a still image of it to external
 * storage. The camera arrives in the launching Intent as a parcelable CameraItemResponse. onStart
 * asks the REST service for a stream address, and onNext, acting as the Observer of that request,
 * hands the returned string to the VlcVideoView; onStop unsubscribes and stops playback. A quality
 * change reported by the player stores the new value and restarts the stream. Orientation switches
 * between a portrait layout with header and footer and a landscape layout where the video fills
 * the screen and the system bars are hidden.
 */
package ru.priridex.cesar.home.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.ui.widgets.ScreenshotButton;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.PermissionDialogUtil;
import ru.priridex.cesar.home.util.QualityUtil;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesar.home.util.VlcParamsUtil;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraActivity extends AppCompatActivity implements Observer<NewRequestResult<String>> {

    /**
     * Read from the Intent in onCreate; its display name titles the screen and its id goes into
     * both the stream and the screenshot requests.
     */
    public CameraItemResponse cameraItem;

    /**
     * Header and footer are visible only in portrait; updateLayoutForOrientation hides them in
     * landscape.
     */
    @BindView(R.id.header)
    public View header;
    @BindView(R.id.footer)
    public View footer;
    @BindView(R.id.video_container)
    public View videoContainer;
    /**
     * Receives the stream address in onNext and reports loading, errors and quality changes
     * through the listeners set in setupVideoListeners.
     */
    @BindView(R.id.video)
    public VlcVideoView video;
    @BindView(R.id.camera_title)
    public TextView cameraTitle;
    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;
    /**
     * Status line for the video: buffering text while loading, a network error text on player
     * error, and empty once the player is prepared.
     */
    @BindView(R.id.video_state_text)
    public TextView onlineVideoStateText;
    @BindView(R.id.screenshot)
    public ScreenshotButton screenshotButton;

    public SharedPrefsWorker prefsWorker;
    /**
     * The current stream request; each startStream replaces it and stopStream unsubscribes it.
     */
    public Subscription subscription;
    /**
     * Last chosen quality; it is 0 until getQuality fills it from QualityUtil or the player
     * reports a change.
     */
    public int quality;
    /**
     * Keeps a strong reference to the running screenshot download target, because Picasso holds
     * targets only weakly and the callback could otherwise be lost before the bitmap arrives.
     */
    private Target screenshotTarget;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Dexter.withActivity(this);
    }

    @Override
    @OnClick(R.id.backIcon)
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationUi();
        updateLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        applyOrientationUi();
        prefsWorker = new SharedPrefsWorker(this);
        VlcParamsUtil.setupOnlineOptions();

        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        updateLayoutForOrientation();

        Intent intent = getIntent();
        // The extra key is the CameraItemResponse class name, so the caller must store the item
        // under that key; otherwise cameraItem is null and the next line throws.
        cameraItem = intent.getParcelableExtra(CameraItemResponse.class.getName());
        cameraTitle.setText(cameraItem.getDisplayName());
        // The toolbar shows the raw PIN from ArgsWorker, the same value sent with every stream and
        // screenshot request.
        toolbarTitle.setText(ArgsWorker.getRawPin());

        videoContainer.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onNext(NewRequestResult<String> result) {
        if (!result.isSuccess()) {
            onError(new IllegalStateException());
            return;
        }
        video.setQuality(getQuality());
        video.setVideoUri(Uri.parse(result.getData()));
        video.resumePlayback();
    }

    /**
     * Connects the player callbacks to the status text; it is called at the start of every
     * startStream.
     */
    public final void setupVideoListeners() {
        video.setOnLoadingStateChangedListener((view, isLoading) -> {
            if (isLoading) {
                onlineVideoStateText.setText(R.string.buffering);
            } else {
                onlineVideoStateText.setText("");
            }
        });

        video.setOnPreparedListener(view -> onlineVideoStateText.setText(""));

        video.setOnErrorListener(view -> onlineVideoStateText.setText(R.string.network_error_video));

        // A quality change goes through onQualityChanged, which stops and restarts the whole
        // stream.
        video.setOnQualityChangeListener(quality -> onQualityChanged(quality));
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        super.onStart();
        startStream();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopStream();
    }


    /**
     * Reads the current configuration on every call, so the same method serves creation, rotation
     * and updateLayoutForOrientation. Landscape hides the status and navigation bars; portrait
     * shows them.
     */
    public final void applyOrientationUi() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    public final void hideSystemUi() {
        // With IMMERSIVE (not sticky), the bars stay hidden until the user swipes from an edge,
        // and then remain visible until these flags are set again.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public final void showSystemUi() {
        // Keeps the layout flags but drops the hide flags, so the bars reappear while the content
        // keeps the same full-screen layout bounds.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Works on the parent of videoContainer, which must be a ConstraintLayout or the cast fails.
     * In portrait the container's bottom constraint is removed and its height wraps its content.
     * In landscape its bottom is tied to the parent's bottom with height MATCH_CONSTRAINT, so it
     * stretches to fill the screen. The method ends by reapplying the system-bar state.
     */
    public final void updateLayoutForOrientation() {
        boolean isPortraitTarget = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        header.setVisibility(isPortraitTarget ? View.VISIBLE : View.GONE);
        footer.setVisibility(isPortraitTarget ? View.VISIBLE : View.GONE);
        ConstraintLayout root = (ConstraintLayout) videoContainer.getParent();
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the root's current constraints, so only the video container's bottom edge
        // and height change.
        set.clone(root);
        if (isPortraitTarget) {
            set.clear(videoContainer.getId(), ConstraintSet.BOTTOM);
            set.constrainHeight(videoContainer.getId(), ConstraintSet.WRAP_CONTENT);
        } else {
            set.connect(videoContainer.getId(), ConstraintSet.BOTTOM, root.getId(), ConstraintSet.BOTTOM);
            set.constrainHeight(videoContainer.getId(), ConstraintSet.MATCH_CONSTRAINT);
        }
        set.applyTo(root);
        applyOrientationUi();
    }

    /**
     * Sets the listeners, shows buffering text, then requests the stream address on the IO
     * scheduler with the PIN, camera id, the "flv" string and the current quality. The result
     * comes back on the main thread to this activity's onNext or onError.
     */
    public final void startStream() {
        setupVideoListeners();
        onlineVideoStateText.setText(R.string.buffering);
        subscription = Injectors.getInjector(this).getRestService()
                .getVideoFromCamera(ArgsWorker.getRawPin(), cameraItem.getCameraId(), "flv", getQuality())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    /**
     * Unsubscribing drops any pending response, so onNext cannot start playback after the activity
     * has stopped. Playback is stopped only if it is running.
     */
    public final void stopStream() {
        subscription.unsubscribe();
        if (video.isPlaying())
            video.stopPlayback();
    }

    /**
     * Stops before starting, so the old request and player session are released before the new
     * request is made with the updated quality.
     */
    public final void restartStream() {
        stopStream();
        startStream();
    }

    @OnClick(R.id.next_button)
    public void openArchiveScreen() {
        finish();
    }

    @OnClick(R.id.screenshot)
    public void takeScreenshot() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        try {
                            // Joins the camera display name with the current time in milliseconds,
                            // for example "Hall 123456789.PNG", so shots taken in different
                            // milliseconds get distinct names.
                            String fileName = cameraItem.getDisplayName() + " " + Calendar.getInstance().getTimeInMillis() + ".PNG";
                            File root = new File(Environment.getExternalStorageDirectory() + "/ExampleCam/");
                            // The result of mkdirs is ignored; it returns false when the folder
                            // already exists, and the save still proceeds.
                            root.mkdirs();
                            final File myPath = new File(root, fileName);
                            screenshotButton.setInProgress(true);
                            Injectors.getInjector(CameraActivity.this).getRestService()
                                    .getScreenshot(ArgsWorker.getRawPin(),
                                            cameraItem.getCameraId(),
                                            1)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<NewRequestResult<String>>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Shows the screenshot error toast, logs the
                                            // exception, then clears the progress state so the
                                            // button can be used again.
                                            Toast.makeText(videoContainer.getContext(), getString(R.string.screen_error), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                            screenshotButton.setInProgress(false);
                                        }

                                        @Override
                                        public void onNext(NewRequestResult<String> newRequestResult) {
                                            // Unsuccessful results call this anonymous observer's
                                            // own onError, not the activity's, so the progress
                                            // state is reset.
                                            if (!newRequestResult.isSuccess()) {
                                                onError(new IllegalStateException());
                                                return;
                                            }
                                            // Loads the returned data string as an image address;
                                            // the target is stored in screenshotTarget within the
                                            // same expression, keeping it referenced while the
                                            // load runs.
                                            Picasso.with(CameraActivity.this)
                                                    .load(newRequestResult.getData())
                                                    .into(screenshotTarget = new Target() {
                                                              @Override
                                                              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                                  try {
                                                                      // The inner try/finally closes the stream even if
                                                                      // compress or flush throws; the outer catch then
                                                                      // reports the failure.
                                                                      FileOutputStream fos = new FileOutputStream(myPath);
                                                                      try {
                                                                          // For PNG the quality value of 100 is ignored,
                                                                          // because the format is lossless.
                                                                          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                                          fos.flush();
                                                                      } finally {
                                                                          fos.close();
                                                                      }
                                                                      // Scanning the new file adds it to the media store
                                                                      // so gallery apps can see it; the completion
                                                                      // callback does nothing.
                                                                      MediaScannerConnection.scanFile(CameraActivity.this, new String[]{myPath.toString()}, null,
                                                                              new MediaScannerConnection.OnScanCompletedListener() {
                                                                                  @Override
                                                                                  public void onScanCompleted(String path, Uri uri) {
                                                                                  }
                                                                              });
                                                                      Toast.makeText(getApplicationContext(), R.string.screenshot_saved, Toast.LENGTH_SHORT).show();
                                                                      screenshotButton.setInProgress(false);
                                                                  } catch (Exception e) {
                                                                      // Write or scan failures reach the enclosing
                                                                      // observer's onError, which shows a toast, logs and
                                                                      // resets progress.
                                                                      onError(new IllegalStateException());
                                                                  }
                                                              }

                                                              @Override
                                                              public void onBitmapFailed(Drawable errorDrawable) {
                                                                  // A failed download takes the same path as an
                                                                  // unsuccessful screenshot request.
                                                                  onError(new IllegalStateException());
                                                              }

                                                              @Override
                                                              public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                              }
                                                          }
                                                    );
                                        }
                                    });
                        } catch (Exception e) {
                            // Exceptions thrown while preparing the file or starting the request
                            // are only logged, with no toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        PermissionDialogUtil.showPermissionRationale(CameraActivity.this);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system permission prompt without first showing
                        // a rationale.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * The new value is stored before the restart. getQuality returns it for the request and for
     * setQuality in onNext if it is 1 or 2; any other value is replaced by the stored setting.
     */
    private void onQualityChanged(int quality) {
        this.quality = quality;
        restartStream();
    }

    // Falls back to the stored quality setting unless a known quality (1 or 2) was chosen
    public final int getQuality() {
        // Example: at start the field is 0, so the QualityUtil value is written back to the field.
        // If that value is 1 or 2, later calls return it directly; a value outside 1 and 2 is
        // looked up again on every call.
        switch (quality) {
            case 1:
            case 2:
                return quality;
            default:
                return quality = QualityUtil.getQuality(this);
        }
    }
}
