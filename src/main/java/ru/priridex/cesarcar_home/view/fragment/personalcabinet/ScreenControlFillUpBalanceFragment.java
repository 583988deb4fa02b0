/*
 * Shows a paged balance top-up screen. A ViewPager adapter is fed the pin list from the
 * "PINS_EXTRA" argument, with a dot indicator, and the toolbar title shows the pin of the visible
 * page. The page listener uses both pins and pageIndicator, so onCreateView assigns both before
 * calling the listener by hand for page 0, which ViewPager does not report by itself. The update
 * icon is hidden and the help icon removed.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerFillUpBalanceAdapter;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlFillUpBalanceFragment extends Fragment {

    public ArrayList<Pin> pins;
    public CirclePageIndicator pageIndicator;

    /**
     * Page index i indexes pins directly, so the adapter's pages must line up with the list.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {

            View toolbarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView title = (TextView) toolbarView.findViewById(R.id.toolbar_title);
            title.setText(pins.get(i).getPin());

            pageIndicator.notifyDataSetChanged();
        }
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflaterView,
                             ViewGroup parentView, Bundle instanceState) {

        final View view = inflaterView.inflate(R.layout.screen_control_fill_up_balance, parentView, false);

        pins = getArguments().getParcelableArrayList("PINS_EXTRA");

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pagerWebView);

        FragmentManager fm;
        // The child manager scopes the page fragments to this fragment.
        fm = getChildFragmentManager();

        pager.setAdapter(new ViewPagerFillUpBalanceAdapter(fm, pins));

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorPin);
        pageIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(pageChangeListener);

        final float density = getResources().getDisplayMetrics().density;
        // This is 6 dp in pixels, for example 18 px at a density of 3.0.
        pageIndicator.setRadius(6 * density);
        pageIndicator.setPageColor(0xFFFFFFFF);
        pageIndicator.setFillColor(getActivity().getResources().getColor(R.color.new_style_blue));

        // This sets the title for the first page. With an empty pin list, get(0) throws here.
        pageChangeListener.onPageSelected(0);

        ViewGroup actionBarView = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView update = (ImageView) actionBarView.findViewById(R.id.updateIcon);
        // INVISIBLE keeps the icon's space in the toolbar, unlike the GONE used for help.
        update.setVisibility(View.INVISIBLE);

        ImageView help = (ImageView) actionBarView.findViewById(R.id.toolbarHelp);
        help.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
