/*
 * Plays one camera's stream inside a fragment. The camera is passed as a parcelable argument keyed
 * by the CameraItemResponse class name. onStart requests the stream address, and the fragment, as
 * Observer, feeds the result into the VlcVideoView; onStop unsubscribes and stops playback. A
 * failed request shows the error text, and tapping that text repeats the request.
 */
package ru.priridex.cesar.home.ui.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.ui.widgets.vlcvideoview.VlcVideoView;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.QualityUtil;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraFragment extends Fragment implements Observer<NewRequestResult<String>> {

    public CameraItemResponse cameraItem;

    @BindView(R.id.video)
    public VlcVideoView video;
    @BindView(R.id.camera_title)
    public TextView cameraTitle;
    @BindView(R.id.error_text)
    public TextView errorText;

    public Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.camera_fragment, container, false);
        ButterKnife.bind(this, root);

        Bundle extras = getArguments();
        // The arguments must carry the camera under this key; without them, getArguments or
        // cameraItem is null and the following lines throw.
        cameraItem = extras.getParcelable(CameraItemResponse.class.getName());
        cameraTitle.setText(cameraItem.getDisplayName());

        return root;
    }

    @Override
    public void onNext(NewRequestResult<String> result) {
        hideError();
        video.setVideoUri(Uri.parse(result.getData()));
        video.resumePlayback();
    }

    @Override
    public void onCompleted() {
        hideError();
    }

    @Override
    public void onError(Throwable e) {
        showError();
    }

    @Override
    public void onStart() {
        // Requests on every start, so returning to the screen fetches a fresh address.
        requestData();
        super.onStart();
    }

    @OnClick(R.id.error_text)
    public void requestData() {
        if (subscription != null)
            subscription.unsubscribe();
        subscription = Injectors.getInjector(requireContext()).getRestService()
                .getVideoFromCamera(ArgsWorker.getRawPin(),
                        cameraItem.getCameraId(),
                        "flv",
                        QualityUtil.getQuality(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null)
            subscription.unsubscribe();
        if (video.isPlaying())
            video.stopPlayback();
    }

    /**
     * Any exception from updating the view, such as a null errorText, is swallowed, so showing or
     * hiding the error never crashes the fragment.
     */
    public final void showError() {
        try {
            errorText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Do nothing
        }
    }

    public final void hideError() {
        try {
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            // Do nothing
        }
    }
}
