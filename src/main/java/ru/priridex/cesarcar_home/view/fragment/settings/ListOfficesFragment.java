/*
 * Shows the stored offices in an expandable list, with the chosen contact center first and the
 * rest ordered by city. onCreateView inflates the layout, keeps the host activity and calls
 * initAdapter, which attaches an empty ExpandableListAdapter and fills it through loadOffices.
 * loadOffices reads the offices from the local service, orders them with sortOffices and, if no
 * contact center is stored yet, stores the first office in that order as the contact center. All
 * three methods use the activity field, so it must be set before initAdapter runs.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ExpandableListAdapter;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.response.Vehicle;

/**
 * Данный класс позволяет просматривать
 * список офисов
 */
public class ListOfficesFragment extends Fragment  {

    public ExpandableListView listView;
    public ExpandableListAdapter adapter;
    /**
     * Set in onCreateView before initAdapter; loadOffices and sortOffices use it to reach
     * DataProvider.
     */
    public FragmentActivity activity;

    /**
     * This override and the onDestroy, onSaveInstanceState and onResume overrides only call the
     * superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_screen,
                container, false);
        listView = view.findViewById(R.id.listView);

        activity = getActivity();
        initAdapter();

        setupActionBar();
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.INVISIBLE);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.offices_list));
    }

    public void initAdapter() {
        // The adapter starts with empty group and child lists; loadOffices adds the offices one at
        // a time.
        adapter = new ExpandableListAdapter(activity,
                new ArrayList<String>(),
                new ArrayList<ArrayList<OfficeItem>>(),false);
        listView.setAdapter(adapter);

        // Removes the dividers and the default expand indicator of the groups.
        listView.setChildDivider(null);
        listView.setDivider(null);
        listView.setGroupIndicator(null);

        loadOffices();
    }

    public final void loadOffices() {
        // Locks on Vehicle.class, so this load cannot overlap with other code that synchronizes on
        // the same class object.
        synchronized (Vehicle.class) {
            LocalService localService = DataProvider.getInstance(activity).createLocalService(activity);
            PreferencesService preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
            // sortOffices sorts a copy, so the list returned by the local service keeps its
            // original order.
            java.util.List<OfficeItem> offices = sortOffices(localService.getOffices());
            // With no offices the method returns early, and notifyDataSetChanged is not called.
            if (offices == null || offices.size() == 0)
                return;
            // -1 means no contact center is stored yet. No office matched during sorting, so the
            // first office is the one whose city comes first alphabetically: offices in Tver and
            // Moscow make the Moscow office the contact center.
            if (preferencesService.getContactCenter() == -1L) {
                preferencesService.setContactCenter(offices.get(0).getId());
            }
            for (OfficeItem item : offices) {
                adapter.addOffice(item);
            }
        }
        // Runs outside the lock, once every office has been added, so the list redraws a single
        // time.
        adapter.notifyDataSetChanged();
    }

    /**
     * Сортирует офисы: выбранный контактный центр первым, остальные по городу.
     */
    public final List<OfficeItem> sortOffices(List<OfficeItem> offices){
        List<OfficeItem> sorted = new ArrayList<>(offices);
        // DataProvider is obtained with the application context here, while the preferences
        // service is still created with the activity.
        final DataProvider dataProvider = DataProvider.getInstance(activity.getApplicationContext());
        final PreferencesService preferencesService = dataProvider.createPreferencesService(activity);
        // Read once before sorting; the comparator captures this value.
        final long contactCenter = preferencesService.getContactCenter();

        //сортировка списка
        Collections.sort(sorted, new Comparator<OfficeItem>() {
            @Override
            public int compare(OfficeItem o1, OfficeItem o2) {
                // An office whose id equals the stored contact center sorts ahead of the other
                // office: with contact center 7, office 7 goes before any city.
                if (contactCenter == o1.getId()) {
                    return -1;
                }
                if (contactCenter == o2.getId()) {
                    return 1;
                }
                // Otherwise offices are ordered by city ignoring case, so "kazan" and "Kazan"
                // compare equal and "Kazan" comes before "Moscow".
                return o1.getCity().compareToIgnoreCase(o2.getCity());
            }
        });
        return sorted;
    }
}
