/*
 * Static no-data screen inside a tabbed host: it inflates its layout, hides the toolbar's update
 * and help icons, and leaves both tab callbacks empty.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.utils.FragmentWithTab;

public class MockNoDataAvailableFragment extends FragmentWithTab {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mock_no_data_avalibale_fragment, container, false);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.toolbarHelp)).setVisibility(View.GONE);
        return view;
    }

    /**
     * Nothing to refresh, because the layout holds no data.
     */
    @Override
    public void refreshTab() {

    }

    /**
     * The tab position is ignored.
     */
    @Override
    public void showTab(int pos) {

    }
}
