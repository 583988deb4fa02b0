/*
 * Supplies the location layout, pager and indicator ids, help text and title to
 * ScreenControlPagerFragment, and picks the adapter whose pages show location.
 */
package ru.priridex.cesarcar_home.view.fragment.management;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerLocationAdapter;
import ru.priridex.cesarcar_home.model.response.TrinketState;

/**
 * Shows one location page (the map) per trinket state, starting at the saved current pin.
 */
public class ScreenControlLocationFragment extends ScreenControlPagerFragment {

    /**
     * Only these resource ids and the adapter differ from the history screen.
     */
    public ScreenControlLocationFragment() {
        super(R.layout.screen_control_fragment_location, R.id.pagerLocation, R.id.indicatorLocation,
                R.string.help_location, R.string.position);
    }

    /**
     * Each trinket state passed in becomes one page of the location adapter.
     */
    @Override
    protected PagerAdapter createAdapter(FragmentManager manager, ArrayList<TrinketState> states) {
        return new ViewPagerLocationAdapter(manager, states);
    }
}
