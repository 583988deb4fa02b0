/*
 * Shows one pager page of accident history for the state chosen by the page number, and starts a
 * new report from it. Arguments stored by newInstance are read in onCreate; onCreateView keeps the
 * inflated view, which onActivityCreated then needs. onActivityCreated wires the create button,
 * sets pin from the chosen state, fetches a summary for it, and fills the shared historyItems list
 * behind the list adapter. The button reads pin only when clicked, so it uses the value set in
 * onActivityCreated.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.HistoryTrafficAccidentAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemHistoryTrafficAccident;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.GetSummaryEP;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.DataEP;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultGetSammaryEP;
import ru.priridex.cesarcar_home.view.fragment.trafficaccident.StepOneTrafficAccidentFragment;
import ru.priridex.cesarcar_home.view.fragment.trafficaccident.StepsValid;

public class CreationTrafficAccidentFragmentPage extends Fragment {
    /**
     * Bundle key for the page index into trinketStates.
     */
    public static final String ARGUMENT_PAGE_NUMBER = "ARGUMENT_PAGE_NUMBER";
    public static final String TRINKET_STATES = "TRINKET_STATES";
    /**
     * Made once in the constructor and handed to the adapter, so refilling it in
     * populateHistoryItems changes what the list shows.
     */
    public ArrayList<ItemHistoryTrafficAccident> historyItems;
    public HistoryTrafficAccidentAdapter historyAdapter;
    public ListView histotyListView;
    public int pageNumber;
    /**
     * Set from the state chosen by the page number and passed on to the next fragment when the
     * create button is clicked.
     */
    public String pin;
    public View rootView;
    public ArrayList<TrinketState> trinketStates;

    /**
     * Arguments go in a Bundle so the framework can hand them back when it recreates the fragment,
     * because it uses the no-argument constructor.
     */
    public static CreationTrafficAccidentFragmentPage newInstance(int page, ArrayList<TrinketState> trinketStates) {
        CreationTrafficAccidentFragmentPage creationTrafficAccidentFragmentPage = new CreationTrafficAccidentFragmentPage();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_NUMBER, page);
        args.putParcelableArrayList(TRINKET_STATES, trinketStates);
        creationTrafficAccidentFragmentPage.setArguments(args);
        return creationTrafficAccidentFragmentPage;
    }

    public CreationTrafficAccidentFragmentPage() {
        this.historyItems = new ArrayList<>();
    }

    /**
     * Clicking opens the first report step for this page's pin.
     */
    public final void setupCreateEvroprotokolButton(View rootView) {
        ((Button) rootView.findViewById(R.id.btnCreatingEvroprotokol)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SammaryEP summaryEP = new SammaryEP();
                summaryEP.setPin(CreationTrafficAccidentFragmentPage.this.pin);
                // Uses the parent fragment's manager, so this page must be nested in a parent
                // fragment; the back stack entry lets Back return to the pager.
                CreationTrafficAccidentFragmentPage.this.getParentFragment().getFragmentManager().beginTransaction().replace(R.id.content_frame, StepOneTrafficAccidentFragment.newInstance(summaryEP, new StepsValid())).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only if the fragment was made through newInstance.
        this.pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        this.trinketStates = getArguments().getParcelableArrayList(TRINKET_STATES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                // Not attached to the container because the pager adds it; the view is kept for
                // onActivityCreated.
                this.rootView = inflater.inflate(R.layout.creation_traffic_accident_fragment_page, container, false);
                ((ImageView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.updateIcon)).setVisibility(View.GONE);
                return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is wired before the fetch, so it works even when the summary fails.
        setupCreateEvroprotokolButton(this.rootView);

            FragmentActivity context = getActivity();
            RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
            GetSummaryEP getSummaryEP = new GetSummaryEP();
            // pageNumber must be a valid index: page 1 reads the second state.
            pin = this.trinketStates.get(this.pageNumber).getPin();
            getSummaryEP.setPin(pin);
            ResultGetSammaryEP resultGetSammaryEP = remoteService.getSummary(getSummaryEP);
            // When the result is false, the list gets no adapter and stays empty.
            if (resultGetSammaryEP.isResult()) {
                populateHistoryItems(resultGetSammaryEP);
                this.historyAdapter = new HistoryTrafficAccidentAdapter(context, this.historyItems);
                this.histotyListView = (ListView) this.rootView.findViewById(R.id.lvHistoryTrafficAccident);
                this.histotyListView.setAdapter(historyAdapter);
                this.histotyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The adapter is told to redraw so the new selection shows.
                        historyAdapter.setSelectedItem(i);
                        historyAdapter.notifyDataSetChanged();
                        onHistoryItemSelected(i);
                    }
                });
            }
    }

    // Selection of a history entry currently has no further action.
    public final void onHistoryItemSelected(int index) {

    }

    /**
     * Numbers entries from 1 in response order. For example, three entries get 1, 2 and 3. Items
     * are cleared before the new entries are appended.
     */
    public void populateHistoryItems(ResultGetSammaryEP resultGetSammaryEP) {
        this.historyItems.clear();
        int occum = 0;
        // Entries are taken in getData order; an empty list leaves the history empty.
        for (DataEP list : resultGetSammaryEP.getData()) {
            ItemHistoryTrafficAccident item = new ItemHistoryTrafficAccident();
            occum++;
            item.setAccidentCount(occum);
            // The date is copied as given, without parsing or formatting.
            item.setDate(list.getdTPdatetime());
            this.historyItems.add(item);
        }
    }
}
