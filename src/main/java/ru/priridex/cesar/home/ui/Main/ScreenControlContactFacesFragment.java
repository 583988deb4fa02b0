/*
 * Contact-faces tab of a three-tab screen shared with the tariffs and finance fragments. A tab
 * click swaps the bottom bar layout inside bottom_bar and logs an analytics event. It then
 * replaces content_frame with the chosen sibling fragment, passing the inherited pins list under
 * PINS_EXTRA and naming the back stack entry after the tab. The toolbar back arrow is hidden each
 * time the view is created.
 */
package ru.priridex.cesar.home.ui.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.util.NotifyUtils;

public class ScreenControlContactFacesFragment extends ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlContactFacesFragment {
    /**
     * A click on contacts does nothing, since this fragment is that tab. The toolbar title is
     * looked up once and captured by the listeners, so getActivity must return the host when this
     * runs.
     */
    @Override
    public void bindTabButtons(View browView) {
        final View buttonContactFaces = browView.findViewById(R.id.contacts);
        final View buttonTariff = browView.findViewById(R.id.tarifs);
        final View buttonFinance = browView.findViewById(R.id.finance);
        ViewGroup buttonBar = browView.findViewById(R.id.bottom_bar);
        Activity activityToolbar = getActivity();
        Toolbar toolbarMain = activityToolbar.findViewById(R.id.toolbar);
        final TextView toolbarTitle = toolbarMain.findViewById(R.id.toolbar_title);
        buttonContactFaces.setOnClickListener((v) -> {
            // this tab is already open
        });
        buttonTariff.setOnClickListener((v) -> {
            openTariffs(buttonBar, toolbarTitle, v);
        });
        buttonFinance.setOnClickListener((v) -> {
            openFinance(buttonBar, toolbarTitle, v);
        });
    }

    /**
     * Clears the container first so only one bar is shown. Inflating with attachToRoot false gives
     * the bar the container's layout params, and addView then adds it exactly once.
     */
    public final void setBottomBar(@LayoutRes int bottomBarLayoutId, ViewGroup bottomBarContainer) {
        bottomBarContainer.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View bottomBar = inflater.inflate(bottomBarLayoutId, bottomBarContainer, false);
        bottomBarContainer.addView(bottomBar);
    }

    /**
     * Hides any shown notification, then swaps in the tariffs bottom bar and fragment. Back stack
     * name 4 is the one the sibling fragments also use for tariffs, while finance uses 3 and
     * contacts 2.
     */
    private void openTariffs(ViewGroup buttonBar, TextView toolbarTitle, View clickedTab) {
        new NotifyUtils(getActivity()).hideNotifyMessage(getActivity());

        setBottomBar(R.layout.bottom_bar_tarrifs, buttonBar);
        trackAnalytics(R.string.analytics_action_name_lk_tariff,
                R.string.analytics_category_name_lk_tariff,
                R.string.analytics_label_name_lk_tariff);
        Fragment fragment = new ScreenControlTariffsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PINS_EXTRA", pins);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(Integer.toString(4))
                .commit();
        toolbarTitle.setText(R.string.my_tariffs);
    }

    /**
     * Same flow as openTariffs, but with the finance bar and fragment under name 3, and without
     * hiding the notification first.
     */
    private void openFinance(ViewGroup buttonBar, TextView toolbarTitle, View clickedTab) {
        setBottomBar(R.layout.bottom_bar_fin_info, buttonBar);
        trackAnalytics(R.string.analytics_action_name_lk_finance,
                R.string.analytics_category_name_lk_finance,
                R.string.analytics_label_name_lk_finance);
        Fragment fragment = new ScreenControlFinInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PINS_EXTRA", pins);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(Integer.toString(3))
                .commit();
        toolbarTitle.setText(R.string.financial_information);

    }

    /**
     * Does nothing while the fragment has no activity. Otherwise it also clears the click listener
     * on the toolbar title that the host activity shares.
     */
    public void hideToolbarArrow() {
        if (getActivity() != null) {
            View backArrow = getActivity().findViewById(R.id.toolbar_arrow_icon);
            View toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
            if (backArrow != null) {
                backArrow.setVisibility(View.GONE);
            }
            if (toolbarTitle != null) {
                toolbarTitle.setOnClickListener(null);
            }

        }

    }

    /**
     * Resolves the three string ids to text and reports them under the analytics_screen_name_lk
     * screen name; requireContext throws if the fragment is not attached.
     */
    public final void trackAnalytics(int action, int category, int label) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(action),
                getString(category),
                getString(label));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_lk), firebaseTrackerModel);
    }
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideToolbarArrow();
    }
}
