/*
 * Inflates the back_view_fragment layout and hides the update icon in the host activity's toolbar;
 * its dialog click handler does nothing.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

public class BackViewFragment extends Fragment implements DialogInterface.OnClickListener {

    /**
     * A public no-argument constructor lets the fragment manager re-create the fragment, for
     * example after a configuration change.
     */
    public BackViewFragment() {
        // Пустой конструктор
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.back_view_fragment, container, false);
        // Needs an attached host activity whose layout holds a toolbar containing updateIcon.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        return rootView;
    }
}
