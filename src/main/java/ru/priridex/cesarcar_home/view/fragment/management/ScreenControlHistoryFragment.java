/*
 * Supplies the history layout, pager and indicator ids, help text and title to
 * ScreenControlPagerFragment, and picks the adapter whose pages show history.
 */
package ru.priridex.cesarcar_home.view.fragment.management;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerHistoryAdapter;
import ru.priridex.cesarcar_home.model.response.TrinketState;

/**
 * Shows one history page per trinket state, starting at the saved current pin.
 */
public class ScreenControlHistoryFragment extends ScreenControlPagerFragment {

    /**
     * Only these resource ids and the adapter differ from the location screen.
     */
    public ScreenControlHistoryFragment() {
        super(R.layout.screen_control_fragment_history, R.id.pagerHistory, R.id.indicatorHistory,
                R.string.help_history, R.string.history_trips);
    }

    /**
     * Each trinket state passed in becomes one page of the history adapter.
     */
    @Override
    protected PagerAdapter createAdapter(FragmentManager manager, ArrayList<TrinketState> states) {
        return new ViewPagerHistoryAdapter(manager, states);
    }
}
