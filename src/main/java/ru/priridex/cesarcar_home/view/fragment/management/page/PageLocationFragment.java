/*
 * Shows one tracked vehicle (a "trinket") on a Google map page inside a parent screen. The vehicle
 * is picked by page number from the states list in the arguments, drawn as a marker with a pulsing
 * outline, and its address, timestamps, security and ignition state are written into text views.
 * onResume gets the map asynchronously, configures it, starts a 60-second self-repeating update
 * request to TrinketStateService2 and registers three local broadcast receivers. Those receivers
 * replace the held trinket and redraw on the UI thread; onPause cancels the timer, unregisters
 * them and stops location updates. Location, zoom and reload buttons tint on press and are reset
 * by tasks on a shared command Timer.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.GpsCalculator;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlHistoryFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlManagementFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlPinFragment;




/**
 * Page fragment for one vehicle; it must be created through newInstance because onCreate reads its
 * arguments without a null check.
 */
public class PageLocationFragment extends Fragment {

    public final boolean autoCenter = false;
    public final boolean showMarkerInfo = true;
    /**
     * Vehicle list from the arguments; the entry at pageNumber becomes the initial trinket, so
     * pageNumber must be a valid index into it.
     */
    public ArrayList<TrinketState> states;
    /**
     * Vehicle currently drawn; loadTrinket only fills it while it is null, so later changes come
     * only from the broadcast receivers through setTrinket.
     */
    public TrinketState trinket;
    /**
     * Most recent device fix, written by locationListener and by showMapOverlays when the map
     * layer reports a position; used as a fallback when the map has none.
     */
    public Location lastLocation;
    public int pageNumber;
    public GoogleMap map;
    public Activity activity;
    /**
     * Id the update requests and the list receiver match against; it is copied from
     * initialTrinketId in the map-ready callback of onResume.
     */
    public long selectedTrinketId;
    /**
     * Id of states.get(pageNumber), captured in onCreateView before any map setup.
     */
    public long initialTrinketId;
    /**
     * Created on the first showMapOverlays call that has a map and a trinket; later calls only
     * move it and retitle it.
     */
    public Marker marker = null;
    /**
     * Drives the periodic requestTrinketUpdate chain; onPause cancels and nulls it and onResume
     * makes a new one.
     */
    public Timer timer;
    public View rootView;
    public BroadcastReceiver trinketItemReceiver;
    public BroadcastReceiver trinketsListReceiver;
    public BroadcastReceiver trinketStateReceiver;
    /**
     * The single outline view inside the animation container; showCarAnimation removes the
     * previous one before adding another, so at most one is attached.
     */
    public ImageView carAnimationView = null;
    public LocationManager locationManager;
    public PreferencesService preferencesService;
    public ImageView locationRequestButton;
    /**
     * Shared by the button-reset tasks and the reload delay; created lazily on first use and
     * cancelled and nulled in onDestroy.
     */
    public Timer commandTimer;
    public ButtonLocationTimerTask locationTask;
    public ButtonPlusTimerTask zoomInTask;
    public ButtonMinusTimerTask zoomOutTask;

    /**
     * Redraws only on the first device fix or after a jump of more than 1000 m; for example, a new
     * fix 1500 m from the last one calls refreshOverlays(false), which moves the marker without
     * refitting the camera.
     */
    public final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                float distance = 0;
                // The previous fix is read before setLastLocation overwrites it, otherwise the
                // distance would always be measured against the new fix itself.
                Location lastLocation = getLastLocation();
                setLastLocation(location);
                if (lastLocation != null) {
                    distance = lastLocation.distanceTo(location);
                }
                if (lastLocation == null || distance > 1000) {
                    refreshOverlays(false);
                }
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    };

    /**
     * Runs on every camera move so the outline keeps following the vehicle's screen position as
     * the map pans or zooms.
     */
    private void updateCarAnimation() {
        loadTrinket(selectedTrinketId);
        TrinketState trinket = getTrinket();
        if (trinket != null)
            showCarAnimation(R.anim.car_contur_animated, new LatLng(trinket.getLatitude(), trinket.getLongitude()));
    }


    /**
     * Stores the map first because enableMyLocation dereferences the map field; the my-location
     * layer is turned on only when a location permission is granted.
     */
    private void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        enableMyLocation();
    }


    /**
     * The receivers are built once per instance here and are registered in onResume and
     * unregistered in onPause.
     */
    public PageLocationFragment() {

        // Handles status-view broadcasts whose "TRINKET_ITEM" extra carries the same id as the
        // trinket on screen; others are ignored.
        trinketItemReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TrinketState intentVehicle = intent.getParcelableExtra("TRINKET_ITEM");
                if (intentVehicle != null && intentVehicle.getId() == getTrinket().getId()) {
                    setTrinket(intentVehicle);
                    if (getTrinket() != null) {
                        // Writes the new state into the shared StatesInstance list in place of the
                        // entry with the same id, so other screens and later lookups see it too.
                        for (TrinketState trinketFromList : StatesInstance.getInstance().getTrinketStates()) {
                            if (getTrinket().getId() == trinketFromList.getId()) {
                                StatesInstance.getInstance().getTrinketStates().set(StatesInstance.getInstance().getTrinketStates().indexOf(trinketFromList), getTrinket());
                                break;
                            }
                        }
                    }
                    // Posting through the root view runs the redraw on the UI thread after
                    // onReceive returns, with bounds fitting turned on.
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshOverlays(true);
                        }
                    });
                }
            }
        };

        // Same handling as trinketItemReceiver, but for update-object broadcasts carrying a
        // "TRINKET_STATE" extra.
        trinketStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TrinketState intentVehicle = intent.getParcelableExtra("TRINKET_STATE");
                if (intentVehicle != null && intentVehicle.getId() == getTrinket().getId()) {
                    setTrinket(intentVehicle);
                    if (getTrinket() != null) {
                        for (TrinketState trinketFromList : StatesInstance.getInstance().getTrinketStates()) {
                            if (getTrinket().getId() == trinketFromList.getId()) {
                                StatesInstance.getInstance().getTrinketStates().set(StatesInstance.getInstance().getTrinketStates().indexOf(trinketFromList), getTrinket());
                                break;
                            }
                        }
                    }
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshOverlays(true);
                        }
                    });
                }
            }
        };

        // Handles full-list broadcasts: it takes the first entry whose id equals selectedTrinketId
        // and redraws; a missing extra or no match leaves everything unchanged, and unlike the
        // other receivers it does not write back to StatesInstance.
        trinketsListReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<TrinketState> statuses = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
                if (statuses == null) {
                    return;
                }
                for (TrinketState trinket : statuses) {
                    if (trinket.getId() == getSelectedTrinketId()) {
                        setTrinket(trinket);
                        getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshOverlays(true);
                            }
                        });
                        break;
                    }
                }
            }
        };


    }

    /**
     * Packs the page index and the vehicle list under the keys onCreate reads back.
     */
    public static PageLocationFragment newInstance(int page, ArrayList<TrinketState> states) {
        PageLocationFragment fragmentFirst = new PageLocationFragment();
        Bundle args = new Bundle();
        args.putInt("arg_page_number", page);
        args.putParcelableArrayList("STATES_EXTRA", states);

        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    /**
     * Queues a data request for the whole vehicle list with the update flag set; used by the
     * location button and the delayed reload.
     */
    public final void requestTrinketsData() {
        Intent intentMessage = new Intent(getActivity(), TrinketStateService2.class);

        intentMessage.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intentMessage.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
        intentMessage.putExtra("NEED_UPDATE_EXTRA", true);

        TrinketStateService2.enqueueWorking(activity, intentMessage);
    }


    /**
     * Takes an animation resource and the vehicle position, and places the outline over that
     * position on screen.
     */
    public final void showCarAnimation(int id, LatLng latLng) {
        RelativeLayout carAnimationContainer = (RelativeLayout) rootView.findViewById(R.id.car_animation_container);

        // The old outline is cleared and removed before the age check, so a stale position leaves
        // no outline at all.
        if (carAnimationView != null) {
            carAnimationView.clearAnimation();
            carAnimationContainer.removeView(carAnimationView);
        }
        // The animation is shown only if the car location was updated within the last five minutes
        long currentTime = new Date().getTime();
        PreferencesService preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
        long lastUpdate = preferencesService.getCarLocationUpdateId(Long.toString(trinket.getId()));
        // Example: a stored update 6 minutes old gives a period of 360000 ms, which exceeds 300000
        // ms, so the method returns without drawing.
        long period = currentTime - lastUpdate;
        int refreshRange = 5 * 60 * 1000;

        if (period > (long) refreshRange) {
            return;
        }

        // The view itself is 1x1 and centred in its container; it is the container that is moved
        // to the vehicle's screen point.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        carAnimationView = new ImageView(getActivity());
        carAnimationView.setLayoutParams(params);
        carAnimationView.setImageResource(R.drawable.car_contur);
        carAnimationView.setVisibility(View.INVISIBLE);

        carAnimationContainer.addView(carAnimationView);

        if (map != null && carAnimationView != null) {
            Animation animation = null;
            animation = AnimationUtils.loadAnimation(getActivity(), id);
            Projection projection = map.getProjection();
            // Projects the vehicle's coordinates to screen pixels; the container is offset by half
            // its size to centre on them, e.g. point (500, 800) with a 100x60 container gives x
            // 450 and y 770.
            Point point = projection.toScreenLocation(latLng);

            // setX and setY need API 11; older versions position the container through layout
            // margins instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                carAnimationContainer.setX(point.x - carAnimationContainer.getWidth() / 2);
                carAnimationContainer.setY(point.y - carAnimationContainer.getHeight() / 2);
            } else {
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.leftMargin = point.x - carAnimationContainer.getWidth() / 2;
                layoutParams.topMargin = point.y - carAnimationContainer.getHeight() / 2;
                carAnimationContainer.setLayoutParams(layoutParams);
            }
            carAnimationView.startAnimation(animation);
        }
    }

    /**
     * Switches between normal and satellite; any map type other than normal switches to normal.
     */
    public final void setupMapToggle() {
        final View toggleView = rootView.findViewById(R.id.toggle_view);
        toggleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (getMap().getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }


    /**
     * The first three buttons highlight themselves, reset the others and replace content_frame in
     * the parent's fragment manager with a screen given the shared vehicle list. Adding to the
     * back stack lets Back return here.
     */
    public final void setupBottomMenu(View mainView) {
        final ImageButton controlButton = (ImageButton) mainView.findViewById(R.id.ib_bottom_menu_button_control);
        final ImageButton historyButton = (ImageButton) mainView.findViewById(R.id.ib_bottom_menu_button_history);
        final ImageButton infoButton = (ImageButton) mainView.findViewById(R.id.ib_bottom_menu_button_info);
        final ImageButton mapButton = (ImageButton) mainView.findViewById(R.id.ib_bottom_menu_button_map);

        controlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control_pressed);
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);
                Fragment nextScreen = new ScreenControlManagementFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
                nextScreen.setArguments(args);
                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.content_frame, nextScreen).addToBackStack(null).commit();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history_pressed);
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);
                Fragment nextScreen = new ScreenControlHistoryFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
                nextScreen.setArguments(args);
                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.content_frame, nextScreen).addToBackStack(null).commit();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info_pressed);
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);
                Fragment nextScreen = new ScreenControlPinFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("STATES_EXTRA", StatesInstance.getInstance().getTrinketStates());
                nextScreen.setArguments(args);
                getParentFragment().getFragmentManager().beginTransaction().replace(R.id.content_frame, nextScreen).addToBackStack(null).commit();
            }

        });

        // Only updates the highlights, because this page already is the map screen; onCreateView
        // clicks it to mark it selected.
        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map_pressed);
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);

            }
        });


    }

    /**
     * Returns the same drawable for every vehicle.
     */
    public final int getMarkerIcon() {
        int icon = R.drawable.map_marker_begin;


        return icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
        states = getArguments().getParcelableArrayList("STATES_EXTRA");

        int savedPageNumber = -1;
        ArrayList<TrinketState> savedStates = null;

        if (savedInstanceState != null) {
            savedPageNumber = savedInstanceState.getInt("save_page_number");
            savedStates = savedInstanceState.getParcelableArrayList("save_states");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.page_location_fragment, container, false);
        } catch (Exception e) {
        }
        // Cached before startLocationUpdates because that method checks permissions against this
        // field.
        activity = getActivity();
        startLocationUpdates();

        setupBottomMenu(rootView);
        ImageButton mapButton = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_map);
        // Simulated click sets the map button's pressed look without navigating.
        mapButton.performClick();

        activity = getActivity();
        PreferencesService preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);
        this.preferencesService = preferencesService;
        trinket = states.get(pageNumber);
        initialTrinketId = trinket.getId();

        setupMapToggle();


        // Location request button: tinted yellow on press and restored 100 ms later by
        // ButtonLocationTimerTask.
        locationRequestButton = (ImageView) rootView.findViewById(R.id.tvLocationRequest);

        locationRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationRequestButton.setBackground(getHostActivity().getDrawable(R.drawable.map_new_location_yelow));
                // Position commands are limited to one per 180 s per vehicle via a stored
                // timestamp; for example, a request 100 s after the last gives 100000 ≤ 180000, so
                // only a toast is shown.
                long trinketId = getTrinket().getId();
                long currentTime = new Date().getTime();
                long lastUpdate = getPreferencesService().getLocationUpdate(trinketId);
                long period = currentTime - lastUpdate;
                int refreshRate = 180 * 1000;

                if (period > (long) refreshRate) {
                    requestTrinketsData();
                    Intent intentMessage = new Intent(getHostActivity(), TrinketStateService2.class);
                    intentMessage.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
                    intentMessage.putExtra("TRINKET_ID", trinketId);
                    intentMessage.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION.toString());
                    // The timestamp is stored before the command is queued, so the throttle
                    // applies even while the command is still pending.
                    getPreferencesService().setLocationUpdate(trinketId, currentTime);
                    TrinketStateService2.enqueueWorking(getHostActivity(), intentMessage);
                } else {
                    ToastUtil.showSuccess(getHostActivity().getString(R.string.cmd_position_updated_recently), getHostActivity());
                }

                if (commandTimer == null) {
                    commandTimer = new Timer();
                }
                locationTask = new ButtonLocationTimerTask();
                commandTimer.schedule(locationTask, 100);
            }

        });

        // Reload icon in the host activity's toolbar: a click spins it indefinitely, and 3 s later
        // the list request is sent and the spin stops on the UI thread.
        Toolbar toolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        final ImageView updateIcon = (ImageView) toolBar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setImageResource(R.drawable.reload_icon);
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.clockwise_rotation);
                animation.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(animation);
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        getHostActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                requestTrinketsData();
                                updateIcon.clearAnimation();
                            }
                        });
                    }
                };
                if (commandTimer == null) {
                    commandTimer = new Timer();
                }
                commandTimer.schedule(task, 3000);
            }
        });
        return rootView;
    }

    /**
     * Final teardown: stops both timers and unregisters and nulls the receivers; any exception
     * from unregistering is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }
        try {
            if (trinketItemReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketItemReceiver);
                trinketItemReceiver = null;
            }
            if (trinketsListReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketsListReceiver);
                trinketsListReceiver = null;
            }
            if (trinketStateReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketStateReceiver);
                trinketStateReceiver = null;
            }
        } catch (Exception e) {
        }

    }


    /**
     * The map is nulled so the next onResume fetches it again through initMapAsync.
     */
    @Override
    public void onPause() {
        super.onPause();
        map = null;
        activity = getActivity();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketItemReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketsListReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketStateReceiver);
        // Location updates are removed only when a location permission is held, matching
        // startLocationUpdates, which registers them only under the same check.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Fetches the map and, when Google Play services are available, starts the update timer,
     * registers the receivers and sets up the map in the map-ready callback.
     */
    @Override
    public void onResume() {
        super.onResume();


        initMapAsync();

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                getActivity()
                        .getBaseContext());
        // Without Play services only the error dialog (request code 10) is shown; no timer,
        // receivers or map setup are started.
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 10).show();
        } else {
            // A Timer is created when none is held. The first trinket update runs after 60000 ms.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    requestTrinketUpdate();

                }
            }, 60000);

            // Broadcast actions are prefixed with the package name, so senders must build the same
            // strings for these filters to match.
            String receiversPrefix = getActivity().getApplicationContext().getPackageName();
            String trinketsListReceiverName = receiversPrefix + ":com.cesar.home.dataprovider.getobjects";
            String trinketItemReceiverName = receiversPrefix + ":view.SHOW_STATUS_VIEW";
            String trinketStateReceiverName = receiversPrefix + ":com.cesar.home.dataprovider.updateobject";
            IntentFilter intentFilterTrinketsList = new IntentFilter(trinketsListReceiverName);
            IntentFilter intentFilterTrinketItem = new IntentFilter(trinketItemReceiverName);
            IntentFilter intentFilterTrinketState = new IntentFilter(trinketStateReceiverName);
            LocalBroadcastManager.getInstance(activity).registerReceiver(trinketItemReceiver, intentFilterTrinketItem);
            LocalBroadcastManager.getInstance(activity).registerReceiver(trinketsListReceiver, intentFilterTrinketsList);
            LocalBroadcastManager.getInstance(activity).registerReceiver(trinketStateReceiver, intentFilterTrinketState);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map123);
            // Everything below runs once the map is ready, on the UI thread.
            mapFragment.getMapAsync(googleMap -> {
            onMapReady(googleMap);
            map.setOnCameraMoveListener(() -> updateCarAnimation());


            // Without a location permission the setup stops here, so zoom buttons, markers and
            // overlays are not set up for this resume.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.map.setMyLocationEnabled(true);
            UiSettings uiSettings = map.getUiSettings();
            // Built-in zoom controls are turned off here, so the check at the zoom-button step
            // takes the custom-button branch.
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            int mapType = GoogleMap.MAP_TYPE_NORMAL;

            map.setMapType(mapType);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    marker.hideInfoWindow();
                }
            });

            // The only place selectedTrinketId is set; a value of -1 skips the rest of the setup.
            selectedTrinketId = initialTrinketId;
            if (selectedTrinketId == (long) (-1)) {
                return;
            }
            loadTrinket(selectedTrinketId);

            if (!map.getUiSettings().isZoomControlsEnabled()) {

                // Each zoom button zooms one level, tints yellow and is reset after 100 ms on the
                // shared command timer.
                rootView.findViewById(R.id.zoom_in_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zoomIn();
                        ImageView zoomInButton = (ImageView) getRootView().findViewById(R.id.zoom_in_btn);
                        zoomInButton.setImageResource(R.drawable.map_new_zoom_plus_yelow);
                        if (commandTimer == null) {
                            commandTimer = new Timer();
                        }
                        zoomInTask = new ButtonPlusTimerTask();
                        commandTimer.schedule(zoomInTask, 100);
                    }
                });

                rootView.findViewById(R.id.zoom_out_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zoomOut();
                        ImageView zoomOutButton = (ImageView) getRootView().findViewById(R.id.zoom_out_btn);
                        zoomOutButton.setImageResource(R.drawable.map_new_zoom_minus_yelow);
                        if (commandTimer == null) {
                            commandTimer = new Timer();
                        }
                        zoomOutTask = new ButtonMinusTimerTask();
                        commandTimer.schedule(zoomOutTask, 100);
                    }
                });
            } else {
                rootView.findViewById(R.id.zoom_in_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.zoom_out_btn).setVisibility(View.GONE);
            }
            // First draw of the marker and details, fitting the camera to both the vehicle and the
            // device.
            showMapOverlays(true);
            });
        }
    }


    /**
     * Saves the page number and the list under the "save_" keys that onCreate reads back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("save_page_number", pageNumber);
        savedInstanceState.putParcelableArrayList("save_states", states);
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Queues a single-vehicle update for selectedTrinketId, then schedules its own next run 60 s
     * later on the current timer, which forms a repeating chain.
     */
    public final void requestTrinketUpdate() {
        Intent intentMessage = new Intent(getActivity(), TrinketStateService2.class);

        intentMessage.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intentMessage.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_UPDATE_TRINKET.toString());
        intentMessage.putExtra("TRINKET_ID", selectedTrinketId);

        TrinketStateService2.enqueueWorking(activity, intentMessage);

        // The field is read into a local variable once; when onPause has nulled it, the chain ends
        // here.
        Timer timer = this.timer;
        if (timer == null) {
            return;
        }
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    requestTrinketUpdate();
                }
            }, 60000);
        } catch (IllegalStateException e) {
            // onPause cancelled the timer while this ran; onResume starts a new one.
        }
    }



    /**
     * Needs map to be non-null; it only turns on the my-location layer, and only when a location
     * permission is granted.
     */
    public final void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);


    }

    /**
     * Requests updates from the best provider, with a minimum time and distance of 0, only when
     * that provider has no last known fix.
     */
    public void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // enabledOnly is false, so the chosen provider may be one that is currently disabled.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);

        if (location == null) {
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }


    }


    /**
     * Skips the request when a map is already held, i.e. between onPause nulling it and the
     * callback setting it again.
     */
    public final void initMapAsync() {
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map123);
            mapFragment.getMapAsync(googleMap -> onMapReady(googleMap));
        }
    }


    /**
     * Fills the details panel from the held trinket.
     */
    @SuppressLint("SimpleDateFormat")
    public final void showVehicleDetails() {
        loadTrinket(selectedTrinketId);
        // A non-empty geocoded address is preferred; otherwise raw coordinates are shown as
        // "latitude - longitude", e.g. "55.75 - 37.61".
        if (trinket.getAddressFromGeocoding() != null && trinket.getAddressFromGeocoding().length() > 0) {
            TextView tvCoords = (TextView) rootView.findViewById(R.id.vehicle_coords);
            tvCoords.setText(trinket.getAddressFromGeocoding());
        } else {
            String coords = "" + trinket.getLatitude() + " - " + trinket.getLongitude();
            TextView tvCoords = (TextView) rootView.findViewById(R.id.vehicle_coords);
            tvCoords.setText(coords);
        }

        // Hours and minutes, then day, month and year, used for both the update time and the
        // coordinate update time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");

        TextView tvUpdated = (TextView) rootView.findViewById(R.id.tvUpdated);
        tvUpdated.setText(dateFormat.format(trinket.getUpdated()));

        TextView tvUpdatedCoordinates = (TextView) rootView.findViewById(R.id.tvUpdatedCoordinates);
        tvUpdatedCoordinates.setText(dateFormat.format(trinket.getUpdatedCoordinate()));

        TextView tvSecurityState = (TextView) rootView.findViewById(R.id.securityState);
        if (trinket.isSecurityEnabled() == true) {
            tvSecurityState.setText(R.string.security_on_status);
        } else {
            tvSecurityState.setText(R.string.security_off_status);
        }

        TextView tvIgnitionState = (TextView) rootView.findViewById(R.id.ignitionState);
        if (trinket.isIgnitionEnabled() == true) {
            tvIgnitionState.setText(R.string.ignition_on_status);
        } else {
            tvIgnitionState.setText(R.string.ignition_off_status);
        }

    }

    /**
     * Draws or moves the marker, refreshes the details panel and the outline, then positions the
     * camera. boundsFit chooses whether the camera fits both vehicle and device.
     */
    public final void showMapOverlays(final boolean boundsFit) {
        loadTrinket(selectedTrinketId);
        if (trinket != null && map != null) {
            String preferenceName = preferencesService.getTrinketName(selectedTrinketId);
            String name = trinket.getName();
            // A non-empty name stored in preferences for this vehicle overrides the name from the
            // vehicle state.
            if (preferenceName != null && preferenceName.length() > 0) {
                name = preferenceName;
            }
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(trinket.getLatitude(), trinket.getLongitude())).icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()));
                marker = map.addMarker(markerOptions);
                // Anchors the icon near its bottom, slightly left of centre, so that point sits on
                // the coordinates.
                marker.setAnchor(0.4f, 0.9f);
            } else {
                marker.setPosition(new LatLng(trinket.getLatitude(), trinket.getLongitude()));
            }

            marker.setTitle(name);

            // A failure while filling the details panel is swallowed so the marker and camera
            // still update.
            try {
                showVehicleDetails();

            } catch (Exception e) {
            }
            showCarAnimation(R.anim.car_contur_animated, new LatLng(trinket.getLatitude(), trinket.getLongitude()));
            if (this.map != null) {
                boolean hasLocation = false;
                Location location = null;
                // Device position sources are tried in order: the map layer, then lastLocation,
                // then GpsCalculator.findBestLocation.
                if (map.isMyLocationEnabled()) {
                    hasLocation = true;
                    location = this.map.getMyLocation();

                    if (location == null) {
                        location = getLastLocation();
                    } else {
                        setLastLocation(location);
                    }
                    if (location == null) {
                        location = GpsCalculator.findBestLocation(getActivity(), locationListener);
                    }
                }
                if (boundsFit && hasLocation && location != null) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(trinket.getLatitude(), trinket.getLongitude()));
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    LatLngBounds bounds = builder.build();
                    try {
                        // Fits both points with 500 px of padding; moveCamera throws
                        // IllegalStateException when the map view has not been laid out yet.
                        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 500));
                    } catch (IllegalStateException e) {
                        // When the root view already has a size the retry is skipped; otherwise
                        // the redraw is posted to run again after layout.
                        if (getRootView().getWidth() > 0 && getRootView().getHeight() > 0) {
                            return;
                        }
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshOverlays(boundsFit);
                                    }
                                });
                            }
                        });
                    }

                } else if (location == null) {
                    LatLng vehicleLocation = new LatLng(trinket.getLatitude(), trinket.getLongitude());
                    int zoom = 700;
                    moveCameraToLocation(vehicleLocation, zoom);
                }
            }
        }
    }

    /**
     * Turns a radius into a map zoom level. The radius is multiplied by 10 and then compared with
     * the screen width in metres. Example: 700 becomes 7000. On a screen 1080 px wide the loop
     * halves 156542.984375 fifteen times, to about 4.78 m per pixel. 1080 × 4.78 ≈ 5160, which is
     * not over 7000, so it stops at zoom 15. Nothing happens when the fragment has no activity.
     */
    public final void moveCameraToLocation(LatLng vehicleLocation, int radius) {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity ac = getActivity();
        if (ac != null && ac.getWindowManager() != null) {
            ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            radius *= 10;
            int pixels = metrics.widthPixels;
            double resolutionInM = 156542.984375d;
            int zoom = 0;
            // Each zoom level halves the metres per pixel; stop once the screen width fits the radius
            while (pixels * resolutionInM > radius) {
                zoom++;
                resolutionInM = resolutionInM / 2;
            }
            // Zooms on the map field, so it relies on the caller holding a map; showMapOverlays
            // checks this before calling.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(vehicleLocation, zoom);
            map.animateCamera(center);

        }
    }


    /**
     * Does nothing once trinket is set, so the id matters only for the first lookup; when no
     * shared entry matches, trinket stays null.
     */
    public final void loadTrinket(long trinketId) {

        if (trinket != null) {
            return;
        }
        List<TrinketState> states = StatesInstance.getInstance().getTrinketStates();
        for (TrinketState state : states) {
            if (state.getId() == trinketId) {
                trinket = state;
                break;
            }
        }

    }


    /**
     * Keeps the target, tilt and bearing and adds one level; at the maximum zoom it does nothing.
     */
    public final void zoomIn() {
        CameraPosition pos = map.getCameraPosition();

        if (pos.zoom < map.getMaxZoomLevel()) {
            CameraPosition newPos = new CameraPosition(
                    pos.target,
                    pos.zoom + 1,
                    pos.tilt,
                    pos.bearing);

            map.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
        }
    }

    /**
     * Mirror of zoomIn: one level out, doing nothing at the minimum zoom.
     */
    public final void zoomOut() {
        CameraPosition pos = map.getCameraPosition();
        if (pos.zoom > map.getMinZoomLevel()) {
            CameraPosition newPos = new CameraPosition(
                    pos.target,
                    pos.zoom - 1,
                    pos.tilt,
                    pos.bearing);

            map.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
        }
    }


    /**
     * Entry point used by the receivers and the location listener.
     */
    void refreshOverlays(boolean boundsFit) {
        showMapOverlays(boundsFit);
    }

    Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Returns the stored value, so callers can set and use it in one expression.
     */
    Location setLastLocation(Location loc) {
        lastLocation = loc;
        return lastLocation;
    }

    View getRootView() {
        return rootView;
    }

    long getSelectedTrinketId() {
        return selectedTrinketId;
    }

    TrinketState getTrinket() {
        return trinket;
    }

    TrinketState setTrinket(TrinketState newTrinket) {
        trinket = newTrinket;
        return trinket;
    }

    GoogleMap getMap() {
        return map;
    }

    Activity getHostActivity() {
        return activity;
    }

    ImageView getLocationRequestButton() {
        return locationRequestButton;
    }

    PreferencesService getPreferencesService() {
        return preferencesService;
    }


    /**
     * Timer tasks run off the UI thread, so the reset of the button background is posted to the UI
     * thread.
     */
    public class ButtonLocationTimerTask extends TimerTask {
        private ButtonLocationTimerTask() {
        }

        @Override
        public void run() {

            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    getLocationRequestButton().setBackground(getHostActivity().getDrawable(R.drawable.map_new_location));

                }
            });
        }
    }

    /**
     * Restores the plain zoom-in icon on the UI thread after the 100 ms yellow tint.
     */
    public class ButtonPlusTimerTask extends TimerTask {
        private ButtonPlusTimerTask() {
        }

        @Override
        public void run() {

            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ImageView zoomInButton = (ImageView) getRootView().findViewById(R.id.zoom_in_btn);
                    zoomInButton.setImageResource(R.drawable.map_new_zoom_plus);

                }
            });
        }
    }

    /**
     * Restores the plain zoom-out icon on the UI thread after the 100 ms yellow tint.
     */
    public class ButtonMinusTimerTask extends TimerTask {
        private ButtonMinusTimerTask() {
        }

        @Override
        public void run() {

            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ImageView zoomOutButton = (ImageView) getRootView().findViewById(R.id.zoom_out_btn);
                    zoomOutButton.setImageResource(R.drawable.map_new_zoom_minus);
                }
            });
        }
    }

}
