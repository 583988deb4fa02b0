/*
 * Shows a map with one office marker and a route line between that office and the device's
 * position, plus custom zoom buttons. onCreateView inflates the layout and requests the map
 * asynchronously. The ready callback stores the map and reruns onResume, which picks the office,
 * places its marker, finds a starting location and fits the camera around both points. Routes are
 * fetched on a background thread and drawn back on the UI thread, replacing everything on the map.
 * Two location callbacks share lastLocation, so the route is redrawn only when the position
 * actually moves and the camera is auto-fitted only on the first real fix.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.LocationItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.utils.GpsCalculator;
import ru.priridex.cesarcar_home.view.custom.map.Polyline;

public class SimpleMapFragment extends Fragment {

    /**
     * Host activity cached in onCreateView; background threads and timer tasks reach the UI thread
     * and data provider through it via getHostActivity.
     */
    public Activity activity;
    /**
     * Null until getMapAsync delivers the map; onResume returns early while it is null.
     */
    public GoogleMap map;
    public Timer timer;
    public Marker marker = null;
    public OfficeItem office;
    public boolean cameraInitialized = false;
    /**
     * Last accepted fix, replaced only when latitude or longitude differ; null means no real fix
     * yet, which the location callbacks read as "first fix".
     */
    public Location lastLocation = null;
    public boolean autoFollow = true;
    public boolean mapReady = false;
    public long lastUpdateTime = 0;
    public View rootView;
    /**
     * Created lazily on the first zoom press and then shared by both zoom buttons.
     */
    public Timer zoomTimer;
    public ButtonPlusTimerTask zoomInTask;
    public ButtonMinusTimerTask zoomOutTask;
    public ImageView zoomIcon = null;

    public static final String SAVE_PAGE_NUMBER = "save_page_number";
    public static final String SAVE_STATES = "save_states";

    /**
     * pageNumber and states are written to the saved-state bundle under SAVE_PAGE_NUMBER and
     * SAVE_STATES.
     */
    public int pageNumber;
    public ArrayList<TrinketState> states;

    /**
     * Built-in zoom controls and the my-location button are turned off so the layout's own buttons
     * are used; onResume checks isZoomControlsEnabled to decide whether to wire them.
     */
    private void setupMap(GoogleMap googleMap)
    {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
        outState.putParcelableArrayList(SAVE_STATES, states);
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the library's
     * resolution dialog with request code 900 if the user can fix the error, and returns false in
     * both cases, which makes onResume stop.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability gps = GoogleApiAvailability.getInstance();
        int resultCode = gps.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gps.isUserResolvableError(resultCode)) {
                gps.getErrorDialog(getActivity(), resultCode,
                        900).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 12:
                if(permissions.length == 1 &&
                        permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Runs on the Timer's background thread, so it hops to the UI thread to put back the normal
     * zoom-in icon after a press.
     */
    public class ButtonPlusTimerTask extends TimerTask {
        @Override
        public void run() {
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ImageView)getRootView().findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus);
                }
            });
        }
    }

    /**
     * Same as ButtonPlusTimerTask but restores the zoom-out icon.
     */
    public class ButtonMinusTimerTask extends TimerTask {
        @Override
        public void run() {
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ImageView)getRootView().findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus);
                }
            });
        }
    }

    /**
     * The route is fetched on a new thread because getPolylines is a remote call. Drawing happens back
     * on the UI thread.
     */
    public void drawRoute(LocationItem point1, Location location){
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                // The office coordinates go first and the current location second; this blocking
                // call is why the work sits on its own thread.
                final List<Polyline> pp = DataProvider.getInstance(getHostActivity()).getRemoteService().getPolylines(point1.getLatitude(), point1.getLongitude(),
                            location.getLatitude(), location.getLongitude());
                // A null result, or 100 or more segments, leaves the map untouched, so any
                // previously drawn route and marker stay.
                if (pp != null && pp.size() < 100)
                {
                    getHostActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // clear() also removes the office marker, so it is rebuilt here with
                            // the same icon, title and optional address snippet as in onResume.
                            getMap().clear();
                            Marker marker = getMap().addMarker(new MarkerOptions()
                                    .position(new LatLng(getOffice().getLatitude(), getOffice().getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
                            marker.setTitle(getOffice().getCity());
                            String adr = getOffice().getAddress();
                            if (adr != null && adr.length() > 0) marker.setSnippet(adr);
                            PolylineOptions options = new PolylineOptions();
                            int nColor = Color.parseColor("#7169FC");
                            options.color(nColor);
                            options.width(4);
                            options.visible(true);
                            // Each segment is decoded and its points appended in order, joining
                            // all segments into a single 4-pixel polyline.
                            for (Polyline p : pp)
                            {
                                p.decodePoints();
                                for (LatLng s : p.getPoints())
                                    options.add(new LatLng(s.latitude, s.longitude));
                            }
                            getMap().addPolyline(options);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Handed to GpsCalculator.findBestLocation in onResume; its logic mirrors the map's
     * my-location callback, except the bounds use the office's stored coordinates.
     */
    public LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(final Location location) {
            // Read before updateLastLocation can change lastLocation, so it records whether a real
            // fix existed before this one.
            final boolean initialized = getLastLocation() != null;
            // Reference comparison: updateLastLocation returns this same object only when it was
            // stored, meaning it is the first fix or the position moved.
            if (location != null && getOffice() != null && location == updateLastLocation(location)){
                drawRoute(getOffice(), getLastLocation());
                if (!initialized){
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    builder.include(new LatLng(getOffice().getLatitude(), getOffice().getLongitude()));
                    final LatLngBounds bounds = builder.build();
                    moveCameraToBounds(bounds);
                }
            }
        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Padding is 100 pixels around the bounds.
     */
    public final void fitBounds(final LatLngBounds bounds) {
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (IllegalStateException e) {
            // The map has no size yet; try again once the layout pass is done
            final Handler h = new Handler();
            // The retry goes through moveCameraToBounds back into fitBounds, so each posted pass
            // tries again until the map accepts the bounds.
            h.post(new Runnable() {
                public void run() {
                    getHostActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            moveCameraToBounds(bounds);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the stored fix. Example: with lastLocation at 55.75/37.61, a new fix at the same
     * coordinates returns the old object, so callers skip redrawing; a fix at 55.76/37.61 is
     * stored and returned as itself.
     */
    public final Location updateLastLocation(Location location) {
        if (lastLocation == null)
            lastLocation = location;
        else{
            if (lastLocation.getLatitude() != location.getLatitude() || lastLocation.getLongitude() != location.getLongitude())
                lastLocation = location;
        }
        return lastLocation;
    }

    private void moveCameraToBounds(LatLngBounds bounds) {
        fitBounds(bounds);
    }

    private View getRootView() {
        return rootView;
    }
    private Timer getZoomTimer() {
        return zoomTimer;
    }

    private Timer setZoomTimer(Timer timer) {
        zoomTimer = timer;
        return zoomTimer;
    }

    private ButtonPlusTimerTask getZoomInTask() {
        return zoomInTask;
    }

    private ButtonPlusTimerTask setZoomInTask(ButtonPlusTimerTask task) {
        zoomInTask = task;
        return zoomInTask;
    }

    private ButtonMinusTimerTask getZoomOutTask() {
        return zoomOutTask;
    }

    private ButtonMinusTimerTask setZoomOutTask(ButtonMinusTimerTask task) {
        zoomOutTask = task;
        return zoomOutTask;
    }

    private void zoomInCamera() {
        zoomIn();
    }

    private void zoomOutCamera() {
        zoomOut();
    }

    /**
     * Animates one zoom level in, keeping target, tilt and bearing; for example zoom 14 with a
     * maximum of 21 goes to 15, while at 21 nothing happens.
     */
    public final void zoomIn() {
        final CameraPosition pos = map.getCameraPosition();
        if (pos.zoom < map.getMaxZoomLevel()){
            CameraPosition moveCam = new CameraPosition(pos.target, pos.zoom+1, pos.tilt, pos.bearing);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(moveCam));
        }
    }

    /**
     * Mirror of zoomIn: one level out, only while above the minimum zoom.
     */
    public final void zoomOut() {
        final CameraPosition pos = map.getCameraPosition();
        if (pos.zoom > map.getMinZoomLevel()){
            CameraPosition moveCam = new CameraPosition(pos.target, pos.zoom-1, pos.tilt, pos.bearing);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(moveCam));
        }
    }

    private Activity getHostActivity() {
        return activity;
    }

    private GoogleMap getMap() {
        return map;
    }

    private OfficeItem getOffice() {
        return office;
    }

    private Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Requests the map only while none is set; the SupportMapFragment is found among child
     * fragments by R.id.map123 from the inflated layout.
     */
    public final void initMap() {
        if (map == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map123);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    setupMap(googleMap);
                    // onResume may already have run and returned early because map was null;
                    // calling it again here finishes setup once the map exists.
                    if (isResumed()) {
                        onResume();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try{
            rootView = inflater.inflate(R.layout.simple_map_screen, container, false);
        }
        catch (Exception e){
        }
        activity = getActivity();
        initMap();
        // Depends on the host activity's toolbar containing updateIcon; the refresh icon is hidden
        // while this screen is shown.
        ImageView updateImage = (ImageView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.updateIcon);
        updateImage.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(timer != null) timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until getMapAsync has delivered the map, this waits; onMapReady runs it again then.
        if(!checkPlayServices() || map == null)
            return;

        // setupMap disabled the built-in controls, so this branch normally wires the custom
        // buttons rather than hiding them.
        if (!map.getUiSettings().isZoomControlsEnabled()){
            // A press shows the selected icon, and a one-shot timer restores the normal icon after
            // 100 ms. One Timer serves every press.
            rootView.findViewById(R.id.zoom_in_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomInCamera();
                    ((ImageView)getRootView().findViewById(R.id.zoom_in_btn)).setImageResource(R.drawable.map_zoomplus_selected);
                    if (getZoomTimer() == null) {
                        setZoomTimer(new Timer());
                    }
                    // A fresh task is made per press because a TimerTask cannot be scheduled
                    // twice; a second schedule of the same task throws IllegalStateException.
                    setZoomInTask(new ButtonPlusTimerTask());
                    getZoomTimer().schedule(getZoomInTask(), 100);
                }
            });
            rootView.findViewById(R.id.zoom_out_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomOutCamera();
                    ((ImageView)getRootView().findViewById(R.id.zoom_out_btn)).setImageResource(R.drawable.map_zoomminus_selected);
                    if (getZoomTimer() == null) {
                        setZoomTimer(new Timer());
                    }
                    setZoomOutTask(new ButtonMinusTimerTask());
                    getZoomTimer().schedule(getZoomOutTask(), 100);
                }
            });
        } else {
            rootView.findViewById(R.id.zoom_in_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.zoom_out_btn).setVisibility(View.GONE);
        }


        final LocalService localService = DataProvider.getInstance(activity).createLocalService(activity);
        PreferencesService ps = DataProvider.getInstance(activity).createPreferencesService(activity);
        // An "id" extra of -1, the default, means no specific office was requested and the saved
        // contact center is used.
        long localId = activity.getIntent().getLongExtra("id", -1);
        synchronized(Vehicle.class){
            if(localId == -1){
                final List<OfficeItem> offices = localService.getOffices();
                // With no contact center saved yet, the first office becomes the default and is
                // persisted. With no offices either, no office is found and nothing is shown.
                if(ps.getContactCenter() == -1 && !offices.isEmpty())
                {
                    ps.setContactCenter(offices.get(0).getId());
                }
                office = localService.getOffice(ps.getContactCenter());
            }
            else {
                office = localService.getOffice(localId);
            }

            // Returning here leaves the map without marker, route or location callbacks.
            if (office == null) return;
        }


        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Needs the location permission at runtime; the map API throws SecurityException without
        // it.
        map.setMyLocationEnabled(true);

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // Tapping the office info window closes the host activity; posting through a Handler
        // defers finish() until after the click callback returns.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener () {
            @Override
            public void onInfoWindowClick(Marker arg0) {
                final Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        getHostActivity().finish();
                    }
                });
            }
        });

        // Drops markers and polylines left from an earlier resume before the office marker is
        // added again.
        map.clear();
        final Marker officeMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(office.getLatitude(), office.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
        officeMarker.setTitle(office.getCity());
        String adr = office.getAddress();
        if (adr != null && adr.length() > 0) officeMarker.setSnippet(adr);

        Location location = GpsCalculator.findBestLocation(activity, locationListener);
        // Same flow as locationListener, but the bounds use the marker's position captured in this
        // resume.
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            public void onMyLocationChange(Location location) {
                final boolean initialized = getLastLocation() != null;
                if (location != null && getOffice() != null && location == updateLastLocation(location)){
                    drawRoute(getOffice(), getLastLocation());
                    if (!initialized){
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                        builder.include(officeMarker.getPosition());
                        final LatLngBounds bounds = builder.build();
                        moveCameraToBounds(bounds);
                    }
                }
            }
        });

        // Fallback order: the best provider fix, then the map's own my-location, then the first
        // stored office below.
        if (location == null)  location = map.getMyLocation();

        // No position known: fall back to the first office in the list
        if (location == null)  {
            List<OfficeItem> offices = localService.getOffices();
            OfficeItem o = offices.get(0);
            // The provider name "central_office" tags this synthetic location so the check further
            // down can tell it apart from a real fix.
            location = new Location("central_office");
            location.setLatitude(o.getLatitude());
            location.setLongitude(o.getLongitude());
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        builder.include(officeMarker.getPosition());
        final LatLngBounds bounds = builder.build();
        fitBounds(bounds);

        // Keeping the synthetic point out of lastLocation means the first real fix still counts as
        // initial and refits the camera to it.
        if (!location.getProvider().equals("central_office"))
            updateLastLocation(location);
        // The route is requested even from the fallback point, and drawRoute reads only its
        // latitude and longitude.
        drawRoute(office, location);

        // Zoom buttons are looked up again through the activity here and given click listeners
        // that only zoom.
        if (!map.getUiSettings().isZoomControlsEnabled()){
            activity.findViewById(R.id.zoom_in_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomInCamera();
                }
            });
            activity.findViewById(R.id.zoom_out_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zoomOutCamera();
                }
            });
        } else {
            activity.findViewById(R.id.zoom_in_btn).setVisibility(View.GONE);
            activity.findViewById(R.id.zoom_out_btn).setVisibility(View.GONE);
        }
        // Each resume hides the refresh icon again and sets the toolbar title to the map string.
        Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.toolbar));
        ImageView updateImage = (ImageView) toolbar.findViewById(R.id.updateIcon);
        updateImage.setVisibility(View.GONE);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getString(R.string.map));
    }
}
