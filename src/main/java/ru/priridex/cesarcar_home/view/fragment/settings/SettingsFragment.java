/*
 * Builds the settings menu and sends each tapped row to a screen or an action, using the trinket
 * states passed in the fragment arguments. onCreateView reads those states, fills the item list
 * once through populateSettings and attaches a SettingsAdapter. Taps go through
 * handleSettingClick, which either opens a screen through openSettingScreen or shows the call-back
 * dialog. When no user phone number is stored, onCreateView also finds one in the mobile tariffs
 * for the current PIN and saves it. Row positions follow the order in which populateSettings adds
 * items, so handleSettingClick and openSettingScreen must change in step with it.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.SettingsAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSettings;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.CallBackAction;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contact;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPerson;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPersons;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contacts;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.fragment.settings.backview.ScreenControlBackViewFragment;
import ru.priridex.cesarcar_home.view.fragment.settings.feedback.ScreenControlFeedBack;

public class SettingsFragment extends Fragment implements DialogInterface.OnClickListener {

    public SettingsAdapter settingsAdapter;
    /**
     * A field of the fragment instance, so it still holds the rows when the view is created again
     * after returning from the back stack.
     */
    public ArrayList<ItemSettings> items = new ArrayList<>();
    public ListView settingsList;
    /**
     * Read from the STATES_EXTRA argument each time the view is created; it is passed on to the
     * feedback and back-view screens, and its first entry's id is used for call-back.
     */
    public ArrayList<TrinketState> states;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // получаем состояния брелоков из аргументов фрагмента
        states = getArguments().getParcelableArrayList("STATES_EXTRA");
        View view = inflater.inflate(R.layout.settings_fragment,
                container, false);
        // Filled only when empty, so building the view again does not add every row a second time.
        if (items.size() == 0)
            populateSettings();
        settingsAdapter = new SettingsAdapter(getActivity(), items);
        settingsList = view.findViewById(R.id.lvSettings);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked selected and redrawn before its action runs.
                settingsAdapter.setSelectedItem(position);
                settingsAdapter.notifyDataSetChanged();
                handleSettingClick(position);
            }
        });
        setupActionBar();
        FragmentActivity activity = getActivity();
        PreferencesService preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
        String phone = preferencesService.getUserNumber();
        // The tariff lookup runs only while no number is stored; once a number is saved it is read
        // directly.
        if (phone == null) {
            ArrayList<Pin> tariffs = DataProvider.getInstance(activity).getRemoteService().getMobileTariffs();
            if (tariffs != null) {
                String currentPin = preferencesService.getCurrentPin();
                for (Pin pin : tariffs) {
                    // Only the tariff whose PIN equals the current PIN is searched.
                    if (pin.getPin().equals(currentPin)) {
                        List<ContactPersons> cpList = new ArrayList<>(pin.getContactPersons());
                        // Only the first ContactPersons group of that tariff is examined.
                        ContactPersons cp1 = cpList.get(0);
                        List<ContactPerson> cpList2 = new ArrayList<>(cp1.getContactPersonses());
                        for (ContactPerson cp : cpList2) {
                            // Only contact persons whose sorting is "1" supply a number.
                            if (cp.getSorting().equals("1")) {
                                List contactsList = (List) cp.getContacts();
                                // Only the first Contacts entry of that person is read.
                                Contacts contacts = (Contacts) contactsList.get(0);
                                List contactItems = (List<Contact>) contacts.getContacts();
                                // For each contact a mobile phone is taken before a home phone,
                                // and a home phone before a work phone. Later contacts overwrite
                                // phone, so the last contact that has any number decides: contacts
                                // [mobile A] then [home B] give B.
                                for (Contact item : (List<Contact>) contactItems) {
                                    if (item.getMobilephone() != null){
                                        phone = item.getMobilephone();
                                    } else if (item.getHomephone() != null) {
                                        phone = item.getHomephone();
                                    } else if (item.getWorkphone() != null) {
                                        phone = item.getWorkphone();
                                    }
                                }
                                // Saved after all contacts are scanned; if no contact had a
                                // number, phone keeps the value it had before the loop.
                                preferencesService.setUserNumber(phone);
                            }
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Required by DialogInterface.OnClickListener; it does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Adds eight rows in a fixed order; their indices 0 to 7 are the positions that
     * handleSettingClick switches on.
     */
    public void populateSettings() {
        ItemSettings settingsOffices = new ItemSettings();
        settingsOffices.setTitle(getString(R.string.contacts_default));
        // The summary is the fixed text "Москва" and does not depend on the stored contact center.
        settingsOffices.setSummary("Москва");
        settingsOffices.setPosition(R.drawable.hist_arrow_small_right);
        items.add(settingsOffices);

        ItemSettings changePasswordSettings = new ItemSettings();
        changePasswordSettings.setTitle(getString(R.string.change_password));
        changePasswordSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(changePasswordSettings);

        ItemSettings editContactInfoSettings = new ItemSettings();
        editContactInfoSettings.setTitle(getString(R.string.edit_contact_information));
        editContactInfoSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(editContactInfoSettings);

        ItemSettings feedbackSettings = new ItemSettings();
        feedbackSettings.setTitle(getString(R.string.feedback));
        feedbackSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(feedbackSettings);

        ItemSettings backviewSettings = new ItemSettings();
        backviewSettings.setTitle(getString(R.string.back_view));
        backviewSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(backviewSettings);

        ItemSettings requestPasswordSettings = new ItemSettings();
        requestPasswordSettings.setTitle(getString(R.string.request_password_startup));
        requestPasswordSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(requestPasswordSettings);

        ItemSettings showPromptSettings = new ItemSettings();
        showPromptSettings.setTitle(getString(R.string.show_prompt));
        showPromptSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(showPromptSettings);

        ItemSettings callbackSettings = new ItemSettings();
        callbackSettings.setTitle(getString(R.string.call_back));
        callbackSettings.setPosition(R.drawable.hist_arrow_small_right);
        items.add(callbackSettings);
    }

    /**
     * Positions 0 to 4 open screens, 5 and 6 do nothing, 7 shows the call-back dialog, and any
     * other position is ignored.
     */
    public final void handleSettingClick(int position) {
        switch (position) {
            case 0:
                openSettingScreen(0);
                break;
            case 1:
                openSettingScreen(1);
                break;
            case 2:
                openSettingScreen(2);
                break;
            case 3:
                openSettingScreen(3);
                break;
            case 4:
                openSettingScreen(4);
                break;
            case 5:
                break;
            case 6:

                break;
            case 7:
                // Uses the id of the first trinket state, so states must hold at least one entry.
                showCallBackDialog(getActivity(), states.get(0).getId());
                break;
        }
    }

    /**
     * Maps positions 0 to 4 to new fragments; the feedback and back-view screens receive the same
     * states list under STATES_EXTRA. handleSettingClick calls it only with 0 to 4, so fragment is
     * not null when it is passed to replace.
     */
    private void openSettingScreen(int position) {
        FragmentManager manager = getFragmentManager();
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ListOfficesFragment();
                break;
            case 1:
                fragment = new ChangePasswordFragment();
                break;
            case 2:
                fragment = new EditContactInformationFragment();
                break;
            case 3:
                fragment = new ScreenControlFeedBack();
                Bundle bundleFeedback = new Bundle();
                bundleFeedback.putParcelableArrayList("STATES_EXTRA", states);
                fragment.setArguments(bundleFeedback);
                break;
            case 4:
                fragment = new ScreenControlBackViewFragment();
                Bundle bundleBackView = new Bundle();
                bundleBackView.putParcelableArrayList("STATES_EXTRA", states);
                fragment.setArguments(bundleBackView);
                break;
        }

        // Replaces the host's content_frame and adds the change to the back stack, so Back returns
        // to this list.
        manager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        // Marks the opened row as checked in the list.
        settingsList.setItemChecked(position, true);
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        // GONE removes the update and help icons from the layout, where the other settings screens
        // only make the update icon INVISIBLE.
        updateIcon.setVisibility(View.GONE);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.settings));
        ImageView helpIcon = toolbar.findViewById(R.id.toolbarHelp);
        helpIcon.setVisibility(View.GONE);

    }

    /**
     * Static, so any activity can call it with a trinket id. It builds a TimerDialog that uses the
     * same CallBackAction as both its normal and its forced action, turns it into a two-command
     * dialog through DialogFactory and then shows it.
     */
    public static void showCallBackDialog(Activity activity, long id) {
        Dialog dialog;
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(Color.parseColor("#00abff"));
        timerDialog.setStartButtonText(activity.getString(R.string.call_back));
        timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
        CallBackAction action = new CallBackAction(activity, id, false);
        timerDialog.setAction(action);
        timerDialog.setForceAction(action);

        dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
        final Dialog finalDialog = dialog;
        // Showing goes through runOnUiThread, so the method may be called from any thread; an
        // exception while showing is logged under the SettingsFragment tag and not thrown on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!finalDialog.isShowing())
                        finalDialog.show();
                } catch (Exception e) {
                    String err = "CallBackAction error: " + e.toString();
                    Log.e("SettingsFragment", err, e);
                }
            }
        });
    }
}
