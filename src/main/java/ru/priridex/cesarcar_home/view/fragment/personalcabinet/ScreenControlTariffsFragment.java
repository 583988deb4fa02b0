/*
 * Builds the personal-cabinet screen: three tab buttons and a swipeable pager of tariff pages fed
 * by the pin list passed in the arguments under "PINS_EXTRA". setupTabs wires the buttons first,
 * so the programmatic click on the tariffs button can paint it as the selected tab. The contacts
 * and finance buttons replace the content of content_frame with another fragment and hand it the
 * same pin list. The fragment also drives views in the host activity's toolbar: it sets the title
 * on tab switches, shows a reload icon that spins for three seconds, and hides the help icon.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerTarrifsAdapter;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlTariffsFragment extends Fragment {

    /**
     * Kept as a field because the page-change listener is created with the fragment, before
     * onCreateView assigns this, and reads it only when a page is selected.
     */
    public CirclePageIndicator pageIndicator;

    /**
     * The tab listeners read this field when clicked, not when they are set up, so assigning it
     * after setupTabs still gives them the list.
     */
    public ArrayList<PinForLKWrapper> pins;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_control_tarrifs_fragment, container, false);

        final Activity activity = getActivity();

        // Must run before the performClick below; otherwise the tariffs button has no listener yet
        // and the default tab is not highlighted.
        setupTabs(view);

        pins = getArguments().getParcelableArrayList("PINS_EXTRA");

        //Set "tarifs" as default tab
        View tarifs = view.findViewById(R.id.tarifs);
        // Runs the same listener as a user tap: the tariffs button gets the selected colours and
        // icon, the other two get plain ones, and no fragment is opened.
        tarifs.performClick();

        //Setup "tarifs" pager
        ViewPager pager = (ViewPager) view.findViewById(R.id.pagerTariff);
        // The child fragment manager keeps the page fragments nested under this fragment and tied
        // to its lifecycle.
        pager.setAdapter(new ViewPagerTarrifsAdapter(getChildFragmentManager(), this.pins));

        //Setup pager indicator
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorPin);
        pageIndicator.setViewPager(pager);
        // The indicator is bound to the pager separately from this listener, whose only work is to
        // ask the indicator to refresh when a page is selected.
        pager.addOnPageChangeListener(pageChangeListener);

        final float density = getResources().getDisplayMetrics().density;
        // The radius is given in dp and scaled to pixels: at density 2.0 it is 6 * 2.0 = 12 px,
        // and at density 1.5 it is 9 px.
        pageIndicator.setRadius(6 * density);
        // The ARGB value has full alpha, so the unselected dots are opaque; the current page's dot
        // takes its colour from resources.
        pageIndicator.setPageColor(0xFFFFFFFF);
        pageIndicator.setFillColor(getActivity().getResources().getColor(R.color.circle_indicator_blue));

        // The toolbar belongs to the host activity, whose layout must hold R.id.toolbar with
        // updateIcon, toolbarHelp and toolbar_title inside it; setupTabs looks it up the same way.
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        final ImageView updateIcon = (ImageView) toolbar.findViewById(R.id.updateIcon);
        updateIcon.setImageResource(R.drawable.reload_icon);

        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spin repeats until the timer below clears it; nothing in this listener
                // fetches data.
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_rotation);
                rotation.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(rotation);

                // Each click makes its own Timer and thread. With quick repeated clicks, the first
                // timer to fire clears the animation that the later clicks restarted.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    // "Updating" tarifs for 3 seconds
                    @Override
                    public void run() {
                        // Cancelling inside this one-shot task lets the timer's thread end once
                        // the task has run.
                        timer.cancel();
                        // TimerTask runs on the timer's thread, and views may only be changed on
                        // the UI thread, so clearing is posted through the activity captured in
                        // onCreateView.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateIcon.clearAnimation();
                            }
                        });
                    }
                };
                // One-shot delay of 3000 ms, so the icon spins for about three seconds after each
                // click.
                timer.schedule(task, 3000);
            }
        });

        updateIcon.setVisibility(View.VISIBLE);

        ImageView toolbarHelp = (ImageView) toolbar.findViewById(R.id.toolbarHelp);
        // The help icon is hidden while this screen builds its toolbar state.
        toolbarHelp.setVisibility(View.GONE);

        return view;
    }

    /**
     * Each listener sets its own button to "#ffd500" with black text and its selected icon, and
     * the other two to "#0050b3" with white text and plain icons, so exactly one button looks
     * selected after any click.
     */
    public void setupTabs(View v) {
        final Button financeButton = (Button) v.findViewById(R.id.finance);
        final Button contactsButton = (Button) v.findViewById(R.id.contacts);
        final Button tarifsButton = (Button) v.findViewById(R.id.tarifs);

        final Activity activity = getActivity();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        contactsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                contactsButton.setBackgroundColor(Color.parseColor("#ffd500"));
                contactsButton.setTextColor(Color.BLACK);
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.icon_contacts_select);
                contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                tarifsButton.setBackgroundColor(Color.parseColor("#0050b3"));
                tarifsButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_tarifs);
                tarifsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                financeButton.setBackgroundColor(Color.parseColor("#0050b3"));
                financeButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_finance);
                financeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                // Replaces the fragment in content_frame through this fragment's own manager. The
                // same pin list goes over under "PINS_EXTRA", the back-stack entry is named "2",
                // and the class-name tag lets the fragment be found by tag later.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new ScreenControlContactFacesFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("PINS_EXTRA", pins);
                fragment.setArguments(args);
                transaction.replace(R.id.content_frame, fragment, ScreenControlContactFacesFragment.class.getName());
                transaction.addToBackStack(Integer.toString(2));
                transaction.commit();
                // commit only schedules the transaction, so the title changes before the new
                // screen is actually shown.
                title.setText(R.string.contact_faces);
            }
        });

        // Only restyles the buttons; the pager stays as it is and no transaction is made.
        tarifsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tarifsButton.setBackgroundColor(Color.parseColor("#ffd500"));
                tarifsButton.setTextColor(Color.BLACK);
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.icon_tarifs_select);
                tarifsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                contactsButton.setBackgroundColor(Color.parseColor("#0050b3"));
                contactsButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_contacts);
                contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                financeButton.setBackgroundColor(Color.parseColor("#0050b3"));
                financeButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_finance);
                financeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
        });

        financeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                financeButton.setBackgroundColor(Color.parseColor("#ffd500"));
                financeButton.setTextColor(Color.BLACK);
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.icon_finance_select);
                financeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                contactsButton.setBackgroundColor(Color.parseColor("#0050b3"));
                contactsButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_contacts);
                contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                tarifsButton.setBackgroundColor(Color.parseColor("#0050b3"));
                tarifsButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_tarifs);
                tarifsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new ScreenControlFinInformationFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("PINS_EXTRA", pins);
                fragment.setArguments(args);
                // Unlike the contacts tab, this fragment is added without a tag, and its
                // back-stack entry is named "3".
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(Integer.toString(3));
                transaction.commit();
                title.setText(R.string.financial_information);
            }
        });
    }

    /**
     * Built as a field initializer, so it exists before onCreateView. Only onPageSelected does any
     * work.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageIndicator.notifyDataSetChanged();
        }
    };

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
