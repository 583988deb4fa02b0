/*
 * Fragment with no logic of its own that only inflates a fixed "no data" layout.
 */
package ru.priridex.cesar.home.ui.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.priridex.cesar.home.R;

public class NoDataFragment extends Fragment {

    public static NoDataFragment newInstance(){
        return new NoDataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the fragment manager, not the inflater, attaches the view to container.
        return inflater.inflate(R.layout.mock_no_data_avalibale_fragment, container, false);
    }
}
