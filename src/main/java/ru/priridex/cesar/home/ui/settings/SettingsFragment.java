/*
 * Builds the settings list, opens the screen chosen from it, and handles logout, the callback
 * dialog and the policy link. The rows live in the settings field and are built once; a
 * SettingsViewModel load started in onCreate may later insert a panel-code row at index 5.
 * openSettingsItem maps a tapped row to a case number, by position for the first rows and by
 * object identity for the user-code and contact rows, then finds a child screen by its class-name
 * tag or creates it with createFragment and shows it in content_frame on the back stack. Logout is
 * started from a confirm dialog through LogoutViewModel, and its success stream closes Realm and
 * returns to the login screen.
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dravera.android.androidframework.ui.base.ViewFragment;

import io.realm.Realm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.adapters.ItemSettings;
import ru.priridex.cesar.home.adapters.SettingsAdapter;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.AccountSettings;
import ru.priridex.cesar.home.model.AppState;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesar.home.ui.management.ControlContainerFragment;
import ru.priridex.cesar.home.ui.settings.notification.NotificationsFragment;
import ru.priridex.cesar.home.ui.settings.panelcode.ChangePanelCodeFragment;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.DataUtil;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.view_model.LogoutViewModel;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.CallBackAction;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.model.action.SimpleEventCallback;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;

public class SettingsFragment extends ViewFragment<LogoutViewModel> {

    /**
     * Reopened in each onCreateView with the previous instance closed first, and closed again in
     * onDestroy and on logout.
     */
    public Realm realm;

    public ListView listView;
    public SettingsAdapter adapter;
    public PinModelRealm pinModel;
    /**
     * Held by the fragment rather than the view, so rows survive view recreation; onCreateView
     * adds the base rows only while this list is empty.
     */
    public ArrayList<ItemSettings> settings = new ArrayList<>();
    /**
     * The user-code and contact rows follow the optional panel-code row, so openSettingsItem finds
     * them by their item (cases 7 and 8) rather than by their position.
     */
    public ItemSettings userCodeItem;
    public ItemSettings contactItem;
    public boolean isInit = false;

    public SettingsViewModel settingsViewModel;

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a case number from openSettingsItem to a new screen: 0 password, 1 pin names, 2 control
     * container for the selected pin, 5 panel code, 7 user code, 8 contact editing. Any other
     * number, 3 and 4 included, returns null. For 7 and 8 the caller passes the case rather than
     * the list position, because those rows sit at 5 and 6 or at 6 and 7 depending on the
     * panel-code row.
     */
    public final Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ChangePasswordFragment.newInstance();
                break;
            case 1:
                fragment = ChangePinNamesFragment.newInstance();
                break;
            case 2:
                fragment = ControlContainerFragment.newInstanceForPin(Injectors.getInjector(getContext()).getSharedPrefsWorker().getSelectedPin());
                break;
            case 5:
                fragment = ChangePanelCodeFragment.Companion.newInstance();
                break;
            case 7:
                fragment = new ChangeUserCodeFragment();
                break;
            case 8:
                fragment = new EditContactInformationFragment();
                break;
        }
        return fragment;
    }

    /**
     * Fixed order: 0 change password, 1 pin name, 2 notifications, 3 request password (a switch
     * row), 4 callback, then the user-code and contact rows. openSettingsItem has no case for 3.
     * setOrder receives a drawable id.
     */
    public final void addItems() {
        ItemSettings item1 = new ItemSettings();
        item1.setTitle(getString(R.string.settings_change_password));
        item1.setOrder(R.drawable.hist_arrow_small_right);
        item1.setType(ItemSettings.Type.imageView);
        settings.add(item1);

        ItemSettings item2 = new ItemSettings();
        item2.setTitle(getString(R.string.settings_change_pin_name));
        item2.setOrder(R.drawable.hist_arrow_small_right);
        item2.setType(ItemSettings.Type.imageView);
        settings.add(item2);

        ItemSettings item3 = new ItemSettings();
        item3.setTitle(getString(R.string.settings_notifications));
        item3.setOrder(R.drawable.hist_arrow_small_right);
        item3.setType(ItemSettings.Type.imageView);
        settings.add(item3);

        ItemSettings item4 = new ItemSettings();
        item4.setTitle(getString(R.string.settings_request_password));
        item4.setOrder(R.drawable.hist_arrow_small_right);
        item4.setType(ItemSettings.Type.switchBtn);
        settings.add(item4);

        ItemSettings item5 = new ItemSettings();
        item5.setTitle(getString(R.string.settings_callback));
        item5.setOrder(R.drawable.hist_arrow_small_right);
        item5.setType(ItemSettings.Type.imageView);
        settings.add(item5);

        userCodeItem = new ItemSettings();
        userCodeItem.setTitle(getString(R.string.settings_change_user_code));
        userCodeItem.setOrder(R.drawable.hist_arrow_small_right);
        userCodeItem.setType(ItemSettings.Type.imageView);
        settings.add(userCodeItem);

        contactItem = new ItemSettings();
        contactItem.setTitle(getString(R.string.edit_contact_information));
        contactItem.setOrder(R.drawable.hist_arrow_small_right);
        contactItem.setType(ItemSettings.Type.imageView);
        settings.add(contactItem);
    }

    /**
     * Hides any shown notify message first, then reuses a fragment already registered under tag,
     * so returning to a screen does not build a second instance; only when none is found does it
     * call createFragment, which can return null.
     */
    public Fragment findOrCreateFragment(String tag, int position) {
        new NotifyUtils(getActivity()).hideNotifyMessage(getActivity());
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(position);
        }
        return fragment;
    }

    /**
     * Errors show an alert, loading states are ignored, and any success value is handled as a
     * finished logout.
     */
    @Override
    public void bindToViewModel() {
        addSubscription(
                mViewModel.getError3().subscribe(message -> showError(message)));
        addSubscription(
                mViewModel.getLoading3().subscribe(loading -> {
                }));
        addSubscription(
                mViewModel.getSuccess3().subscribe(data -> onLogoutResult(data)));
    }

    private void showError(String message) {
        displayAlert(R.string.error_loading, message);
    }

    /**
     * The Boolean value is not checked. Realm is closed before leaving, is_logout tells
     * LoginActivity it was reached by logging out, and finish keeps Back from returning to this
     * activity.
     */
    private void onLogoutResult(Boolean data) {
        realm.close();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("is_logout", true);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Adds the panel-code row only for a successful load whose settings allow changing the code.
     * It goes in at index 5, right after the five base rows, which is the position
     * openSettingsItem expects. It can run before the view exists, so adapter may still be null.
     * The cast throws if the data is not AccountSettings.
     */
    private void onAccountSettingsLoaded(AppState state) {
        if (state instanceof AppState.Success
                && ((AccountSettings) ((AppState.Success) state).getData()).isDeactivationCodeChangeable()) {
            ItemSettings item6 = new ItemSettings();
            item6.setTitle(getString(R.string.settings_change_panel_code));
            item6.setOrder(R.drawable.hist_arrow_small_right);
            item6.setType(ItemSettings.Type.imageView);
            settings.add(5, item6);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The same CallBackAction serves as both the normal and the forced action, with ev passed into
     * it. Showing is posted to the UI thread so callers on other threads can use this; the
     * isShowing check avoids a second show, and an exception from show is logged rather than
     * thrown.
     */
    public static void showCallDialog(final Activity activity, long pin, final SimpleEventCallback ev) {
        TimerDialog t = new TimerDialog();
        t.setActivity(activity);
        t.setColor(Color.parseColor("#00abff"));
        t.setStartButtonText(activity.getString(R.string.settings_callback));
        t.setTitleText(activity.getString(R.string.settings_start_stop_engine_cmd));

        CallBackAction action;
        t.setAction(action = new CallBackAction(activity,
                pin, false, ev));
        t.setForceAction(action);

        final Dialog callDialog = DialogFactory.createTwoCommandTimerDialog(t, activity);

        activity.runOnUiThread(() -> {
            try {
                if (!callDialog.isShowing())
                    callDialog.show();
            } catch (Exception e) {
                String message = "CallBackAction error: " + e.toString();
                Log.e("SettingsFragment", message, e);
            }
        });
    }

    /**
     * Only the no-argument execute does work: it clears the cached data and then starts logout,
     * whose result comes back through getSuccess3 in bindToViewModel.
     */
    public final void showLogoutDialog() {
        TimerDialog dialog = new TimerDialog();

        dialog.setAction(new Executable() {
            @Override
            public void execute(Activity activity) {

            }

            @Override
            public void execute() {
                DataUtil.clearCache();
                mViewModel.logout(getActivity());
            }

            @Override
            public void additionalExtra(HashMap<String, String> map) {

            }

        });

        // Texts come from the application context; the title is the logout message followed by a
        // space and a question mark.
        Context applicationContext = getActivity().getApplicationContext();
        dialog.setTitleText(applicationContext.getString(R.string.logout_message) + " ?");
        dialog.setOkButtonText(applicationContext.getString(R.string.btn_yes));

        dialog.setActivity(getActivity());
        Dialog infoDialog = DialogFactory.createTimerInfoDialog(dialog, getActivity());
        infoDialog.show();
    }

    /**
     * Rows 0 to 4 map to their position, and the user-code and contact rows map to 7 and 8 by
     * identity wherever they sit. Example with the panel-code row present: tapping position 6
     * finds userCodeItem, so item is 7 and ChangeUserCodeFragment opens, while position 5 keeps
     * item 5 and opens the panel-code screen. Position 3, the switch row, falls to default and
     * does nothing.
     */
    public final void openSettingsItem(int position) {
        final Fragment fragment;
        int item = settings.get(position) == userCodeItem ? 7 : settings.get(position) == contactItem ? 8 : position;

        switch (item) {
            case 0:
                sendSettingsAnalytics(R.string.analytics_action_name_settings_change_pass, R.string.analytics_category_name_settings_change_pass, R.string.analytics_label_name_settings_change_pass);
                fragment = findOrCreateFragment(ChangePasswordFragment.class.getName(), position);
                break;

            case 1:
                sendSettingsAnalytics(R.string.analytics_action_name_settings_change_object_name, R.string.analytics_category_name_settings_change_object_name, R.string.analytics_label_name_settings_change_object_name);
                fragment = findOrCreateFragment(ChangePinNamesFragment.class.getName(), position);
                break;

            case 2:
                sendSettingsAnalytics(R.string.analytics_action_name_settings_push, R.string.analytics_category_name_settings_push, R.string.analytics_label_name_settings_push);
                fragment = findOrCreateFragment(NotificationsFragment.class.getName(), position);
                break;

            // The callback row opens a dialog instead of a screen, so it returns before the
            // transaction. ArgsWorker.getRawPin must parse as a long or Long.valueOf throws
            // NumberFormatException.
            case 4:
                if (MyApp.isDemo()) {
                    new NotifyUtils(getActivity()).createDemoDialog(getActivity());
                    return;
                } else {
                    sendSettingsAnalytics(R.string.analytics_action_name_settings_callback, R.string.analytics_category_name_settings_callback, R.string.analytics_label_name_settings_callback);
                    // Logs the call event when the action invokes the callback, separately from
                    // the tap event logged just above.
                    SimpleEventCallback ev = () -> {
                        sendCallbackAnalytics();
                    };
                    showCallDialog(getActivity(), Long.valueOf(ArgsWorker.getRawPin()), ev);
                    return;
                }
            case 5:
                fragment = findOrCreateFragment(ChangePanelCodeFragment.class.getName(), position);
                break;
            case 6:
                showLogoutDialog();
                return;
            case 7:
                fragment = findOrCreateFragment(ChangeUserCodeFragment.class.getName(), item);
                break;
            case 8:
                fragment = findOrCreateFragment(EditContactInformationFragment.class.getName(), item);
                break;
            default:
                return;
        }
        ((MainTabScreen) getActivity()).setCurrentFragment(fragment);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .addToBackStack(String.valueOf(11))
                .commit();
        listView.setItemChecked(position, true);
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same start, end and flags, so a tap opens
     * the link through openUrl and also logs the policy analytics event; the URLSpan is removed so
     * it does not handle the tap as well.
     */
    public final void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                openUrl(span.getURL());
                sendSettingsAnalytics(R.string.analytics_action_name_settings_confidence, R.string.analytics_category_name_settings_confidence, R.string.analytics_label_name_settings_confidence);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public final void setupPoliticsLink(TextView textView) {
        setHtmlText(textView, getString(R.string.settings_politics));
        textView.setOnClickListener(v -> {
        });
    }

    /**
     * Html.fromHtml turns the string's anchor tags into URLSpans, and each is swapped for a
     * clickable span; LinkMovementMethod is needed for those spans to receive taps.
     */
    public final void setHtmlText(TextView politics, String text) {
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        politics.setText(strBuilder);
        politics.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment. LiveData delivers to this owner only once it
        // is started, which comes after onCreateView has added the base rows, so the insert at
        // index 5 finds them in place. The load uses the pin selected in shared preferences.
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        settingsViewModel.getAccountSettingsState().observe(this, this::onAccountSettingsLoaded);
        String pinCode = Injectors.getInjector(getContext()).getSharedPrefsWorker().getSelectedPin();
        settingsViewModel.loadUserSettings(pinCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        TextView version = view.findViewById(R.id.version_app);
        TextView politics = view.findViewById(R.id.politics);

        String title = getString(R.string.app_version);

        setupPoliticsLink(politics);

        // Stays empty unless the host matches one of the two checks below.
        String releseChar = "";

        URL url = null;
        String host = "";
        try {
            url = new URL("https://mp-prod.example:6443/home/");
            // host is compared below with contains, a substring test on the whole origin string,
            // so the first string that contains the host decides the letter; the catch only prints
            // the stack trace.
            host = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The build flavour letter is derived from the backend host
        if ("https://mp-prod.example".contains(host)) {
            releseChar = "P";
        } else if ("https://home-test.example".contains(host)) {
            releseChar = "T";
        }
        // The label ends with the letter in parentheses, or empty parentheses when neither check
        // matched.
        String versionName = "2.7.0R (" + releseChar + ")";
        version.setText(title + " " + versionName);

        // Any exception in this block is swallowed and skips the remaining steps; the view is
        // still returned.
        try {
            // onCreateView can run several times in one fragment lifetime, so the earlier Realm is
            // closed before a new one is opened.
            if (realm != null) {
                realm.close();
            }
            realm = Realm.getDefaultInstance();
            // Takes the first stored pin model, whichever pin it belongs to.
            pinModel = realm.where(PinModelRealm.class).findFirst();
            if (settings.size() == 0) {
                addItems();
            }
            // A new adapter over the same list each time; onAccountSettingsLoaded notifies it when
            // the panel-code row is added.
            adapter = new SettingsAdapter(getActivity(), settings);
            listView = (ListView) view.findViewById(R.id.lvSettings);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The adapter is given the tapped position and redrawn before navigation
                    // starts.
                    adapter.setPosition(position);
                    adapter.notifyDataSetChanged();
                    openSettingsItem(position);
                }
            });

            Activity a = this.getActivity();
            // Asks the service for contact data, with NEED_UPDATE_EXTRA set, each time the view is
            // built.
            Intent serviceIntent = new Intent(a, TrinketStateService2.class);
            serviceIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
            serviceIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CONTACTS.toString());
            serviceIntent.putExtra("NEED_UPDATE_EXTRA", true);
            TrinketStateService2.enqueueWorking(a, serviceIntent);

            // Stores the remote service's phone number only when no user number is saved yet, so a
            // saved number is never replaced here.
            PreferencesService prefService = DataProvider.getInstance(a).createPreferencesService(a);
            String number = prefService.getUserNumber();
            if (number == null) {
                prefService.setUserNumber(DataProvider.getInstance(getActivity()).getRemoteService().getPhoneNumber());
            }
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Resolves the three string ids and reports them as one event under the settings screen name;
     * requireContext throws if the fragment is detached.
     */
    public final void sendSettingsAnalytics(int actionNameResId, int categoryNameResId, int labelNameResId) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(actionNameResId),
                getString(categoryNameResId), getString(labelNameResId));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_settings), firebaseTrackerModel);
    }

    /**
     * Hands the link to an activity that handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri adr = Uri.parse(url);
        intent.setData(adr);
        startActivity(intent);
    }

    private void sendCallbackAnalytics() {
        sendSettingsAnalytics(R.string.analytics_action_name_settings_callback_call,
                R.string.analytics_category_name_settings_callback_call,
                R.string.analytics_label_name_settings_callback_call);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so after returning from a child screen the title is set, the
        // drawer indicator is on, the drawer is unlocked and the update icon, back touch area and
        // arrow are hidden. The casts need MainTabScreen as the host activity.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.settings_settings);
        Toolbar toolbar;

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        MainTabScreen mainTabScreen = ((MainTabScreen) getActivity());
        mainTabScreen.getDrawerToggle().setDrawerIndicatorEnabled(true);
        ((DrawerLayout) mainTabScreen.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.INVISIBLE);

        LinearLayout backIconTouch = toolbar.findViewById(R.id.backIconTouch);
        backIconTouch.setVisibility(View.GONE);

        ImageView toolbarIcon = toolbar.findViewById(R.id.toolbar_arrow_icon);
        toolbarIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
