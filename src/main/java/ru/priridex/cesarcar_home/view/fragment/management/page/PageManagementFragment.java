/*
 * A page in a pager of car key fobs, holding the state list and the index of the fob it shows. It
 * inflates one of three layouts picked from a per-fob skin preference and hands the fob state to a
 * TrinketView driven by a command template. It then keeps the view current through three local
 * broadcast receivers. Receivers write changes back to both the page's list and the StatesInstance
 * singleton, which the bottom-menu screens read when opened. A toolbar refresh icon asks
 * TrinketStateService2 for fresh data three seconds after a tap.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarcar_home.data.dataprovider.parser.TrinketTemplateListParser;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.trinketview.TrinketView;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlHistoryFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlLocationFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlPinFragment;

/**
 * Lifecycle order matters: onCreate reads the arguments, onCreateView sets carType, filters and
 * receivers, then onActivityCreated fills the status texts.
 */
public class PageManagementFragment extends Fragment {

    public FragmentActivity activity;
    /**
     * One of "car_circle", "car_trinket" or "car_auto", set in onCreateView; updateStatusViews
     * uses it to decide whether to swap the ignition key image.
     */
    public String carType;
    public PreferencesService preferencesService;
    public View rootView = null;
    /**
     * Index into states of the fob this page shows; every lookup uses states.get(pageNumber).
     */
    public int pageNumber;
    /**
     * Starts as the list passed to newInstance, then is replaced wholesale by statesReceiver and
     * edited in place by trinketReceiver and applyTrinketUpdate.
     */
    public ArrayList<TrinketState> states;
    /**
     * Built by createIntentFilters and null until it runs, so registerReceivers must come after
     * it.
     */
    public IntentFilter dataObjectsFilter;
    public IntentFilter showStatusFilter;
    public IntentFilter packageFilter;
    public TrinketTemplateListParser templateListParser;

    public PageManagementFragment() {
    }

    /**
     * The argument keys written here are the ones onCreate reads back; a page built with the
     * no-arg constructor has no arguments.
     */
    public static PageManagementFragment newInstance(int pageNumber, ArrayList<TrinketState> states) {
        PageManagementFragment pageManagementFragment = new PageManagementFragment();
        Bundle args = new Bundle();
        args.putInt("arg_page_number", pageNumber);
        args.putParcelableArrayList("STATES_EXTRA", states);
        pageManagementFragment.setArguments(args);
        return pageManagementFragment;
    }

    /**
     * Each of the four buttons shows its own pressed drawable and resets the other three. History
     * and info replace content_frame through the parent fragment's manager and add to the back
     * stack, so Back returns to this page. Map goes through a location permission check first.
     */
    public final void setupBottomMenu(View view) {
        final ImageButton ib_bottom_menu_button_control = (ImageButton) view.findViewById(R.id.ib_bottom_menu_button_control);
        final ImageButton ib_bottom_menu_button_history = (ImageButton) view.findViewById(R.id.ib_bottom_menu_button_history);
        final ImageButton ib_bottom_menu_button_info = (ImageButton) view.findViewById(R.id.ib_bottom_menu_button_info);
        final ImageButton ib_bottom_menu_button_map = (ImageButton) view.findViewById(R.id.ib_bottom_menu_button_map);

        ib_bottom_menu_button_control.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ib_bottom_menu_button_control.setBackgroundResource(R.drawable.bottom_menu_button_control_pressed);
                ib_bottom_menu_button_history.setBackgroundResource(R.drawable.bottom_menu_button_history);
                ib_bottom_menu_button_info.setBackgroundResource(R.drawable.bottom_menu_button_info);
                ib_bottom_menu_button_map.setBackgroundResource(R.drawable.bottom_menu_button_map);
            }
        });

        ib_bottom_menu_button_history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ib_bottom_menu_button_history.setBackgroundResource(R.drawable.bottom_menu_button_history_pressed);
                ib_bottom_menu_button_control.setBackgroundResource(R.drawable.bottom_menu_button_control);
                ib_bottom_menu_button_info.setBackgroundResource(R.drawable.bottom_menu_button_info);
                ib_bottom_menu_button_map.setBackgroundResource(R.drawable.bottom_menu_button_map);

                ScreenControlHistoryFragment screenControlHistoryFragment = new ScreenControlHistoryFragment();
                Bundle args = new Bundle();
                // The singleton list is used, not this page's field, so the new screen sees
                // updates from any page's receivers.
                args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
                screenControlHistoryFragment.setArguments(args);
                // Uses the parent fragment's manager because content_frame belongs to the parent's
                // container, not this page's children.
                PageManagementFragment.this.getParentFragment().getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, screenControlHistoryFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        ib_bottom_menu_button_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ib_bottom_menu_button_info.setBackgroundResource(R.drawable.bottom_menu_button_info_pressed);
                ib_bottom_menu_button_control.setBackgroundResource(R.drawable.bottom_menu_button_control);
                ib_bottom_menu_button_history.setBackgroundResource(R.drawable.bottom_menu_button_history);
                ib_bottom_menu_button_map.setBackgroundResource(R.drawable.bottom_menu_button_map);

                ScreenControlPinFragment screenControlPinFragment = new ScreenControlPinFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
                screenControlPinFragment.setArguments(args);
                PageManagementFragment.this.getParentFragment().getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, screenControlPinFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        ib_bottom_menu_button_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows a snackbar over rootView on denial, with a button that opens the app
                // settings.
                PermissionListener snackbarPermissionListener =
                        SnackbarOnDeniedPermissionListener.Builder
                                .with(rootView, R.string.location_permission_denied_feedback)
                                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                                .build();

                PermissionListener feedbackViewPermissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        showLocationScreen(response.getPermissionName(),
                                ib_bottom_menu_button_map,
                                ib_bottom_menu_button_control,
                                ib_bottom_menu_button_history,
                                ib_bottom_menu_button_info);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        onLocationPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        showPermissionRationale(token);
                    }
                };

                // The composite forwards each Dexter callback to both listeners, so a grant opens
                // the map screen and a denial also gets the snackbar.
                PermissionListener compositePermissionListener = new CompositePermissionListener(feedbackViewPermissionListener, snackbarPermissionListener);
                com.karumi.dexter.Dexter.withActivity(activity).
                                withPermission(Manifest.permission.ACCESS_FINE_LOCATION).
                                withListener(compositePermissionListener).check();
            }
        });
    }

    /**
     * Runs from the permission grant callback. The pressed drawables are set here rather than on
     * click, so the map button only looks selected once access is granted.
     */
    public void showLocationScreen(String permissionName, ImageButton ib_bottom_menu_button_map, ImageButton ib_bottom_menu_button_control, ImageButton ib_bottom_menu_button_history, ImageButton ib_bottom_menu_button_info) {
        ib_bottom_menu_button_map.setBackgroundResource(R.drawable.bottom_menu_button_map_pressed);
        ib_bottom_menu_button_control.setBackgroundResource(R.drawable.bottom_menu_button_control);
        ib_bottom_menu_button_history.setBackgroundResource(R.drawable.bottom_menu_button_history);
        ib_bottom_menu_button_info.setBackgroundResource(R.drawable.bottom_menu_button_info);

        ScreenControlLocationFragment screenControlLocationFragment = new ScreenControlLocationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
        screenControlLocationFragment.setArguments(args);
        getParentFragment().getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, screenControlLocationFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void onLocationPermissionDenied(String permissionName, boolean permanentlyDenied) {

    }

    /**
     * Method is used to show to display the Rationale for Location permission.
     */
    public void showPermissionRationale(final PermissionToken token) {
        // The token must be answered once per request. Cancel and OK each resolve it and dismiss
        // the dialog. The dismiss listener also handles Back or tapping outside, so the request is
        // never left pending.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This also runs after either button, because both call dismiss first.
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    /**
     * For each fob, sorts a copy of its command list by button number in ascending order and
     * stores the copy back. Buttons 3, 1, 2 end up as 1, 2, 3. A null or empty states list is
     * skipped.
     */
    public final void sortCommands() {
        if (states != null) {
            if (!states.isEmpty()) {
                for (TrinketState state : states) {
                    // Sorting a new list leaves the list returned by getCommands untouched until
                    // setCommands replaces it.
                    ArrayList<TrinketStateCommand> commands = new ArrayList<>(state.getCommands());
                    Collections.sort(commands, new Comparator<TrinketStateCommand>() {
                        public int compare(TrinketStateCommand o1, TrinketStateCommand o2) {
                            // A negative result puts o1 first; with buttons 2 and 5 the result is
                            // -3, so 2 comes first.
                            return o1.getButtonNumber() - o2.getButtonNumber();
                        }
                    });
                    state.setCommands(commands);
                }
            }
        }
    }

    public final void createIntentFilters() {
        // Action names are scoped by package name plus a colon. For package "a.b" the status
        // action is "a.b:view.SHOW_STATUS_VIEW", and packageFilter matches exactly "a.b:".
        String prefix = getActivity().getApplicationContext().getPackageName();
        dataObjectsFilter = new IntentFilter(prefix + ":com.cesar.home.dataprovider.getobjects");
        showStatusFilter = new IntentFilter(prefix + ":view.SHOW_STATUS_VIEW");
        packageFilter = new IntentFilter(prefix + ":");
    }

    public final void registerReceivers() {
        // Without an attached activity there is nothing to register against. unregisterReceivers
        // uses the same guard, so both stay in step after the fragment detaches.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(statesReceiver, dataObjectsFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(trinketReceiver, showStatusFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(emptyReceiver, packageFilter);
        }
    }

    public final void unregisterReceivers() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statesReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(trinketReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(emptyReceiver);
        }
    }

    /**
     * The extras ask the service for the fob list with a forced update. TRINKET_CMD_TYPE carries
     * the enum constant's toString form.
     */
    public final void requestTrinketData() {
        Intent updateTrinketListIntent = new Intent(getActivity(), TrinketStateService2.class);
        updateTrinketListIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        updateTrinketListIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
        updateTrinketListIntent.putExtra("NEED_UPDATE_EXTRA", true);
        TrinketStateService2.enqueueWorking(activity, updateTrinketListIntent);
    }

    public final BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Receives the full fob list under TRINKETS_EXTRA. It replaces this page's list and the
     * singleton, then redraws the status texts for this page's index. A null list clears both
     * references and skips the redraw.
     */
    public final BroadcastReceiver statesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setTrinketStates(states);
            if (states != null) {
                updateStatusViews(states.get(pageNumber));
                // The extra defaults to true when absent, so only an explicit false takes the
                // non-local branch.
                boolean is_local = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
                if (!is_local) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }
    };

    /**
     * Receives one updated fob under TRINKET_ITEM and swaps it into the list at the first index
     * with the same id, then republishes the list. The UI step runs even when the item is null, so
     * applyTrinketUpdate can still use a bare TRINKET_ID.
     */
    public final BroadcastReceiver trinketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            TrinketState trinketState = intent.getParcelableExtra("TRINKET_ITEM");
            if (trinketState != null && states != null) {
                for (int i = 0; i < states.size(); i++) {
                    TrinketState state = states.get(i);
                    // Ids are compared with ==, which is a value comparison only while getId
                    // returns a primitive.
                    if (state.getId() == trinketState.getId()) {
                        states.set(i, trinketState);
                        StatesInstance.getInstance().setTrinketStates(states);
                        break;
                    }
                }
            }
            // LocalBroadcastManager delivers on the main thread, and runOnUiThread runs at once
            // when already there, so applyTrinketUpdate follows this loop directly.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyTrinketUpdate(intent);
                }
            });
        }
    };

    /**
     * Needs rootView from onCreateView and carType set, and expects layouts with tvSecurity,
     * tvIgnition and tvServiceMode. Only the "car_auto" skin also swaps the imgCarIgnition key
     * picture between lit and unlit.
     */
    public final void updateStatusViews(TrinketState trinketState) {
        TextView tv = (TextView) rootView.findViewById(R.id.tvSecurity);
        if (trinketState.isSecurityEnabled()) {
            tv.setText(getString(R.string.security_on_status_screen_control));
        } else {
            tv.setText(getString(R.string.security_off_status_screen_control));
        }
        TextView tvIgnition = (TextView) rootView.findViewById(R.id.tvIgnition);
        if (trinketState.isIgnitionEnabled()) {
            if (carType.equals("car_auto")) {
                ImageView ignitionStateImageView = (ImageView) rootView.findViewById(R.id.imgCarIgnition);
                ignitionStateImageView.setImageResource(R.drawable.key_auto_car);
            }
            tvIgnition.setText(getString(R.string.ignition_on_status_screen_control));
        } else {
            if (carType.equals("car_auto")) {
                ImageView ignitionStateImageView = (ImageView) rootView.findViewById(R.id.imgCarIgnition);
                ignitionStateImageView.setImageResource(R.drawable.key_auto_car_lightsoff);
            }
            tvIgnition.setText(getString(R.string.ignition_off_status_screen_control));
        }
        TextView tvService = (TextView) rootView.findViewById(R.id.tvServiceMode);
        if (trinketState.isServiceStateEnabled()) {
            tvService.setText(getString(R.string.service_on_status_screen_control));
        } else {
            tvService.setText(getString(R.string.service_off_status_screen_control));
        }
    }

    /**
     * Places the new state at the index of the first entry with a matching id by inserting it
     * there and then removing the entry that was found. It then re-sorts every fob's commands and
     * forwards the intent to the TrinketView.
     */
    public final void applyTrinketUpdate(Intent intent) {
        TrinketState trinketState = intent.getParcelableExtra("TRINKET_ITEM");
        if (trinketState != null) {
            if (states != null) {
                for (int i = 0; i < states.size(); i++) {
                    TrinketState state = states.get(i);
                    if (state.getId() == trinketState.getId()) {
                        states.add(i, trinketState);
                        states.remove(state);
                        break;
                    }
                }
            }
        }
        // Runs whether or not an item came in, so commands stay ordered by button number after any
        // update.
        sortCommands();

        // With no item, the id comes from TRINKET_ID, defaulting to -1 when that is absent too.
        long stateId = (trinketState != null ? trinketState.getId() : intent.getLongExtra("TRINKET_ID", -1));
        TrinketView trinketView = rootView.findViewById(R.id.trinketView);
        if (trinketView != null) {
            TrinketState viewState = trinketView.getState();
            // Only the page showing this fob reacts. If the view holds id 7 and the update is for
            // id 9, nothing is forwarded.
            if (viewState.getId() == stateId) {
                trinketView.handleCommandUpdate(intent, trinketState);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView and carType are set by now.
        updateStatusViews(states.get(pageNumber));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys are the ones newInstance writes.
        pageNumber = getArguments().getInt("arg_page_number");
        states = getArguments().getParcelableArrayList("STATES_EXTRA");
        int savedPageNumber = -1;
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            savedPageNumber = savedInstanceState.getInt("save_page_number");
            ArrayList<TrinketState> savedStates = savedInstanceState.getParcelableArrayList("save_states");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
        TrinketState trinketState = states.get(pageNumber);
        // The skin is stored per fob id as a string. A null or empty value falls back to "2", the
        // auto skin.
        String carTypeStr = DataProvider.getInstance(activity).createPreferencesService(activity).getTrinketSkin(trinketState.getId());
        if (carTypeStr == null || carTypeStr.length() == 0) {
            carTypeStr = "2";
        }
        int skinIndex = Integer.parseInt(carTypeStr);
        // Skin 0 gives the circle layout, 1 the trinket layout, and 2 or any other number the auto
        // layout. The second switch below maps the same index to carType.
        switch (skinIndex) {
            case 0:
                rootView = inflater.inflate(R.layout.page_circle_managment_fragment, container, false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.screen_control_trinket_managment_fragment, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.page_auto_managment_fragment, container, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.page_auto_managment_fragment, container, false);
        }

        setupBottomMenu(rootView);
        ImageButton ib_bottom_menu_button_control = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_control);
        // Simulates a tap so the control button starts highlighted and the others reset. The
        // control handler only changes drawables and does not navigate.
        ib_bottom_menu_button_control.performClick();

        final TrinketView trinketView = (TrinketView) rootView.findViewById(R.id.trinketView);
        trinketView.setupHandlers();
        trinketView.setupActivity(activity);
        // Must run before registerReceivers and onActivityCreated, since updateStatusViews reads
        // carType.
        switch (skinIndex) {
            case 0:
                carType = "car_circle";
                break;
            case 1:
                carType = "car_trinket";
                break;
            case 2:
                carType = "car_auto";
                break;
            default:
                carType = "car_auto";

        }
        templateListParser = new TrinketTemplateListParser(activity);
        TrinketTemplateCommandsParser templateCommandsParser = new TrinketTemplateCommandsParser(container.getContext());
        // getCarKeyResources maps a carType key to the template resource loaded here. The parser
        // is attached before updateState so the first state is drawn with this template.
        templateCommandsParser.loadTemplate(templateListParser.getCarKeyResources().get(carType));
        trinketView.setCommandsParser(templateCommandsParser);
        trinketView.updateState(trinketState);

        // Filters first, then registration. registerReceivers would pass null filters otherwise.
        createIntentFilters();
        registerReceivers();

        // The refresh icon lives in the activity's toolbar, not in this page's layout, so each
        // page that creates its view rebinds the same icon's click listener.
        Toolbar topToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final ImageView updateIcon = (ImageView) topToolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotationCw = AnimationUtils.loadAnimation(activity, R.anim.clockwise_rotation);
                // The spin repeats until clearAnimation runs in the timer task three seconds
                // later.
                rotationCw.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(rotationCw);
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer is one-shot: cancelling inside its only task lets the Timer
                        // thread end after this run.
                        timer.cancel();
                        // TimerTask runs on the Timer's own thread. The data request and the view
                        // change are moved to the UI thread here. A page that has gone by then
                        // sends no request.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) requestTrinketData();
                                updateIcon.clearAnimation();
                            }
                        });
                    }
                };
                // The delay is in milliseconds, so the request goes out 3 seconds after the tap.
                timer.schedule(timerTask, 3000);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Receivers registered in onCreateView are removed here. Any exception is caught so
            // super.onDestroy still runs.
            unregisterReceivers();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows DialogBugFixesFragment once per installed version code. With a stored value of 0
        // and a versionCode of 15, the dialog shows and 15 is stored. The next resume finds 15
        // equal to 15 and skips it.
        PreferencesService preferencesService = DataProvider.getInstance(getActivity()).createPreferencesService(getActivity());
        PackageInfo pInfo;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (preferencesService.getListChanges() == 0 || preferencesService.getListChanges() != versionCode) {
                // Auto-login is switched on only for API level 23 and above.
                if (Build.VERSION.SDK_INT >= 23) {
                    preferencesService.setAutoLogin(true);
                }

                DialogFragment cm = new DialogBugFixesFragment();
                cm.show(getFragmentManager(), "dlg2");

                // Stored after show, so a resume before the dialog closes does not open a second
                // copy.
                preferencesService.setListChanges(versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name skips the check and only logs the stack trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate looks for when savedInstanceState is not null.
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_states", states);
        super.onSaveInstanceState(outState);
    }

}
