/*
 * Tariffs tab of the three-tab screen, hooking the parent's setupTabs rather than bindTabButtons.
 * The contacts and finance buttons log an analytics event and replace content_frame with their
 * fragment, carrying the inherited pins list. The tariffs button only hides the notification. The
 * toolbar back arrow is hidden on each view creation.
 */
package ru.priridex.cesar.home.ui.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.util.NotifyUtils;

public class ScreenControlTariffsFragment extends ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlTariffsFragment{
    /**
     * Looks up the toolbar title once from the host activity and shares it with the listeners, so
     * the activity must be attached when this runs.
     */
    @Override
    public void setupTabs(View browView) {
        final View buttonContactFaces = browView.findViewById(R.id.contacts);
        final View buttonTariff = browView.findViewById(R.id.tarifs);
        final View buttonFinance = browView.findViewById(R.id.finance);
        Activity activity = getActivity();
        Toolbar toolbarMain = activity.findViewById(R.id.toolbar);
        final TextView toolbarTitle = toolbarMain.findViewById(R.id.toolbar_title);
        buttonContactFaces.setOnClickListener((v) -> {
            openContactFaces(activity, toolbarTitle, v);
        });
        buttonTariff.setOnClickListener((v) -> {
            openTariffs(activity, v);
        });
        buttonFinance.setOnClickListener((v) -> {
            openFinance(activity, toolbarTitle, v);
        });
    }


    /**
     * Back stack name 3 is the same finance name the contacts fragment uses. The title is set
     * right after the transaction is scheduled, not after it completes.
     */
    private void openFinance(Activity activity, TextView toolbarTitle, View clickedTab) {
        new NotifyUtils(getActivity()).hideNotifyMessage(getActivity());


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
     * Tariffs is the current tab, so nothing is replaced.
     */
    private void openTariffs(Activity activity, View clickedTab) {
        new NotifyUtils(getActivity()).hideNotifyMessage(getActivity());
    }
    /**
     * Mirrors openFinance for contacts: hides the notification, logs the contact-person event, and
     * stacks the fragment under name 2.
     */
    private void openContactFaces(Activity activity, TextView toolbarTitle, View clickedTab) {
        new NotifyUtils(getActivity()).hideNotifyMessage(getActivity());


        trackAnalytics(R.string.analytics_action_name_lk_contact_person,
                R.string.analytics_category_name_lk_contact_person,
                R.string.analytics_label_name_lk_contact_person);
        Fragment fragment = new ScreenControlContactFacesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PINS_EXTRA", pins);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(Integer.toString(2))
                .commit();
        toolbarTitle.setText(R.string.contact_faces);
    }

    /**
     * Returns without effect when detached, and clears the shared title's click listener as well
     * as hiding the arrow.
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
     * Same event format as the sibling fragments: three resolved strings under the
     * analytics_screen_name_lk screen name.
     */
    public final void trackAnalytics(int action, int category, int label) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(action),
                getString(category),
                getString(label));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_lk), firebaseTrackerModel);
    }
    /**
     * Called after super, so the parent builds the view first, and the arrow is hidden again
     * whenever the view is recreated.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideToolbarArrow();
    }
}
