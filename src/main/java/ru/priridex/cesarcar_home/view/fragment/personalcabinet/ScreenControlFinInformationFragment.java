/*
 * Builds the financial information screen of the same three-tab section. It wires the tab buttons,
 * marks finance as selected by simulating a tap, hands the "PINS_EXTRA" pin list to a pager
 * adapter with a dot indicator, and sets up the activity toolbar. Tapping contacts or tariffs
 * replaces this fragment in the content frame with that sibling, passing the same pins and
 * retitling the toolbar. The finance tab only restyles the buttons. The update icon spins for
 * three seconds after each tap.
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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerFinInformationAdapter;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlFinInformationFragment extends Fragment {

    /**
     * Read from arguments in onCreateView. The contacts and tariffs listeners read this field at
     * tap time and forward it.
     */
    public ArrayList<PinForLKWrapper> pins;
    public CirclePageIndicator pageIndicator;
    /**
     * Only selection matters: it redraws the indicator dots. It depends on pageIndicator having
     * been assigned in onCreateView.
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
     * The framework recreates fragments through this public no-argument constructor, so data comes
     * only through arguments.
     */
    public ScreenControlFinInformationFragment() {
    }

    /**
     * Each listener highlights its own button with a highlight background, black text and
     * "_select" icon, and resets the other two to the default look. This keeps one tab looking
     * selected. The fragment must be attached, since getActivity() is used directly.
     */
    public void bindTabButtons(final View view) {
        final Button contactsButton = (Button) view.findViewById(R.id.contacts);
        final Button tarifsButton = (Button) view.findViewById(R.id.tarifs);
        final Button financeButton = (Button) view.findViewById(R.id.finance);
        final Activity activity = getActivity();

        // The title belongs to the activity toolbar, so the text set here persists after this
        // fragment is replaced.
        View toolbarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbarView.findViewById(R.id.toolbar_title);
        // This opens the contact faces screen, which on creation simulates a tap on its own
        // contacts tab, so its buttons also show contacts as selected.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsButton.setBackgroundColor(Color.parseColor("#ffd500"));
                // Change text color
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

                Fragment fragment = new ScreenControlContactFacesFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("PINS_EXTRA", pins);
                fragment.setArguments(args);
                // Unlike the tariffs transaction, this one tags the fragment with its class name,
                // so the fragment manager can find it by that tag. "2" is only the back stack
                // entry name.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, ScreenControlContactFacesFragment.class.getName()).addToBackStack(Integer.toString(2)).commit();
                title.setText(R.string.contact_faces);
            }
        });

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
                // This uses the same back stack name "4" as the tariffs switch on the contact
                // faces screen.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(Integer.toString(4)).commit();
                title.setText(R.string.my_tariffs);
            }
        });

        // This only restyles the buttons, with no transaction, which lets onCreateView fire it
        // during view creation.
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
            }
        });
    }

    /**
     * The order matters: tab listeners, then pins, then the simulated finance tap, then the pager
     * and indicator, then the toolbar icons.
     */
    @Override
    public View onCreateView(LayoutInflater inflaterView,
                             ViewGroup parentView, Bundle instanceState) {

        final View view = inflaterView.inflate(R.layout.screen_control_fin_information_fragment, parentView, false);

        //Bind buttons
        bindTabButtons(view);

        // This throws if the fragment has no arguments. A missing key leaves pins null for the
        // adapter and the listeners.
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");

        // На старте перенаправим на типа пунктa меню.
        View button = view.findViewById(R.id.finance);
        // performClick runs the finance listener synchronously, so the buttons are styled before
        // the view is returned.
        button.performClick();

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pagerFinInformation);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pager.setAdapter(new ViewPagerFinInformationAdapter(getChildFragmentManager(), pins));

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorPin);
        pageIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(pageChangeListener);

        final float density = getResources().getDisplayMetrics().density;
        // This is 6 dp in pixels, for example 12 px at a density of 2.0.
        pageIndicator.setRadius(6 * density);
        // 0xFFFFFFFF is opaque white for the unselected dots. The fill colour marks the current
        // page.
        pageIndicator.setPageColor(0xFFFFFFFF);
        pageIndicator.setFillColor(getResources().getColor(R.color.circle_indicator_blue));

        // The update and help icons sit in the activity toolbar, so this screen sets them on
        // creation: update shown, help hidden.
        ViewGroup actionBarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final ImageView updateIcon = (ImageView) actionBarView.findViewById(R.id.updateIcon);
        updateIcon.setImageResource(R.drawable.reload_icon);

        // A tap starts an endless rotation that a one-shot Timer task removes later.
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
                        // Cancelling inside run lets the Timer thread end after this single task.
                        // getActivity() is checked because the fragment may be detached by then.
                        timer.cancel();
                        Activity activity = getActivity();
                        if (activity != null) {
                            // clearAnimation touches a view, so it is posted to the main thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateIcon.clearAnimation();
                                }
                            });
                        }
                    }
                };
                // Each tap starts a separate Timer that stops the spin after 3000 ms and then ends.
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
