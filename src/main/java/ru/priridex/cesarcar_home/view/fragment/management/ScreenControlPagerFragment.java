package ru.priridex.cesarcar_home.view.fragment.management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.custom.viewpaper.CircleTitlePageIndicator;
import ru.priridex.cesarcar_home.view.custom.viewpaper.ITitlePagerManager;

/**
 * The car screens' pagers (management, history, location): one page per trinket state (from
 * "STATES_EXTRA"), starting at the saved current pin.
 * The pages are child fragments, so their bottom menus reach the activity's manager through
 * getParentFragment(). The toolbar title and the saved current pin follow the settled page.
 */
public abstract class ScreenControlPagerFragment extends Fragment implements ITitlePagerManager {

    private final int layout;
    private final int pagerId;
    private final int indicatorId;
    private final int helpText;
    private final int helpTitle;

    protected ScreenControlPagerFragment(int layout, int pagerId, int indicatorId, int helpText, int helpTitle) {
        this.layout = layout;
        this.pagerId = pagerId;
        this.indicatorId = indicatorId;
        this.helpText = helpText;
        this.helpTitle = helpTitle;
    }

    /** The pager's adapter: one page per state. */
    protected abstract PagerAdapter createAdapter(FragmentManager manager, ArrayList<TrinketState> states);

    public Activity activity;
    public ArrayList<TrinketState> trinketStates;
    public PreferencesService preferencesService;
    public CircleTitlePageIndicator pageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(layout, container, false);

        trinketStates = getArguments().getParcelableArrayList("STATES_EXTRA");
        preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);

        ViewPager pager = (ViewPager) view.findViewById(pagerId);
        pager.setAdapter(createAdapter(getChildFragmentManager(), trinketStates));

        pageIndicator = (CircleTitlePageIndicator) view.findViewById(indicatorId);
        // Must be set before the pager scrolls: the indicator reports every settled page.
        pageIndicator.setTitlePagerManager(this);
        pageIndicator.setViewPager(pager);
        // A 6 dp radius in pixels, e.g. 12 px at density 2.0.
        final float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(6 * density);
        pageIndicator.setPageColor(Color.WHITE);
        pageIndicator.setFillColor(Color.parseColor("#0050b3"));

        // Opens on the page of the saved pin, as the other screens of the bottom menu do; page 0
        // when no state has it.
        String currentPin = preferencesService.getCurrentPin();
        int position = 0;
        for (int i = 0; i < trinketStates.size(); i++) {
            if (trinketStates.get(i).getPin().equals(currentPin)) {
                position = i;
            }
        }
        pager.setCurrentItem(position);
        // The pager does not report the page it opens on, so the title is set by hand.
        onPageSettled(position, activity);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ImageView help = (ImageView) toolbar.findViewById(R.id.toolbarHelp);
        if (preferencesService.isTipsEnabled()) {
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenControlHelpFragment fragment = ScreenControlHelpFragment
                            .newInstance(activity.getString(helpText), activity.getString(helpTitle));
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
            });
        } else {
            help.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Shows the name of the trinket on the settled page and saves its pin as the current one.
     */
    @Override
    public void onPageSettled(int page, Context context) {
        if (trinketStates.size() > page && getActivity() != null) {
            TrinketState state = trinketStates.get(page);
            preferencesService.setCurrentPin(state.getPin());
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(preferencesService.getTrinketName(state.getId()));
        }
    }
}
