/*
 * Shows one ViewPager page per trinket state passed in the fragment arguments, with a circle page
 * indicator, and opens on the page whose pin matches the pin saved in preferences. Every page
 * selection, including the first one triggered by hand, saves that page's pin as the current pin
 * and sets the toolbar title to the stored name of that trinket. The fragment also shows the
 * shared activity toolbar's reload icon, which spins for three seconds on click. It shows the help
 * icon only when tips are enabled.
 */
package ru.priridex.cesarcar_home.view.fragment.management;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerPinAdapter;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlPinFragment extends Fragment {

    public Activity activity;
    /**
     * Read from the arguments in onCreateView; pageChangeListener indexes into it, so it must be
     * set before any page is selected.
     */
    public ArrayList<TrinketState> trinketStates;
    public PreferencesService preferencesService;
    public CirclePageIndicator pageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
/**
 * Создаем View фрагмента с ViewPager всех пинов
 * */
        activity = getActivity();
        View view = inflater.inflate(R.layout.screen_control_fragment_pin,
                container, false);

        //Инициализация ViewPager
        Bundle bundle = this.getArguments();
        // The same list is handed to the adapter, so page index i corresponds to
        // trinketStates.get(i).
        trinketStates = bundle.getParcelableArrayList("STATES_EXTRA");
        ViewPager mPager = (ViewPager) view.findViewById(R.id.pagerPin);
        mPager.setAdapter(new ViewPagerPinAdapter(getChildFragmentManager(),trinketStates));

        pageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicatorPin);
        pageIndicator.setViewPager(mPager);
        // Registered after the indicator binds to the pager, so swiping also updates the saved pin
        // and the toolbar title.
        mPager.addOnPageChangeListener(pageChangeListener);
        final float density = getResources().getDisplayMetrics().density;
        // Converts a 6 dp radius to pixels; at density 2.0 this gives 12 px.
        pageIndicator.setRadius(6 * density);
        pageIndicator.setPageColor(Color.WHITE);
        pageIndicator.setFillColor(Color.parseColor("#0050b3"));
        preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
        String currentPin = preferencesService.getCurrentPin();
        int position = 0;
        int counter = 0;
        // Finds the index whose pin equals the saved one. If several match, the last one wins; if
        // none match, the pager stays at page 0.
        for(TrinketState trinketState : trinketStates){
            if (trinketState.getPin().equals(currentPin)){
                position = counter;
            }
            counter++;
        }
        // Called directly because setCurrentItem does not report a selection when the target is
        // already the current page, as with position 0. Without this call the title and saved pin
        // would not be set on first display.
        pageChangeListener.onPageSelected(position);
        mPager.setCurrentItem(position);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        final ImageView updateIcon = (ImageView) toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setImageResource(R.drawable.reload_icon);
        updateIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.clockwise_rotation);
                // The rotation repeats until the timer task below clears it.
                anim.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(anim);
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs only this one task, so cancelling it ends its thread. The
                        // animation must be cleared on the UI thread, hence runOnUiThread.
                        timer.cancel();
                        activity.runOnUiThread(new Runnable(){
                            public void run() {
                                updateIcon.clearAnimation();
                            }
                        });
                    }
                };
                // убираем анимацию через 3 секунды
                timer.schedule(timerTask, 3000);
            }
        });
        updateIcon.setVisibility(View.VISIBLE);

        // параметры для иконки помощи
        ImageView help = (ImageView) toolbar.findViewById(R.id.toolbarHelp);
        // The help icon sits on the toolbar shared by all screens, so it is hidden here when tips
        // are off.
        if (preferencesService.isTipsEnabled()) {
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenControlHelpFragment fragment = ScreenControlHelpFragment
                            .newInstance(activity.getString(R.string.help_pin), activity.getString(R.string.pin));
                    // Replaces the whole content frame with the help screen and adds it to the
                    // back stack, so Back returns here.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

                }
            });
        } else {
            help.setVisibility(View.GONE);
        }
        return view;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageSelected(int i) {
            // Skips the update for an empty list or an index past its end, for example index 3
            // with only 3 states.
            if (!trinketStates.isEmpty() && trinketStates.size()>i){
                // меняем заголовок
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                TextView mTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
                long trinketId = trinketStates.get(i).getId();
                // Saving the pin here lets the next creation of this fragment reopen on the same
                // page.
                preferencesService.setCurrentPin(trinketStates.get(i).getPin());
                mTitleTextView.setText(preferencesService.getTrinketName(trinketId));
                pageIndicator.notifyDataSetChanged();
            }

        }
    };
}
