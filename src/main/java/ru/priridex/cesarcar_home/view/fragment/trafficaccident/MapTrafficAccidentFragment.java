/*
 * A Google map screen where the user sets a position for the next step of an accident report,
 * shown as a draggable marker. onCreate reads the summary and steps arguments, and onViewCreated
 * asks the child map fragment for its map; setupMap stores it and turns off the built-in controls.
 * onResume then wires the custom zoom buttons, reads the most precise last known location, and
 * places the marker and zooms to it. The Save button reads the marker's position and replaces this
 * screen with StepThreeTrafficAccidentFragment, passing on the coordinates and both arguments. A
 * map type toggle switches between normal and satellite views.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;

public class MapTrafficAccidentFragment extends Fragment {

    /**
     * Inflated layout, kept so onResume and the timer tasks can look up the zoom buttons after
     * onCreateView.
     */
    private View rootView;
    private boolean initialized = false;

    private Timer timer;
    /**
     * Created on the first zoom click and shared by both zoom buttons; each click schedules a task
     * on it that restores that button's normal image.
     */
    private Timer zoomTimer;
    private ButtonPlusTimerTask zoomInTask;
    private ButtonMinusTimerTask zoomOutTask;
    /**
     * Set in onActivityCreated; the zoom timer tasks use it to get back onto the UI thread.
     */
    private Activity activity;

    private LocationManager locationManager;

    /**
     * Both come from the arguments written by newInstance and are only passed on to the next step
     * when Save is clicked.
     */
    private SammaryEP summary;
    private StepsValid steps;

    // latlong of selected point
    double latitude = 0;
    double longitude = 0;

    /**
     * Null until getMapAsync delivers the map; onResume returns early while it is null.
     */
    private GoogleMap map;
    /**
     * Created by the first updateMarker call and only moved after that, so the screen holds at
     * most one marker.
     */
    private Marker marker = null;
    private boolean autoZoom = true;
    private boolean locationRequested = false;
    private long lastUpdate = 0;
    private ImageView mapIcon = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the layout holding the child map fragment with id map123 has
        // already been inflated.
        initMap();
    }

    private void setupMap(GoogleMap m) {
        // Our map has been loaded use it now.
        map = m;

        // onResume checks this flag to choose between wiring the custom zoom buttons and hiding
        // them, so turning it off selects the custom buttons.
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initMap() {
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentById(R.id.map123);
            // The map arrives asynchronously. If the fragment is not yet resumed, its normal
            // onResume will find the map set and finish the setup itself.
            mapFragment.getMapAsync(m -> {
                setupMap(m);
                if (isResumed()) {
                    onResume();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match the ones written in newInstance; getArguments is only set when the
        // fragment is built there.
        this.summary = getArguments().getParcelable("sammaryEP");
        this.steps = getArguments().getParcelable("stepsValid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_traffic_accident_fragment, container, false);
        // The toolbar belongs to the host activity, so its update icon is hidden through the
        // activity's views rather than rootView.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The Save button is looked up in the activity layout, not in this fragment's view.
        Button save = activity.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the marker at click time, so a marker the user has
                // dragged is picked up. With no marker placed, the stored position is sent.
                if (marker != null) {
                    MapTrafficAccidentFragment.this.latitude = marker.getPosition().latitude;
                    MapTrafficAccidentFragment.this.longitude = marker.getPosition().longitude;
                }
                StepThreeTrafficAccidentFragment fragment = StepThreeTrafficAccidentFragment.newInstance(latitude, longitude, summary, MapTrafficAccidentFragment.this.steps);
                FragmentManager fragmentManager = MapTrafficAccidentFragment.this.getFragmentManager();
                // Adding to the back stack lets Back return to this map screen.
                fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).addToBackStack(null).commit();
            }
        });
        setupToggleButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // locationManager is assigned in findLastKnownLocation, which onResume calls only with
        // Play Services and a map.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without Play Services, the zoom buttons are not wired and no marker is placed. Until
        // getMapAsync has delivered the map, this waits; the callback in initMap runs it again.
        if(!checkPlayServices() || map == null) {
            return;
        }
        // Because setupMap disables the built-in controls, this branch is the one normally taken;
        // the else branch hides the custom buttons in case the built-in ones are enabled.
        if (!map.getUiSettings().isZoomControlsEnabled()) {
            View zoom_in_btn = rootView.findViewById(R.id.zoom_in_btn);
            zoom_in_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomInOne();
                    ((ImageView) rootView.findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus_selected);
                    if (zoomTimer == null) {
                        zoomTimer = new Timer();
                    }
                    zoomInTask = new ButtonPlusTimerTask();
                    zoomTimer.schedule(zoomInTask, 100);
                }
            });
            View zoom_out_btn = rootView.findViewById(R.id.zoom_out_btn);
            zoom_out_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomOutOne();
                    ((ImageView) rootView.findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus_selected);
                    if (zoomTimer == null) {
                        zoomTimer = new Timer();
                    }
                    zoomOutTask = new ButtonMinusTimerTask();
                    zoomTimer.schedule(zoomOutTask, 100);
                }
            });
        } else {
            View zoom_in_btn = rootView.findViewById(R.id.zoom_in_btn);
            zoom_in_btn.setVisibility(View.GONE);
            View zoom_out_btn = rootView.findViewById(R.id.zoom_out_btn);
            zoom_out_btn.setVisibility(View.GONE);
        }
        // The location is read first so that updateMarker places the marker at the new
        // coordinates. With no location found, the previous values are used, which start at 0, 0.
        findLastKnownLocation();
        updateMarker();
    }

    /**
     * On a location fix this stores the coordinates and moves the marker; the remaining callbacks
     * ignore provider changes.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // do nothing
        }

        @Override
        public void onProviderEnabled(String provider) {
            // do nothing
        }

        @Override
        public void onProviderDisabled(String provider) {
            // do nothing
        }

        @Override
        public void onLocationChanged(Location location) {
            // Unregisters itself, so only the first fix moves the marker and a later drag by the
            // user is not overwritten.
            locationManager.removeUpdates(this);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            updateMarker();
        }
    };

    public void setupToggleButton() {
        View button = rootView.findViewById(R.id.toggle_view);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any map type other than normal switches back to normal.
                if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }

    /**
     * Builds the fragment with its two values in the arguments bundle; setArguments gets the same
     * Bundle object both times, so the values put in between are kept.
     */
    public static MapTrafficAccidentFragment newInstance(SammaryEP summary, StepsValid stepsValid) {
        MapTrafficAccidentFragment fragment = new MapTrafficAccidentFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        bundle.putParcelable("sammaryEP", summary);
        bundle.putParcelable("stepsValid", stepsValid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private final int getMarkerIcon() {
        return R.drawable.map_marker_begin;
    }

    // picks the zoom level at which the given distance fits the screen width
    private void animateToLocation(LatLng location, final int span) {
        DisplayMetrics metrics = new DisplayMetrics();
        int w;

        double equatorLength = 40075004; // in meters
        double metersPerPixel;
        int zoomLevel = 1;
        if (getActivity().getWindowManager() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // At zoom 1 this is equator/256, about 156543 m per pixel. Each zoom step halves it.
            // For example, with span = 1200 and a width of 1080 px, the loop halves 14 times (to
            // about 9.55 m/px, or 10317 m across) and picks zoom 15.
            metersPerPixel = equatorLength / 256;
            w = metrics.widthPixels;

            // Stops at the first zoom where the screen width covers at most ten times the span, so
            // a larger span gives a smaller zoom level, never below 1.
            while ((metersPerPixel * w) > span * 10) {
                metersPerPixel /= 2;
                ++zoomLevel;
            }
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, zoomLevel);
            map.animateCamera(center);
        }
    }

    /**
     * Goes through the enabled providers and keeps the fix with the smallest accuracy radius. A
     * provider that throws SecurityException, for example when location permission is missing, is
     * skipped. With no fix at all, latitude and longitude stay unchanged. It also sets
     * locationManager, which onPause needs.
     */
    public void findLastKnownLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy value means a tighter radius, so the most precise fix
                // wins.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            } catch (SecurityException e) {
            }
        }
        if (bestLocation != null) {
            latitude = bestLocation.getLatitude();
            longitude = bestLocation.getLongitude();
        }
    }

    /**
     * Places the marker at the stored coordinates and centres the camera on them. Making it
     * draggable lets the user correct the spot, and the Save click reads it back from the marker.
     */
    private void updateMarker() {
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon())));
            // Sets the point of the icon at 40% of its width and 90% of its height, near its
            // bottom, as the position on the map.
            marker.setAnchor(0.4f, 0.9f);
        } else {
            marker.setPosition(new LatLng(latitude, longitude));
        }
        marker.setDraggable(true);
        marker.setTitle(getActivity().getString(R.string.parking_location));

        // A 1200 m span gives zoom 15 on a 1080 px wide screen, as traced in animateToLocation.
        animateToLocation(new LatLng(latitude, longitude), 1200);
    }

    //Google Play Services
    private boolean checkPlayServices() {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 900;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(getActivity());
        if (code != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(code)) {
                //Show the googleplayservices dialog which will let them update the apk
                api.getErrorDialog(getActivity(), code,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    private void zoomInOne() {
        CameraPosition cp = map.getCameraPosition();
        // Only zooms while below the maximum; otherwise the click changes nothing but the button
        // image.
        if (cp.zoom < map.getMaxZoomLevel()) {
            CameraPosition ncp = new CameraPosition(cp.target, cp.zoom + 1,
                    cp.tilt, cp.bearing);
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(ncp));
        }
    }

    private void zoomOutOne() {
        CameraPosition cp = map.getCameraPosition();
        // Only zooms while above the minimum zoom level.
        if (cp.zoom > map.getMinZoomLevel()) {
            CameraPosition ncp = new CameraPosition(cp.target, cp.zoom - 1,
                    cp.tilt, cp.bearing);
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(ncp));
        }
    }

    /**
     * Runs on the Timer's own thread, so it posts the image change to the UI thread, where Android
     * views must be changed.
     */
    public class ButtonPlusTimerTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) rootView.findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus);
                }
            });
        }
    }

    /**
     * Same as ButtonPlusTimerTask, for the zoom-out button.
     */
    public class ButtonMinusTimerTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) rootView.findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus);
                }
            });

        }
    }
}
