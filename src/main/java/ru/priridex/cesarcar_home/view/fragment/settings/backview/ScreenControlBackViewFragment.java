/*
 * Lets the user swipe through back-view styles in a ViewPager and save the shown style as the skin
 * of one or more trinkets. pageChangeListener keeps currentPage in step with the pager and
 * refreshes the circle indicator. The Save button opens a multi-choice dialog of trinket names
 * from PreferencesService; confirming writes String.valueOf(currentPage) as the skin of each
 * checked trinket. onCreateView also hides the hosting toolbar's update icon and sets its title.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.backview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerBackViewAdapter;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.cyvitra.CirclePageIndicator;

public class ScreenControlBackViewFragment extends Fragment {

    public Activity activity;

    public CirclePageIndicator indicator;
    /**
     * Index of the page shown in the pager, stored as the skin text, e.g. page 2 is saved as "2".
     */
    public int currentPage;

    public ArrayList<TrinketState> states;

    public PreferencesService preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.screen_control_back_view_fragment, container, false);

        // Requires a STATES_EXTRA list in the arguments; states.size() below is read without a
        // null check.
        states = getArguments().getParcelableArrayList("STATES_EXTRA");

        ViewPager pager = view.findViewById(R.id.pagerBackView);
        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        pager.setAdapter(new ViewPagerBackViewAdapter(getChildFragmentManager()));
        indicator = view.findViewById(R.id.indicatorFeedBack);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(pageChangeListener);

        final float density = getResources().getDisplayMetrics().density;
        // Radius is 6 dp converted to pixels, e.g. density 2.0 gives 12 px.
        indicator.setRadius(6 * density);
        indicator.setPageColor(0xFFFFFFFF);
        indicator.setFillColor(Color.parseColor("#0050b3"));

        preferences = DataProvider.getInstance(activity).createPreferencesService(activity);
        // names[i] belongs to states[i], and the dialog reports choices by that index.
        // checkedItems is indexed the same way, so each trinket has its own checked flag.
        final String[] names = new String[states.size()];
        final boolean[] checkedItems = new boolean[states.size()];
        int i = 0;
        for (TrinketState item : states) {
            String name = preferences.getTrinketName(item.getId());
            String skin = preferences.getTrinketSkin(item.getId());
            names[i++] = name;
            // Every trinket starts unchecked.
            checkedItems[i - 1] = false;
        }

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every open because the dialog is given null for its checked states, so
                // all rows appear unchecked and the flags must match.
                Arrays.fill(checkedItems, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(activity.getString(R.string.install_back_view))
                        .setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // which is the row index into names, and so also into states and
                                // checkedItems.
                                checkedItems[which] = isChecked;
                            }
                        })
                        .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Apply the currently shown back view to every checked trinket

                                for (int j = 0; j < checkedItems.length; j++) {
                                    TrinketState item = states.get(j);
                                    boolean checked = checkedItems[j];
                                    if (checked) {
                                        // The skin saved is the pager page shown when Confirm is
                                        // pressed.
                                        preferences.setTrinketSkin(item.getId(), String.valueOf(currentPage));
                                        // A toast is shown once per checked trinket, so checking
                                        // three trinkets shows it three times.
                                        ToastUtil.showSuccess(getString(R.string.skin_changed), getActivity());
                                    }
                                }
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                builder.show();
            }
        });

        // Called by hand so currentPage and the indicator start at page 0 without waiting for a
        // swipe; indicator is already assigned above.
        pageChangeListener.onPageSelected(0);

        // Looks up the toolbar in the hosting activity, so that activity's layout must contain
        // R.id.toolbar with updateIcon and toolbar_title.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView update = toolbar.findViewById(R.id.updateIcon);
        update.setVisibility(View.GONE);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(activity.getString(R.string.back_view));

        return view;
    }

    public ViewPager.OnPageChangeListener pageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This is the only place currentPage is set, and the Save dialog reads it when Confirm
            // is pressed.
            currentPage = position;
            indicator.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
