/*
 * Shows one page of contact persons for a single entry of the pin list, picked by the page index
 * given to newInstance. newInstance stores the index and the list in the arguments, onCreate reads
 * them back, and onCreateView inflates the layout into rootView. onActivityCreated then builds an
 * expandable list of contact persons and the add-contact button from that entry, so it depends on
 * the other two having run first. loadContacts, when called, fetches tariff data, and mergePins
 * swaps the updated Pin objects into the wrappers whose pin strings match.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.priridex.cesarcar_home.CrossAppSingleton;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.ContactFacesAdapter;
import ru.priridex.cesarcar_home.data.adapter.group.GroupCFChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupCFParent;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contact;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPerson;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPersons;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contacts;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.AddEditContactFacesFragment;

public class PageContactFacesFragment extends Fragment {
    /**
     * Index into pins of the entry this page shows; it is used with get, so it must be below
     * pins.size().
     */
    public int pageNumber;
    public ArrayList<PinForLKWrapper> pins;

    /**
     * Assigned in onCreateView and read by onActivityCreated and the callbacks.
     */
    public View rootView;
    /**
     * Assigned in onActivityCreated, so loadContacts must not be called before that.
     */
    public FrameLayout progressFrame;

    /**
     * The keys "arg_page_number" and "PINS_EXTRA" must match the ones onCreate reads.
     */
    public static PageContactFacesFragment newInstance(int page, ArrayList<PinForLKWrapper> pins) {
        PageContactFacesFragment pageFragment = new PageContactFacesFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        arguments.putParcelableArrayList("PINS_EXTRA", pins);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    public void loadContacts() {
        DataProvider dataProvider = DataProvider.getInstance(getActivity());
        RemoteService remoteService = dataProvider.getRemoteService();
        // Shown before the request and hidden in both callbacks, so a failed request does not
        // leave it on screen.
        progressFrame.setVisibility(View.VISIBLE);
        remoteService.loadMobileTariff(new Callback<MobileTariff>() {
            @Override
            public void onResponse(@NotNull Call<MobileTariff> call, @NotNull Response<MobileTariff> response) {
                // This page's pin string and the response body go to the sorter, and the result is
                // merged into the whole list, not only this page's entry.
                String pinStr = pins.get(pageNumber).getPin().getPin();
                ArrayList<Pin> resultPins = Utils.getSortedPins(response.body(), pinStr);
                mergePins(resultPins);

                progressFrame.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MobileTariff> call, Throwable t) {
                // On failure the pins stay unchanged.
                progressFrame.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: wrapper pin strings are ["A","B"] and the results are "B" and "C". "B" is found at
     * index 1, so wrapper 1 gets the new Pin; "C" gives -1 and is ignored. If a pin string occurs
     * twice among the wrappers, indexOf returns the first, so only that wrapper is updated. A null
     * or empty pins list changes nothing.
     */
    public final void mergePins(ArrayList<Pin> resultPins) {
        if (pins != null && !pins.isEmpty()) {
            ArrayList<String> newPins = new ArrayList<>();
            // The old strings are all collected before any replacement, so each match is made
            // against the original pins.
            ArrayList<String> pinsStrings = new ArrayList<>();

            for (int i = 0; i < resultPins.size(); i++)
                newPins.add(resultPins.get(i).getPin());

            for (int i = 0; i < pins.size(); i++)
                pinsStrings.add(pins.get(i).getPin().getPin());

            for (int i = 0; i < newPins.size(); i++) {
                int index = pinsStrings.indexOf(newPins.get(i)); //находим индекс нового пина среди старых
                if (index != -1) { //если нашли, то заменяем старый пин на новый
                    pins.get(index).setPin(resultPins.get(i));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Final so the add-contact listener can read this entry's contract id.
        final PinForLKWrapper pinWrapper = pins.get(pageNumber);

        progressFrame = (FrameLayout) rootView.findViewById(R.id.progress_frame);

        TextView tvPin = (TextView) rootView.findViewById(R.id.tvPin);
        tvPin.setText(pinWrapper.getPinName());

        TextView tvName = (TextView) rootView.findViewById(R.id.tvName);
        // The view named tvName shows the contract id, not a person's name.
        tvName.setText(pinWrapper.getPin().getContractId());

        ExpandableListView expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        ArrayList<ContactPersons> contactPersonses = new ArrayList<>(pinWrapper.getPin().getContactPersons());
        // Only the first ContactPersons entry is shown, so the entry must hold at least one.
        ArrayList<ContactPerson> contactPersons = new ArrayList<>(contactPersonses.get(0).getContactPersonses());

        final Activity activity = getActivity();

        ArrayList<GroupCFParent> groups = new ArrayList<>();

        for (int i = 0; i < contactPersons.size(); i++) {
            GroupCFParent groupParent = new GroupCFParent();

            ContactPerson contactPerson = contactPersons.get(i);
            // Groups are numbered from 1: the third person gets "3".
            groupParent.setTitle(String.valueOf(i + 1));
            groupParent.setNote(contactPerson.getContactName());

            GroupCFChild groupChildName = new GroupCFChild();
            groupChildName.setTitle(activity.getString(R.string.cf_full_name));
            groupChildName.setSubtitle(contactPerson.getContactName());
            groupParent.addChild(groupChildName);

            GroupCFChild groupChildPriority = new GroupCFChild();
            groupChildPriority.setTitle(activity.getString(R.string.cf_priority_contact));
            groupChildPriority.setSubtitle(contactPerson.getSorting());
            groupParent.addChild(groupChildPriority);

            ArrayList<Contacts> c = new ArrayList<>(contactPerson.getContacts());
            ArrayList<Contact> contacts = new ArrayList<>();
            // Contacts come only from the first Contacts entry, and only when the list, that entry
            // and its inner list are all present; otherwise the person gets no communication rows.
            if (c.size() > 0 && c.get(0) != null && c.get(0).getContacts() != null)
                contacts = new ArrayList<>(c.get(0).getContacts());

            for (Contact contact : contacts) {
                GroupCFChild groupChildCommunication = new GroupCFChild();
                groupChildCommunication.setTitle(activity.getString(R.string.cf_communications));
                // Uses the first non-null of mobile, undefined, work, email and home. A contact
                // with only email and home shows the email; if all five are null, the subtitle
                // stays unset.
                if (contact.getMobilephone() != null)
                    groupChildCommunication.setSubtitle(contact.getMobilephone());
                else if (contact.getUndefined() != null)
                    groupChildCommunication.setSubtitle(contact.getUndefined());
                else if (contact.getWorkphone() != null)
                    groupChildCommunication.setSubtitle(contact.getWorkphone());
                else if (contact.getEmail() != null)
                    groupChildCommunication.setSubtitle(contact.getEmail());
                else if (contact.getHomephone() != null)
                    groupChildCommunication.setSubtitle(contact.getHomephone());
                // Each contact adds two rows, its channel and then its priority, so a person with
                // two contacts has six children in all.
                groupParent.addChild(groupChildCommunication);

                GroupCFChild groupChildCommPriority = new GroupCFChild();
                groupChildCommPriority.setTitle(activity.getString(R.string.cf_priority_communications));
                groupChildCommPriority.setSubtitle(contact.getSorting());
                groupParent.addChild(groupChildCommPriority);
            }

            groupParent.setContact(contactPerson);

            groups.add(groupParent);
        }

        expandableListView.setAdapter(new ContactFacesAdapter(rootView.getContext(), groups));
        // The first group starts expanded.
        expandableListView.expandGroup(0);
        // Null removes the default expand arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click unhandled, so the list still expands or
                // collapses the group itself.
                return false;
            }
        });

        Button addContact = (Button) rootView.findViewById(R.id.addContact);
        addContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While CrossAppSingleton is enabled, the click goes to its callback and the
                // editor is not opened.
                if (CrossAppSingleton.isEnabled()) {
                    CrossAppSingleton.invokeCallback(getActivity());
                    return;
                }

                AddEditContactFacesFragment addEditContactFacesFragment
                        = AddEditContactFacesFragment.newInstance("", null, pinWrapper.getPin().getContractId());
                // The replace goes through the manager that holds the parent fragment, so the
                // editor takes content_frame in place of the parent screen, not inside the pager;
                // this page must be nested in a parent fragment.
                getParentFragment().getFragmentManager()
                        .beginTransaction().replace(R.id.content_frame, addEditContactFacesFragment)
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the keys newInstance wrote; pins may be null if the caller gave no list.
        pageNumber = getArguments().getInt("arg_page_number");
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_contact_faces_pager_fragment, container,
                false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under keys of their own, separate from the argument keys.
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_pins", pins);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
