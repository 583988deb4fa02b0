// Stand-in for the Google Maps Android API (SupportMapFragment): the Maps API needs the Play services app, a host
// program these machines don't have. A real Fragment whose view is a plain FrameLayout (no tiles are
// drawn); getMapAsync hands the GoogleMap of that view later on the main thread, once the view exists (as
// the Play services map calls back once it is ready, after the call has returned).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        mainHandler.post(() -> callback.onMapReady(ready));
    }
}
