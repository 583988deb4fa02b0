/*
 * Inflates the car scheme layout and hides the activity toolbar's update icon. It has no state and
 * no listeners.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

/**
 * The car scheme with the numbered parts that the damaged-parts list refers to. Back returns to
 * the list.
 */
public class CarSchemeFragment extends Fragment {

    public static CarSchemeFragment newInstance() {
        CarSchemeFragment fragment = new CarSchemeFragment();
        // An empty bundle, so getArguments() is never null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public CarSchemeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_scheme_fragment, container, false);
        // The icon stays hidden on the activity's toolbar until another screen shows it.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        return rootView;
    }
}
