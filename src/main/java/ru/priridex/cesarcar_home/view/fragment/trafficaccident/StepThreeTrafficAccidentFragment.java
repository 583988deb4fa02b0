/*
 * Third step of a four-step traffic-accident form: it shows the accident's coordinates and a
 * geocoded address, lets the user open a map step and enter a comment, and saves the location into
 * the shared SammaryEP object. newInstance packs the coordinates, SammaryEP and StepsValid into
 * arguments that onCreate unpacks; onCreateView inflates the layout, and onActivityCreated wires
 * the buttons, fills the fields and sets up saving. Coordinates of exactly 0.0, 0.0 mean none were
 * passed, so the device's last known location is used instead. The four step buttons read the
 * shared StepsValid flags to colour each step and swap content_frame to the chosen step's
 * fragment.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;

public class StepThreeTrafficAccidentFragment extends Fragment {

    public TextView longitudeView;
    public TextView latitudeView;
    /**
     * Set only by findLastKnownLocation; onPause checks it for null before removing
     * locationListener.
     */
    public LocationManager locationManager;
    public TextView addressView;
    /**
     * Coordinates shown and saved by this step; 0.0 in both is the no-position marker checked in
     * onActivityCreated and updateAddress.
     */
    public double latitude;
    public double longitude;
    public SammaryEP sammaryEP;
    /**
     * Validity flags for all four steps, read by every step button and passed on to whichever step
     * fragment is opened next.
     */
    public StepsValid stepsValid;
    /**
     * Inflated layout, kept so onActivityCreated and the save handler, through getRootView, can
     * look up views.
     */
    public View rootView;

    public TextView commentView;

    /**
     * The keys written here must match those read in onCreate, and SammaryEP and StepsValid go in
     * as Parcelables, so both types must implement Parcelable.
     */
    public static StepThreeTrafficAccidentFragment newInstance(double latitude, double longitude, SammaryEP sammaryEP, StepsValid stepsValid) {
        StepThreeTrafficAccidentFragment fragment = new StepThreeTrafficAccidentFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putParcelable("sammaryEP", sammaryEP);
        args.putParcelable("stepsValid", stepsValid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives each of the four step buttons a handler that repaints all four: a valid step is green
     * with white text, the clicked step is yellow with black text if not yet valid, and any other
     * invalid step is blue with white text. Example: with only step one valid, clicking step three
     * gives one green, two blue, three yellow and four blue. The handlers for steps one, two and
     * four then replace content_frame with that step's fragment, while step three's handler only
     * repaints.
     */
    public final void initStepButtons(final View view) {

        final Button stepOne = view.findViewById(R.id.stepOne);
        final Button stepTwo = view.findViewById(R.id.stepTwo);
        final Button stepThree = view.findViewById(R.id.stepThree);
        final Button stepFour = view.findViewById(R.id.stepFour);

        // Colours are resolved once here and captured by the handlers; getActivity must be
        // non-null, so this runs only after the fragment is attached, as onActivityCreated
        // ensures.
        final FragmentActivity activity = getActivity();


        final int blueColor = ContextCompat.getColor(activity, R.color.cs_blue);
        final int yellowColor = ContextCompat.getColor(activity, R.color.cs_yellow);
        final int greenColor = ContextCompat.getColor(activity, R.color.cs_green);


        stepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(greenColor);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(blueColor);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(greenColor);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(blueColor);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(greenColor);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(blueColor);
                    stepFour.setTextColor(Color.WHITE);
                }

                // The clicked step is painted last and is the only one that can turn yellow; the
                // other three fall back to blue when invalid.
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(greenColor);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(yellowColor);
                    stepOne.setTextColor(Color.BLACK);
                }

                // This fragment's SammaryEP and StepsValid are handed to the next step, so that
                // step works with the data this one holds.
                StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment = StepOneTrafficAccidentFragment.newInstance(sammaryEP, stepsValid);
                // addToBackStack lets Back return to this step after content_frame is replaced.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, stepOneTrafficAccidentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });


        stepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(greenColor);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(blueColor);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(greenColor);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(blueColor);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(greenColor);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(blueColor);
                    stepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(greenColor);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(yellowColor);
                    stepTwo.setTextColor(Color.BLACK);
                }

                StepTwoTrafficAccidentFragment stepTwoTrafficAccidentFragment = StepTwoTrafficAccidentFragment.newInstance(sammaryEP, stepsValid);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, stepTwoTrafficAccidentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // No transaction here because this fragment already is step three; onActivityCreated
        // triggers this handler to paint the initial colours.
        stepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(greenColor);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(blueColor);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(greenColor);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(blueColor);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(greenColor);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(blueColor);
                    stepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(greenColor);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(yellowColor);
                    stepThree.setTextColor(Color.BLACK);
                }
            }
        });

        stepFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(greenColor);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(blueColor);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(greenColor);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(blueColor);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(greenColor);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(blueColor);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(greenColor);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(yellowColor);
                    stepFour.setTextColor(Color.BLACK);
                }

                StepFourAccidentFragment stepFourAccidentFragment = StepFourAccidentFragment.newInstance(sammaryEP, stepsValid);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, stepFourAccidentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDouble returns 0.0 for a missing key, which onActivityCreated then treats as no
        // coordinates.
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        this.sammaryEP = getArguments().getParcelable("sammaryEP");
        this.stepsValid = getArguments().getParcelable("stepsValid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_three_treaffic_accident_fragment, container, false);
        // The toolbar's update icon is hidden while this step is shown; this needs the host
        // activity to have a Toolbar with id toolbar that contains updateIcon.
        ImageView updateIcon = ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listeners must be set before performClick below, which runs the step three handler
        // to paint all four buttons from the current StepsValid flags.
        initStepButtons(rootView);

        final Button stepThree = rootView.findViewById(R.id.stepThree);
        stepThree.performClick();

        ImageView mapTrafficAccident = rootView.findViewById(R.id.mapTrafficAccident);

        // The map icon opens MapTrafficAccidentFragment with the same SammaryEP and StepsValid,
        // and Back returns here.
        mapTrafficAccident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapTrafficAccidentFragment mapTrafficAccidentFragment = MapTrafficAccidentFragment.newInstance(sammaryEP, stepsValid);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, mapTrafficAccidentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // These views are looked up before updateCoordinates and updateAddress run, since both
        // write into them.
        longitudeView =  rootView.findViewById(R.id.longitudeAccidentValue);
        latitudeView =  rootView.findViewById(R.id.latitudeAccidentValue);

        addressView =  rootView.findViewById(R.id.adresses);

        commentView =  rootView.findViewById(R.id.commentAdressDTP);

        // Either coordinate being nonzero counts as a passed position, so (55.75, 0.0) is shown as
        // is; only (0.0, 0.0) falls back to the device's last known location.
        if(this.latitude != 0.0 || this.longitude != 0.0) {

            this.updateCoordinates(this.latitude, this.longitude);

            this.updateAddress(this.latitude, this.longitude);
        } else {

            Location lastLocation = findLastKnownLocation();
            // With no last known location both values stay 0.0, so the fields show 0.0 and
            // updateAddress skips geocoding and leaves the address empty.
            if (lastLocation != null) {
                longitude = lastLocation.getLongitude();
                latitude = lastLocation.getLatitude();
            }

            this.updateCoordinates(latitude, longitude);

            this.updateAddress(this.latitude, longitude);
        }

        final Activity activity = getActivity();
        final Button saveButton = rootView.findViewById(R.id.btnSave);
        // Saving copies the current coordinates, address text and comment into SammaryEP, confirms
        // with a toast and marks step three valid.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doubles are narrowed to float, which for values between 32 and 64 keeps them
                // to about 4 millionths of a degree.
                sammaryEP.setdTPLatitude((float)latitude);
                sammaryEP.setdTPLongitude((float)longitude);
                sammaryEP.setdTPAddress(addressView.getText().toString());
                sammaryEP.setCommentAddressDTP(commentView.getText().toString());


                // The confirmation text is wrapped in an HTML font colour tag, parsed by
                // HtmlCompat, and the toast is placed at the top centre.
                Toast toast = Toast.makeText(
                        activity,
                        HtmlCompat.fromHtml("<font color='#25a846'>"+activity.getString(R.string.step_successfully_saved)+"</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

                // The step three button is recoloured directly, and setting the flag below keeps
                // it green in later repaints by any step button.
                final Button button =  getRootView(StepThreeTrafficAccidentFragment.this).findViewById(R.id.stepThree);
                button.setBackgroundColor(ContextCompat.getColor(activity, R.color.cs_green));
                button.setTextColor(Color.WHITE);

                stepsValid.setStepThreeValid(true);
            }
        });
    }

    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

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
     * Writes the values as Double text, e.g. 55.7558 shows as 55.7558 and 0.0 as 0.0; the views
     * must already be looked up by onActivityCreated.
     */
    public void updateCoordinates(double latitude, double longitude) {

        longitudeView.setText(String.valueOf(longitude));
        latitudeView.setText(String.valueOf(latitude));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // locationManager is non-null only if findLastKnownLocation has run in this fragment.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }


    /**
     * Asks every enabled provider for its last fix and returns the one with the smallest accuracy
     * radius, or null when no provider has a fix; it also stores the LocationManager in the field
     * that onPause uses.
     */
    public final Location findLastKnownLocation() {
        Location bestLocation = null;

        // Get the location manager
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; an empty list skips the loop and
        // returns null.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // A provider with no cached fix is skipped, so it can never become the best location.
            if (location == null) {
                continue;
            }
            // A smaller accuracy value is a tighter radius in metres: with a gps fix of 20 and a
            // network fix of 100, the gps fix wins whatever the provider order.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    /**
     * Reverse-geocodes the coordinates into one line of text and writes it to addressView, which
     * is set on every path, even when it stays empty.
     */
    public final void updateAddress(double latitude, double longitude) {
        StringBuilder myAdress = new StringBuilder();

        // (0.0, 0.0) is not geocoded and yields an empty address.
        if (latitude != 0.0 || longitude != 0.0) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses;
            try {
                // Only one result is requested, and an IOException, for example when the geocoding
                // service cannot be reached, leaves the text empty.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // A null locality is skipped, since StringBuilder would append it as the text "null".
                    if (addresses.get(0).getLocality() != null) {
                        myAdress.append(addresses.get(0).getLocality());
                        myAdress.append(", ");
                    }
                    // With locality Kazan and first address line Kremlin St 1 the text is "Kazan,
                    // Kremlin St 1"; without a locality it is just the address line.
                    myAdress.append(addresses.get(0).getAddressLine(0));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        addressView.setText(myAdress.toString());

    }

    /**
     * These static accessors return the given fragment's fields; the save handler uses getRootView
     * to find the step three button.
     */
    public static SammaryEP getSummary(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.sammaryEP;
    }

    public static StepsValid getStepsValid(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.stepsValid;
    }

    public static View getRootView(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.rootView;
    }

    public static double getLatitude(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.latitude;
    }

    public static double getLongitude(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.longitude;
    }

    public static TextView getAddressView(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.addressView;
    }

    public static TextView getCommentView(StepThreeTrafficAccidentFragment stepThreeTrafficAccidentFragment) {
        return stepThreeTrafficAccidentFragment.commentView;
    }
}
