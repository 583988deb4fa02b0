/*
 * Shows a tariff page for one PIN from the argument list: the PIN name, a heading built from the
 * first tariff's name and full cost, and one expandable options group. The group's children are
 * fetched from the remote service each time the user expands it. onCreate reads the arguments,
 * onCreateView inflates rootView, and onActivityCreated binds the heading and installs the group
 * click listener. The listener's callback fills the group and expands it, or shows the failure
 * message.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.TariffsAdapter;
import ru.priridex.cesarcar_home.data.adapter.group.GroupTrfChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupTrfParent;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Option;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Options;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;
import ru.priridex.cesarcar_home.utils.ToastUtil;

public class PageTariffsFragment extends Fragment {

    public View rootView;

    public int pageNumber;

    public ArrayList<PinForLKWrapper> pins;

    /**
     * Stores the page number and PIN list under the keys that onCreate reads back.
     */
    public static PageTariffsFragment newInstance(int pageNumber, ArrayList<PinForLKWrapper> pins) {
        PageTariffsFragment pageFragment = new PageTariffsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", pageNumber);
        arguments.putParcelableArrayList("PINS_EXTRA", pins);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();

        final ExpandableListView expandableListView = rootView.findViewById(R.id.expandableListView);

        // Throws when pageNumber is not a valid index of pins.
        PinForLKWrapper w = pins.get(pageNumber);

        ((TextView) rootView.findViewById(R.id.tvPin)).setText(w.getPinName());

        ArrayList<Tariff> tariff = new ArrayList<>(w.getPin().getTariff());
        // Only the first tariff is read. The heading then wraps its name in spaced quotes. For
        // name Base and cost 1200 it reads: tariff label, " Base ", ". ", full-cost label, 1200,
        // roubles label.
        Tariff pinTariff = tariff.get(0);

        ((TextView) rootView.findViewById(R.id.tvNameTariff)).setText(a.getString(R.string.tariff) + " \" " + pinTariff.getTariffName() + " \". " + a.getString(R.string.tariff_full_cost) + " " + pinTariff.getFullTariffCost() + " " + a.getString(R.string.tariff_rubles));

        // The list always holds exactly this one group. Its children are set only when the user
        // expands it.
        final ArrayList<GroupTrfParent> groups = new ArrayList<>();
        final GroupTrfParent optionsGroup = new GroupTrfParent();
        optionsGroup.setTitle(a.getString(R.string.navigation_options));

        groups.add(optionsGroup);

        final TariffsAdapter adapter = new TariffsAdapter(rootView.getContext(), groups);
        expandableListView.setAdapter(adapter);
        // Removes the default expand indicator.
        expandableListView.setGroupIndicator(null);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                // An open group is simply collapsed, with no request.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    // Each expansion starts from an empty list so repeated openings do not
                    // duplicate options. The list is then refilled from the response for this PIN.
                    optionsGroup.setChildren(new ArrayList<>());
                    RemoteService remoteService = DataProvider.getInstance(a).getRemoteService();
                    remoteService.getOptions(w.getPin().getPin(), new Callback<Options>() {
                        @Override
                        public void onResponse(@NotNull final Call<Options> call, @NotNull final Response<Options> response) {
                            Options body = response.body();
                            // A missing body and a body without options both lead to the failure
                            // message.
                            Collection<Option> options = body != null ? body.getOptions() : null;
                            if (options != null) {
                                ArrayList<Option> list = new ArrayList<>(options);
                                for (Option option : list) {
                                    final GroupTrfChild t = new GroupTrfChild();
                                    // For example, option X costing 150 becomes key "X," and value
                                    // "150 " plus the rouble string. It is marked active when the
                                    // option is connected.
                                    t.setKey(option.getOptionName() + ",");
                                    t.setValue(option.getOptionCost() + " " + a.getString(R.string.tariff_rub));
                                    t.setActive(option.getConnected());
                                    optionsGroup.getChildren().add(t);
                                }
                                adapter.notifyDataSetChanged();
                                // Expands only after the adapter is notified, so the new children
                                // appear.
                                expandableListView.expandGroup(groupPosition);
                            } else {
                                ToastUtil.showSuccess(getString(R.string.fail_take_option), PageTariffsFragment.this.getActivity());
                            }
                        }

                        @Override
                        public void onFailure(@NotNull final Call<Options> call, @NotNull final Throwable t) {
                            // A failed request shows the failure message and collapses the empty group.
                            ToastUtil.showSuccess(a.getString(R.string.fail_take_option), a);
                            parent.collapseGroup(groupPosition);
                        }
                    });
                }
                // Returning false leaves the list's own expand and collapse handling in place
                // after this listener.
                return false;
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_tarrifs_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_pins", pins);
    }
}
