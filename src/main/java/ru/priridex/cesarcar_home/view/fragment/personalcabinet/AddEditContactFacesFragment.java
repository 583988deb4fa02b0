/*
 * A list fragment that lets the user add, edit or delete one contact person of a contract, whose
 * phone and e-mail values are shown as rows the user can drag to reorder. onCreateView inflates
 * the layout, attaches the drag controller and creates the remote service; onActivityCreated then
 * reads the arguments and either fills rows from the given ContactPerson or builds two blank rows,
 * and only then binds the adapter. The save and delete buttons read the rows back through the
 * adapter, map them to a request, and call the remote service. On success they reload the contacts
 * page and leave the screen; on failure they show an error and enable the button again. The fields
 * items, adapter, root, remoteService and contractId are shared by these steps, so onCreateView
 * must run before either form method.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.AddEditContactFacesAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemAddEditContacts;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteServiceSecondImpl;
import ru.priridex.cesarcar_home.model.request.personalcabinet.DeleteCustContact;
import ru.priridex.cesarcar_home.model.request.personalcabinet.InsertCustContact;
import ru.priridex.cesarcar_home.model.request.personalcabinet.UpdateCustContact;
import ru.priridex.cesarcar_home.model.response.ResultStatusCustContact;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contact;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPerson;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contacts;
import ru.priridex.cesarcar_home.utils.FragmentTagUtil;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.page.PageContactFacesFragment;

/**
 * Has two modes, chosen by whether a ContactPerson argument was given: a new-contact form with an
 * editable name, or an edit form with a fixed name and a delete button.
 */
public class AddEditContactFacesFragment extends ListFragment {

    /**
     * Row list built by initNewContactForm or populateFromPerson before setupAdapter wraps it; it
     * stays null if populateFromPerson returns early.
     */
    public ArrayList<ItemAddEditContacts> items;
    public DragSortController controller;
    public DragSortListView listView;
    /**
     * Set to true only by initNewContactForm and passed to the adapter when it is built.
     */
    public boolean isNewContact = false;
    public AddEditContactFacesAdapter adapter;
    /**
     * Inflated layout, set in onCreateView; the form methods look up the save and delete buttons
     * through it.
     */
    public View root;
    public RemoteServiceSecondImpl remoteService;
    /**
     * Read from the arguments in onActivityCreated and used only when inserting a new contact.
     */
    public String contractId;
    public TextView valueFullNameEdit;
    public TextView valueFullNameView;

    public AddEditContactFacesFragment() {
    }

    /**
     * Keys written here are read back in onActivityCreated; a null contactPerson makes the
     * fragment open in new-contact mode.
     */
    public static AddEditContactFacesFragment newInstance(String groupName, ContactPerson contactPerson, String contractId) {
        AddEditContactFacesFragment f = new AddEditContactFacesFragment();
        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        args.putParcelable("contactPerson", contactPerson);
        args.putString("contractId", contractId);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds two blank rows of types 1 and 2 and hides the delete button. INVISIBLE keeps its
     * place in the layout. It also shows the editable name field and installs a save handler that
     * inserts a new contact.
     */
    public final void  initNewContactForm() {
        ((Button)root.findViewById(R.id.btnDelete)).setVisibility(View.INVISIBLE);
        items = new ArrayList<>();
        ItemAddEditContacts elem = new ItemAddEditContacts();
        elem.setType(1);
        elem.setName("");
        items.add(elem);
        elem = new ItemAddEditContacts();
        elem.setType(2);
        elem.setName("");
        items.add(elem);
        isNewContact = true;
        valueFullNameEdit.setVisibility(View.VISIBLE);
        valueFullNameView.setVisibility(View.GONE);
        valueFullNameEdit.setHint(getActivity().getString(R.string.enter_name));
        final Button button = root.findViewById(R.id.btnSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty contractId the click does nothing, and no dialog is shown.
                if (!contractId.isEmpty()) {
                    InsertCustContact insertCustContact = new InsertCustContact();
                    insertCustContact.setName(valueFullNameEdit.getText().toString());
                    insertCustContact.setContractId(contractId);
                    // Values containing '@' are e-mails; the rest fill mobile, home and work phone in order
                    int i=0;
                    for (ItemAddEditContacts itemAddEditContacts : adapter.getItems()) {
                        if (itemAddEditContacts.getName() != null && itemAddEditContacts.getName().contains("@")) {
                            insertCustContact.setEmail(itemAddEditContacts.getName());
                        } else {
                            switch (++i) {
                                case 1: {
                                    insertCustContact.setMobilephones(itemAddEditContacts.getName());
                                    break;
                                }
                                case 2: {
                                    insertCustContact.setHomephone(itemAddEditContacts.getName());
                                    break;
                                }
                                case 3: {
                                    insertCustContact.setWorkphone(itemAddEditContacts.getName());
                                    break;
                                }
                            }
                        }
                    }
                    // Name, email and mobile phone must each be present and non-empty; home and
                    // work phone may be missing.
                    if (insertCustContact.getEmail() == null || insertCustContact.getMobilephone() == null || insertCustContact.getName() == null || insertCustContact.getEmail().isEmpty() || insertCustContact.getMobilephone().isEmpty() || insertCustContact.getName().isEmpty()) {
                        showMustCompleteDialog(getActivity());
                    }
                    else {
                        // Missing optional phones are sent as empty strings rather than null.
                        if (insertCustContact.getHomephone() == null ) {
                            insertCustContact.setHomephone("");
                        }
                        if (insertCustContact.getWorkphone() == null ) {
                            insertCustContact.setWorkphone("");
                        }

                        // Passing true disables the button so a second tap cannot send a duplicate
                        // insert while the request runs.
                        setButtonEnabled(button, true);
                        remoteService.insertCustContact(insertCustContact, new Callback<ResultStatusCustContact>() {
                            @Override
                            public void onFailure(Call<ResultStatusCustContact> call, Throwable t) {
                                // A screen that has gone by then shows nothing.
                                if (getActivity() == null) return;
                                ToastUtil.showError(getString(R.string.add_contact_fail), getActivity());
                                setButtonEnabled(button, false);
                            }

                            @Override
                            public void onResponse(@NotNull Call<ResultStatusCustContact> call, @NotNull Response<ResultStatusCustContact> response) {
                                if (getActivity() == null) return;
                                // Success needs both an HTTP success code and a true result flag
                                // in the body; anything else shows the error and enables the
                                // button again.
                                if (response.isSuccessful() && response.body().isResult()) {
                                    ToastUtil.showSuccess(getString(R.string.add_contact_success), getActivity());
                                    // The contacts page is reloaded before leaving, so the list
                                    // shows the new contact when the user goes back.
                                    refreshContactPage();
                                    getActivity().onBackPressed();
                                }
                                else {
                                    ToastUtil.showError(getString(R.string.add_contact_fail), getActivity());
                                    setButtonEnabled(button, false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the controller for the row list. Dragging starts from the drag_handle view, sorting
     * is on and removal is off. The given colour is used as the background of the row being
     * dragged.
     */
    public final DragSortController createDragController(DragSortListView list) {
        DragSortController dr = new DragSortController(list);
        dr.setDragHandleId(R.id.drag_handle);
        dr.setClickRemoveId(R.id.click_remove);
        dr.setRemoveEnabled(false);
        dr.setSortEnabled(true);
        dr.setDragInitMode(0);
        dr.setRemoveMode(0);
        dr.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cs_background_trans));
        return dr;
    }

    /**
     * Shows a message dialog telling the user that the required fields must be filled in.
     */
    public final void showMustCompleteDialog(Activity context) {
        Dialog dialog = DialogFactory.createMessageDialog(context, context.getString(R.string.must_complete_insert));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Finds the screen-control fragment by the tag FragmentTagUtil.fragmentTag(2) and asks the
     * first page of its pager to reload contacts; if no fragment has that tag, nothing is
     * reloaded.
     */
    public final void refreshContactPage() {
        ScreenControlContactFacesFragment screenControlFragment = ((ScreenControlContactFacesFragment)getFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(2)));
        if (screenControlFragment != null) {
            ((PageContactFacesFragment)screenControlFragment.getPagerAdapter().getFragment(0)).loadContacts();
        }
    }

    /**
     * The flag means "waiting": true disables the button, false enables it.
     */
    public final void setButtonEnabled(Button btn, boolean wait) {
        btn.setEnabled(!wait);
    }

    /**
     * Must run after items has been filled, because the adapter is built on that list and on
     * isNewContact.
     */
    public final void setupAdapter() {
        adapter = new AddEditContactFacesAdapter(getActivity(), items, isNewContact);
        listView.setAdapter(adapter);
    }

    /**
     * Fills the edit form from the first Contacts group of the person; if that group's contact
     * list is null, it returns without building rows or installing the save and delete handlers.
     */
    public final void populateFromPerson(final ContactPerson person) {
        ArrayList<Contact> contacts = (ArrayList<Contact>) ((ArrayList<Contacts>) person.getContacts()).get(0).getContacts();
        if (contacts == null) {
            return;
        }
        items = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            ItemAddEditContacts item = new ItemAddEditContacts();
            // Picks the row text in order of priority: mobile, then work, then home, then email. A
            // non-null undefined value overrides all of them. Example: a contact with work "555"
            // and undefined "x" gets "x"; a contact with none of these fields gets "".
            String name = "";
            if (contact.getMobilephone() != null) {
                name = contact.getMobilephone();
            }
            else if (contact.getWorkphone() != null) {
                name = contact.getWorkphone();
            }
            else if (contact.getHomephone() != null) {
                name = contact.getHomephone();
            }
            else if (contact.getEmail() != null) {
                name = contact.getEmail();
            }
            if (contact.getUndefined() != null) {
                name = contact.getUndefined();
            }
            item.setName(name);
            // The row type comes from the sorting text; a value that is not a number makes
            // parseInt throw NumberFormatException.
            item.setType(Integer.parseInt(contact.getSorting()));
            items.add(item);
            // These view and listener settings sit inside the loop, so they are applied again for
            // each contact; the handlers use only person, so each pass installs the same
            // behaviour.
            valueFullNameEdit.setVisibility(View.GONE);
            valueFullNameView.setVisibility(View.VISIBLE);
            valueFullNameView.setText(person.getContactName());
            final Button button = root.findViewById(R.id.btnSave);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateCustContact updateCustContact = new UpdateCustContact();
                    // The update is keyed by the contact id alone; neither the contract id nor the
                    // name is sent.
                    updateCustContact.setCustContactId(person.getContactId());
                    // Values containing '@' are e-mails; the rest fill mobile, home and work phone in order
                    int i=0;
                    for (ItemAddEditContacts itemAddEditContacts : adapter.getItems()) {
                        if (itemAddEditContacts.getName() != null && itemAddEditContacts.getName().contains("@")) {
                            updateCustContact.setEmail(itemAddEditContacts.getName());
                        } else {
                            switch (++i) {
                                case 1: {
                                    updateCustContact.setMobilephone(itemAddEditContacts.getName());
                                    break;
                                }
                                case 2: {
                                    updateCustContact.setHomephone(itemAddEditContacts.getName());
                                    break;
                                }
                                case 3: {
                                    updateCustContact.setWorkphone(itemAddEditContacts.getName());
                                    break;
                                }
                            }
                        }
                    }
                    // Unlike insert, only email and mobile phone are checked here.
                    if (updateCustContact.getEmail() == null || updateCustContact.getMobilephone() == null || updateCustContact.getEmail().isEmpty() || updateCustContact.getMobilephone().isEmpty()) {
                        showMustCompleteDialog(getActivity());
                    }
                    else {
                        if (updateCustContact.getHomephone() == null ) {
                            updateCustContact.setHomephone("");
                        }
                        if (updateCustContact.getWorkphone() == null ) {
                            updateCustContact.setWorkphone("");
                        }

                        // Disabled while the update runs; it is enabled again only on the failure
                        // paths, because success leaves the screen.
                        setButtonEnabled(button, true);
                        remoteService.updateCustContact(updateCustContact, new Callback<ResultStatusCustContact>() {
                            @Override
                            public void onFailure(@NotNull Call<ResultStatusCustContact> call, @NotNull Throwable t) {
                                if (getActivity() == null) return;
                                ToastUtil.showError(getString(R.string.update_contact_fail), getActivity());
                                setButtonEnabled(button, false);
                            }

                            @Override
                            public void onResponse(@NotNull Call<ResultStatusCustContact> call, @NotNull Response<ResultStatusCustContact> response) {
                                if (getActivity() == null) return;
                                if (response.isSuccessful() && response.body().isResult()) {
                                    ToastUtil.showSuccess(getString(R.string.update_contact_success), getActivity());
                                    refreshContactPage();
                                    getActivity().onBackPressed();
                                }
                                else {
                                    ToastUtil.showError(getString(R.string.update_contact_fail), getActivity());
                                    setButtonEnabled(button, false);
                                }
                            }
                        });
                    }
                }
            });
            // Delete sends only the contact id and asks for no confirmation.
            final Button button2 = root.findViewById(R.id.btnDelete);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before the request, so repeated taps cannot send it
                    // twice.
                    setButtonEnabled(button2, true);
                    DeleteCustContact deleteCustContact = new DeleteCustContact();
                    deleteCustContact.setCustContactId(person.getContactId());
                    remoteService.deleteCustContact(deleteCustContact, new Callback<ResultStatusCustContact>() {
                        @Override
                        public void onFailure(@NotNull Call<ResultStatusCustContact> call, @NotNull Throwable t) {
                            if (getActivity() == null) return;
                            ToastUtil.showError(getString(R.string.remove_contact_fail), getActivity());
                            setButtonEnabled(button2, false);
                        }

                        @Override
                        public void onResponse(@NotNull Call<ResultStatusCustContact> call, @NotNull Response<ResultStatusCustContact> response) {
                            if (getActivity() == null) return;
                            // Success reloads the contacts page and then leaves this screen, as in
                            // the insert and update paths.
                            if (response.isSuccessful() && response.body().isResult()) {
                                ToastUtil.showSuccess(getString(R.string.remove_contact_success), getActivity());
                                refreshContactPage();
                                getActivity().onBackPressed();
                            }
                            else {
                                ToastUtil.showError(getString(R.string.remove_contact_fail), getActivity());
                                setButtonEnabled(button2, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs after onCreateView, so root, the name views and remoteService already exist when one of
     * the form methods uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView works because the layout's list has the id android.R.id.list, as
        // ListFragment requires.
        listView = (DragSortListView)getListView();
        Bundle args = getArguments();
        contractId = args.getString("contractId");
        ContactPerson person = args.getParcelable("contactPerson");
        // The presence of a person chooses the mode: edit and delete, or create.
        if (person != null) {
            populateFromPerson(person);
        }
        else {
            initNewContactForm();
        }
        // The adapter is bound last because both branches above build items first.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        root = inflater.inflate(R.layout.add_edit_contact_faces_fragment, container, false);
        listView = (DragSortListView) root.findViewById(android.R.id.list);
        // The controller acts both as the float-view manager and as the touch listener, so a touch
        // on a row's handle starts the drag.
        controller = createDragController(listView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);

        // A new remote service is created each time the view is built, and the button handlers use
        // it.
        remoteService = new RemoteServiceSecondImpl(getActivity());

        valueFullNameEdit = root.findViewById(R.id.valueFullNameEdit);
        valueFullNameView = root.findViewById(R.id.valueFullNameView);

        // The toolbar belongs to the host activity, not this layout: the update icon is hidden and
        // the title set while this screen is shown.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.INVISIBLE);

        TextView screenText = toolbar.findViewById(R.id.toolbar_title);
        screenText.setText(getString(R.string.edit_contact_faces));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
