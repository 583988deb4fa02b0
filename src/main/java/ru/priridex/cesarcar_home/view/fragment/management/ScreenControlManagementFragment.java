package ru.priridex.cesarcar_home.view.fragment.management;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerManagementAdapter;
import ru.priridex.cesarcar_home.model.response.TrinketState;

/**
 * Shows one management page (the key fob) per trinket state, starting at the saved current pin. The
 * pages are child fragments, so their bottom menus reach the activity's manager through getParentFragment().
 */
public class ScreenControlManagementFragment extends ScreenControlPagerFragment {

    public ScreenControlManagementFragment() {
        super(R.layout.screen_control_fragment_management, R.id.pagerManagement, R.id.indicatorManagement,
                R.string.help_management, R.string.navigation_management);
    }

    @Override
    protected PagerAdapter createAdapter(FragmentManager manager, ArrayList<TrinketState> states) {
        return new ViewPagerManagementAdapter(manager, states);
    }
}
