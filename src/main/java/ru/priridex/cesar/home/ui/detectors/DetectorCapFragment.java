/*
 * Hosts the detector list screen: the view is inflated from a layout, a Realm instance is opened
 * for as long as the view exists, and a cap is built from the selected pin. A refresh can start
 * from a swipe or from a tab icon handed in through setPreviewImage. startRefreshAnimation spins
 * the icon and shows the swipe spinner, and refreshContent stops both. Once startUpdates drops the
 * icon, swipes no longer reach refreshContent.
 */
package ru.priridex.cesar.home.ui.detectors;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravera.android.androidframework.ui.base.BaseFragment;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.detectors.model.DetectorGroupEntity;
import ru.priridex.cesar.home.util.CapUtils;
import ru.priridex.cesar.home.util.PinUtils;

import rx.Subscription;

public class DetectorCapFragment extends BaseFragment implements FragmentWithUpdate {

    /**
     * Opened in onCreateView and closed in onDestroyView; refreshContent reads it, so it is only
     * usable while the view exists.
     */
    public Realm realm;
    /**
     * True between onStart and onStop.
     */
    public boolean started = false;
    public Subscription subscription;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public DetectorsAdapter adapter;
    /**
     * Tab icon supplied by setPreviewImage; null until then and again after startUpdates, so every
     * use checks it for null.
     */
    public ImageView refreshIcon;
    public LinearLayoutManager layoutManager;
    public TextView statusText;


    /**
     * Starts as an immutable empty list, so it must be replaced rather than added to.
     */
    public List<DetectorGroupEntity> groups = Collections.emptyList();


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.detectors_fragment, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        refreshLayout = root.findViewById(R.id.refreshLayout);

        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        statusText = root.findViewById(R.id.statusText);
        statusText.setVisibility(View.GONE);

        // Paired with realm.close() in onDestroyView; each new view opens a fresh instance.
        realm = Realm.getDefaultInstance();
        CapUtils.createCap(PinUtils.getSelectedPin(realm), root);

        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        return root;
    }

    /**
     * A swipe refreshes only while an icon is held; otherwise the request is dropped.
     */
    private void onRefreshRequested() {
        if (refreshIcon != null)
            refreshContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();

        unsubscribeUpdates();
    }


    @Override
    public void setPreviewImage(ImageView img){
        // Replaces any earlier icon and resets it to a still, clickable state, clearing any
        // rotation left running.
        refreshIcon = img;
        refreshIcon.clearAnimation();
        refreshIcon.setEnabled(true);
        refreshIcon.setOnClickListener(this::onRefreshClick);
    }

    private void onRefreshClick(View view) {
        startRefreshAnimation();
        refreshContent();
    }

    @Override
    public void startUpdates() {
        refreshIcon = null;
    }

    @Override
    public void refreshContent(){
        // The cast below requires the host activity to be a MainTabScreen.
        PinUtils.getSelectedPin(realm).isCameraOnly();

        ((MainTabScreen)requireActivity()).setTitleForTab(8);
        // Ends the spinner and the icon rotation started by startRefreshAnimation.
        refreshLayout.setRefreshing(false);
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setEnabled(true);
        }
    }

    @Override
    public void stopUpdates() {
    }

    /**
     * Does nothing without an icon; the rotation repeats until refreshContent clears it and
     * re-enables the icon.
     */
    public final void startRefreshAnimation() {
        if (refreshIcon != null) {
            refreshIcon.setEnabled(false);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.clock_rotation);
            animation.setRepeatCount(Animation.INFINITE);
            refreshIcon.startAnimation(animation);
            refreshLayout.setRefreshing(true);
        }
    }


    /**
     * Unsubscribes only a subscription that exists and is still live, so repeated calls from
     * onStop do nothing extra.
     */
    public final void unsubscribeUpdates() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
