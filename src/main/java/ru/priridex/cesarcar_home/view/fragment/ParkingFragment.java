/*
 * Shows a map on which the user sets a parking spot and then sends a parking action with a chosen
 * duration and a phone number. onCreateView reads a TrinketState argument for the starting
 * coordinates and wires the OK button and map-type toggle. onViewCreated asks for the map
 * asynchronously, and once it arrives onMapReady configures it and re-runs onResume. onResume
 * wires the custom zoom buttons, replaces the coordinates with the best last-known device fix if
 * there is one, and places the draggable marker. The OK button finds a phone number, shows an hour
 * picker, and on a pick sends the marker's position and leaves the screen.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.model.action.ParkingAction;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contact;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPerson;
import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPersons;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Contacts;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.view.DialogFactory;

public class ParkingFragment extends Fragment {

    public GoogleMap map; // Might be null if Google Play services APK is not available.
    /**
     * Assigned in loadLastKnownLocation; onPause unregisters the listener only once this has been
     * set.
     */
    public LocationManager locationManager;
    public Activity activity;
    /**
     * Created on the first zoom tap and then shared by both zoom buttons for their image-restore
     * tasks.
     */
    public Timer zoomTimer;
    public ButtonPlusTimerTask zoomInTask;
    public ButtonMinusTimerTask zoomOutTask;
    public View rootView;

    public boolean hasLocation = false;

    /**
     * Created once by placeMarker and moved on later calls; its current position is what
     * showTimePicker sends, so the user's drag is what gets submitted.
     */
    public Marker marker = null;

    public boolean isReady = true;
    public boolean isLoading = false;
    public long timestamp = 0;

    /**
     * Cancelled in onDestroy when non-null.
     */
    public Timer timer;
    /**
     * pageNumber and states are written into the saved-instance bundle under "save_page_number"
     * and "save_states".
     */
    public int pageNumber;
    public ArrayList<TrinketState> states;
    public ImageView iconView = null;
    /**
     * Start at 0, then are overwritten in order by the argument's coordinates, the best last-known
     * fix and any listener update; placeMarker reads whatever is current.
     */
    public double latitude = 0;
    public double longitude = 0;

    /**
     * Runs on the Timer's background thread, so the image change is posted through runOnUiThread
     * because views may only be touched on the main thread.
     */
    public class ButtonPlusTimerTask extends TimerTask {
        public void run(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) rootView.findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus);
                }
            });
        }
    }

    /**
     * Same as the plus task, restoring the zoom-out button's normal image on the UI thread.
     */
    public class ButtonMinusTimerTask extends TimerTask {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) rootView.findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus);
                }
            });
        }
    }

    /**
     * Acts as a one-shot listener: on the first update it unregisters itself, stores the fix and
     * moves the marker.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            placeMarker();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.parking_fragment, container, false);
        } catch (Exception e) {
        }

        activity = this.getActivity();
        // The arguments must hold a parcelable TrinketState under the key "State"; its coordinates
        // are the first marker position and its id travels through the OK button to the parking
        // action.
        TrinketState trinketState = this.getArguments().getParcelable("State");
        latitude = trinketState.getLatitude();
        longitude = trinketState.getLongitude();

        setupOkButton(this.getActivity(), trinketState.getId());
        setupMapTypeToggle();

        // скрыть иконку обновления в тулбаре
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((ImageView)toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Called only from onMapReady, and the only place map is assigned.
     */
    private void setupMap(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Flips between normal and satellite; any other map type is turned into normal.
     */
    public void setupMapTypeToggle()
    {
        View toggleView = rootView.findViewById(R.id.toggle_view);

        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }

    /**
     * The phone number comes from preferences first. A null stored number starts a search of the
     * pin contacts, an empty one goes straight to the telephone dialog, and any other value goes
     * straight to the hour picker.
     */
    public void setupOkButton(final Activity activity, final long id)
    {
        View okButtonView = rootView.findViewById(R.id.ok_button);
        okButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity fragmentActivity = getActivity();
                PreferencesService preferencesService = DataProvider.getInstance(fragmentActivity).createPreferencesService(fragmentActivity);
                String userTelephone = preferencesService.getUserNumber();
                if (userTelephone == null)
                {
                    // The pins are matched against the stored current pin; only a pin whose value
                    // equals it is searched.
                    ArrayList<Pin> pins = DataProvider.getInstance(fragmentActivity).getRemoteService().getMobileTariffs();
                    if (pins != null)
                    {
                        String pinCode = preferencesService.getCurrentPin();
                        for (Pin pin : pins) {
                            if (pin.getPin().equals(pinCode)) {
                                // Only the first ContactPersons group is examined, so a matching
                                // pin must have at least one, otherwise get(0) throws
                                // IndexOutOfBoundsException.
                                ArrayList<ContactPersons> contactPersons = new ArrayList<>(pin.getContactPersons());
                                ArrayList<ContactPerson> persons = new ArrayList<ContactPerson>(contactPersons.get(0).getContactPersonses());
                                for (ContactPerson person : persons) {
                                    //TODO Переделать на енум
                                    if (person.getSorting().equals("1")) {
                                        Contacts contacts = ((Contacts)((ArrayList) person.getContacts()).get(0));
                                        ArrayList<Contact> contact = new ArrayList<>(contacts.getContacts());
                                        for (Contact item : contact) {
                                            if (item.getMobilephone() != null)
                                                userTelephone = item.getMobilephone();
                                            else if (item.getHomephone() != null)
                                                userTelephone = item.getHomephone();
                                            else if (item.getWorkphone() != null)
                                                userTelephone = item.getWorkphone();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A number found by the search is saved, so the next tap takes the
                    // stored-number branch and skips the search.
                    if (userTelephone != null) {
                        preferencesService.setUserNumber(userTelephone);
                        showTimePicker(userTelephone, id);
                    } else {
                        showTelephoneDialog();
                    }
                } else {
                    if (userTelephone.isEmpty()) {
                        showTelephoneDialog();
                    } else {
                        showTimePicker(userTelephone, id);
                    }
                }
            }
        });
    }

    /**
     * Tells the user a phone number is needed; it is shown whenever no usable number was found.
     */
    public void showTelephoneDialog()
    {
        Dialog dialog = DialogFactory.createMessageDialog(activity, activity.getString(R.string.telephone_parking));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns false for any result other than SUCCESS and, when the user can resolve the problem,
     * also shows the platform's error dialog with request code 900. onResume calls this on every
     * resume, so the dialog can reappear each time.
     */
    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this.getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this.getActivity(), result, 900).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Among enabled providers, keeps the last-known fix with the smallest accuracy radius. For
     * example, a GPS fix at 20 m beats a network fix at 50 m. If no provider has a fix, the
     * coordinates from the argument are kept.
     */
    public void loadLastKnownLocation()
    {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);

        Location location = null;

        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null)
            {
                continue;
            }

            if (location == null || l.getAccuracy() < location.getAccuracy())
            {
                // Found best_last location
                location = l;
            }
        }

        if (location != null)
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_states", states);
    }

    /**
     * Because of the early return, nothing below runs until the map exists; initMap's callback
     * calls this again so the buttons and marker are set up then.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Until getMapAsync has delivered the map, this waits; onMapReady runs it again then.
        if (!isPlayServicesAvailable() || map == null) {
            return;
        }
        // setupMap turns built-in zoom controls off, so the custom buttons are wired here.
        if (!map.getUiSettings().isZoomControlsEnabled()) {
            rootView.findViewById(R.id.zoom_in_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomIn();
                    ((ImageView) rootView.findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus_selected);

                    // The button shows its selected image, and 100 ms later the task restores the
                    // normal image on the UI thread. One Timer serves every tap.
                    if (zoomTimer == null) {
                        zoomTimer = new Timer();
                    }
                    // A fresh task is made on every tap because a java.util.TimerTask cannot be
                    // scheduled twice.
                    zoomInTask = new ButtonPlusTimerTask();
                    zoomTimer.schedule(zoomInTask, 100);
                }
            });
            rootView.findViewById(R.id.zoom_out_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomOut();
                    ((ImageView) rootView.findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus_selected);

                    if (zoomTimer == null) {
                        zoomTimer = new Timer();
                    }
                    zoomOutTask = new ButtonMinusTimerTask();
                    zoomTimer.schedule(zoomOutTask, 100);
                }
            });
        } else {
            // When built-in zoom controls are on, the custom buttons are hidden so the map does
            // not show two sets of zoom controls.
            rootView.findViewById(R.id.zoom_in_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.zoom_out_btn).setVisibility(View.GONE);
        }

        // Runs on every resume, so returning to the screen moves the marker back to the best
        // last-known fix and discards a drag the user made earlier.
        loadLastKnownLocation();
        placeMarker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The map lives in a child SupportMapFragment inside the inflated layout, so the request for
     * it waits until the view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Drawable used for the parking marker; placeMarker reads it only when it creates the marker.
     */
    public final int getMarkerIcon() {
        return R.drawable.map_marker_begin;
    }

    /**
     * Offers whole hours from 1 to 24, starting at 1. The picked value arrives as a string and is
     * sent unchanged as the parking time. The marker must already exist, which placeMarker ensures
     * once the map is ready.
     */
    public final void showTimePicker(final String telephone, final long id) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(1);
        picker.setRange(1, 24);
        picker.setSelectedItem(1);
        picker.setTextColor(ContextCompat.getColor(activity, R.color.cs_blue));
        picker.setTopBackgroundColor(ContextCompat.getColor(activity, R.color.cs_background));
        picker.setSubmitTextColor(ContextCompat.getColor(activity, R.color.cs_white));
        picker.setCancelTextColor(ContextCompat.getColor(activity, R.color.cs_white));
        picker.setTopLineColor(ContextCompat.getColor(activity, R.color.cs_blue));
        picker.setLabel(getActivity().getString(R.string.parking_location_time_text));
        picker.setSubmitText(getActivity().getString(R.string.parked));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String time) {
                // The trinket id selects the target; the query map is attached as extras before
                // execute, and the screen is then closed with a back press.
                Executable parkingAction = new ParkingAction(activity, id);
                HashMap<String, String> query = new HashMap<>();
                query.put("Parking_Type", "Parking");
                query.put("Parking_Latitude", String.valueOf(marker.getPosition().latitude));
                query.put("Parking_Longtitude", String.valueOf(marker.getPosition().longitude));
                query.put("Parking_Telephone", telephone);
                query.put("Parking_Time", time);
                parkingAction.additionalExtra(query);
                parkingAction.execute();
                activity.onBackPressed();
            }
        });
        picker.show();
    }

    /**
     * Requests the map only while none is held. The callback can arrive after onResume has already
     * returned early, so it re-runs onResume when the fragment is resumed.
     */
    public final void initMap() {
        if (map == null) {
            ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map123))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            setupMap(googleMap);
                            if (isResumed()) {
                                onResume();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the marker on the first call and moves it on later calls, so there is never more
     * than one parking marker.
     */
    public final void placeMarker() {
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()));

            marker = map.addMarker(markerOptions);
            // The anchor puts the geographic point near the bottom of the icon, 40% across and 90%
            // down, so the pin's tip rather than its centre sits on the location.
            marker.setAnchor(0.4f, 0.9f);
        } else {
            marker.setPosition(new LatLng(latitude , longitude));
        }

        // Draggable so the user can fine-tune the spot by dragging, since showTimePicker reads the
        // marker's position at submit time.
        marker.setDraggable(true);
        marker.setTitle(getActivity().getString(R.string.parking_location));

        // The span of 1200 sets how wide an area the camera shows around the marker;
        // animateToLocation turns it into a zoom level.
        animateToLocation(new LatLng(latitude , longitude), 1200);
    }

    /**
     * Steps one zoom level, but only while below the map's maximum; target, tilt and bearing are
     * carried over unchanged.
     */
    public final void zoomIn() {
        CameraPosition cameraPosition = map.getCameraPosition();
        if (cameraPosition.zoom < map.getMaxZoomLevel()) {
            CameraPosition newPosition = new CameraPosition(cameraPosition.target, cameraPosition.zoom + 1, cameraPosition.tilt, cameraPosition.bearing);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    /**
     * Mirror of zoomIn: steps out one level only while above the map's minimum zoom.
     */
    public final void zoomOut() {
        CameraPosition cameraPosition = map.getCameraPosition();
        if (cameraPosition.zoom > map.getMinZoomLevel()) {
            CameraPosition newPosition = new CameraPosition(cameraPosition.target, cameraPosition.zoom - 1, cameraPosition.tilt, cameraPosition.bearing);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    /**
     * Stops location updates while the fragment is not visible; nothing happens if no
     * LocationManager has been obtained yet.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Derives an integer zoom from the screen width in pixels and the requested span. If the
     * activity has no WindowManager, the camera is not moved at all.
     */
    public final void animateToLocation(LatLng latLng, int span) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getActivity().getWindowManager();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            // span is scaled by ten before being compared with the on-screen span. With a width of
            // 0 the loop never runs and the zoom stays at 0.
            span *= 10;
            // metersPerPixel starts at the scale for zoom 0, and each halving is one zoom step. For
            // example, with width 1080 and span 1200, the target becomes 12000. Fourteen halvings
            // bring metersPerPixel*width to about 10319, the first value not above 12000, so the
            // zoom is 14.
            double metersPerPixel = 156542.984375;
            int zoom = 0;

            // halve the metres-per-pixel scale until the screen width fits the requested span
            while ((metersPerPixel*width) > span) {
                metersPerPixel /= 2;
                ++zoom;
            }

            // Centres on the given point at the computed zoom, with no upper cap on the loop's
            // result beyond what the map itself enforces.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.animateCamera(cameraUpdate);
        }
    }
}
