/*
 * Builds the contact faces screen of a three-tab section. It wires the three tab buttons, hands
 * the pin list from the "PINS_EXTRA" argument to a ViewPager adapter with a dot indicator, and
 * sets up the activity's toolbar. onCreateView attaches the tab listeners before simulating a tap
 * on the contacts tab, so that tap only restyles the buttons. Tapping tariffs or finance replaces
 * this fragment in the content frame with the matching sibling, passing on the same pin list and
 * retitling the toolbar. A tap on the update icon spins it for three seconds.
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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPageContactFacesAdapter;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlContactFacesFragment extends Fragment {

    /**
     * Created in onCreateView and returned by getPagerAdapter, so it is null until the view has
     * been built.
     */
    public ViewPageContactFacesAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;
    /**
     * Read from the "PINS_EXTRA" argument in onCreateView. The tab listeners read this field at
     * tap time and forward it to the next fragment.
     */
    public ArrayList<PinForLKWrapper> pins;
    /**
     * Only the selection callback acts: it redraws the indicator so the highlighted dot follows
     * the current page. It reads pageIndicator, so it must not fire before onCreateView assigns
     * that field.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            pageIndicator.notifyDataSetChanged();
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so data arrives
     * only through setArguments.
     */
    public ScreenControlContactFacesFragment() {
    }

    /**
     * Each listener gives its own button the highlight background, black text and "_select" icon,
     * and resets the other two buttons to the default look, so one tab appears selected after any
     * tap. getActivity() is called directly here, so the fragment must be attached.
     */
    public void bindTabButtons(final View view) {
        final Button contactsButton = (Button) view.findViewById(R.id.contacts);
        final Button tarifsButton = (Button) view.findViewById(R.id.tarifs);
        final Button financeButton = (Button) view.findViewById(R.id.finance);
        final Activity activity = getActivity();

        // The title lives in the activity's toolbar, not in this fragment's layout, so the text
        // set here outlasts this fragment.
        View toolbarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbarView.findViewById(R.id.toolbar_title);
        // Selecting the current tab only restyles the buttons and starts no transaction. This is
        // why onCreateView can fire it during view creation.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsButton.setBackgroundColor(Color.parseColor("#ffd500"));
                // Change text color
                contactsButton.setTextColor(Color.BLACK);
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.icon_contacts_select);
                // The top slot draws the icon above the button text, at its intrinsic size.
                contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                tarifsButton.setBackgroundColor(Color.parseColor("#0050b3"));
                tarifsButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_tarifs);
                tarifsButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                financeButton.setBackgroundColor(Color.parseColor("#0050b3"));
                financeButton.setTextColor(Color.WHITE);
                d = ContextCompat.getDrawable(activity, R.drawable.icon_finance);
                financeButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
        });

        // After restyling, this replaces the content frame with a new tariffs fragment that
        // carries the current pins. It records the transaction on the back stack, so Back returns
        // here, and then retitles the toolbar.
        tarifsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tarifsButton.setBackgroundColor(Color.parseColor("#ffd500"));
                // Change text color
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

                Fragment fragment = new ScreenControlTariffsFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("PINS_EXTRA", pins);
                fragment.setArguments(args);
                // "4" is only the back stack entry name. commit() schedules the transaction
                // instead of running it at once.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(Integer.toString(4)).commit();
                title.setText(R.string.my_tariffs);
            }
        });

        // Follows the same flow as the tariffs listener, but opens the financial information
        // fragment under back stack name "3".
        financeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                financeButton.setBackgroundColor(Color.parseColor("#ffd500"));
                // Change text color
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

                Fragment fragment = new ScreenControlFinInformationFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("PINS_EXTRA", pins);
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(Integer.toString(3)).commit();
                title.setText(R.string.financial_information);
            }
        });
    }

    public ViewPageContactFacesAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView,
                             ViewGroup parentView, Bundle instanceState) {

        final View view = inflaterView.inflate(R.layout.screen_control_contact_faces_fragment, parentView, false);

        final FragmentActivity activity = getActivity();

        //Bind buttons
        bindTabButtons(view);

        // This throws if no arguments were set. A missing key yields null, which reaches the
        // adapter and the tab listeners.
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");

        // На старте перенаправим на типа пунктa меню.
        View button = view.findViewById(R.id.contacts);
        // performClick runs the contacts listener synchronously, so the contacts tab already looks
        // selected when the view is returned.
        button.performClick();

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

        pagerAdapter = new ViewPageContactFacesAdapter(getChildFragmentManager(), pins);
        pager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorPin);
        pageIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(pageChangeListener);

        // This converts 6 dp to pixels: at a density of 2.0 the radius is 12 px.
        final float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(6 * density);
        pageIndicator.setPageColor(0xFFFFFFFF);
        pageIndicator.setFillColor(getActivity().getResources().getColor(R.color.circle_indicator_blue));


        // The update and help icons also belong to the activity toolbar, so each screen sets their
        // state when it is created. This one shows update and hides help.
        ViewGroup actionBarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final ImageView updateIcon = (ImageView) actionBarView.findViewById(R.id.updateIcon);
        updateIcon.setImageResource(R.drawable.reload_icon);

        // A tap starts an endlessly repeating rotation and schedules its removal 3000 ms later on
        // a new Timer thread. The task cancels its own timer, so that thread ends after the single
        // run.
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.clockwise_rotation);
                animation.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(animation);
                final Timer timer = new Timer();
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // The fragment may have been detached while the timer was running
                        Activity currentActivity = getActivity();
                        if (currentActivity != null) {
                            // clearAnimation touches a view, so it must run on the main thread
                            // rather than the Timer thread.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateIcon.clearAnimation();
                                }
                            });
                        }
                    }
                };
                timer.schedule(task, 3000);
            }
        });
        updateIcon.setVisibility(View.VISIBLE);

        ImageView help = (ImageView) actionBarView.findViewById(R.id.toolbarHelp);
        help.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
