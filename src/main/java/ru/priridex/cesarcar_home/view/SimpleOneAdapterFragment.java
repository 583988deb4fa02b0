/*
 * Child fragment that lists the pin strings of a list of Pin objects and reports the tapped Pin to
 * its parent fragment. The list travels in the arguments bundle under "PINS_EXTRA" and is read
 * back in onViewCreated, and each row position maps straight to an index in pins. The parent must
 * implement OnChildFragmentInteractionListener; onResume checks this and throws otherwise.
 */
package ru.priridex.cesarcar_home.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;

public class SimpleOneAdapterFragment extends Fragment {

    public ArrayList<Pin> pins;

    public interface OnChildFragmentInteractionListener {
        void onPinSelected(Pin pin);
    }

    /**
     * Creates a new instance of this fragment showing the given pins.
     */
    public static SimpleOneAdapterFragment newInstance(ArrayList<Pin> pins) {
        Bundle args = new Bundle();
        // The same key is read in onViewCreated, so the two must match.
        args.putParcelableArrayList("PINS_EXTRA", pins);
        SimpleOneAdapterFragment fragment = new SimpleOneAdapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OnChildFragmentInteractionListener listener;
    public ListView listView;

    public SimpleOneAdapterFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with the container's layout params but not attached to it;
        // the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.simple_select_adapter_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is looked up again on every resume; a null parent also fails the instanceof
        // check and throws.
        if (!(getParentFragment() instanceof OnChildFragmentInteractionListener)) {
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");
        }
        listener = (OnChildFragmentInteractionListener) getParentFragment();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the arguments.
        outState.putParcelableArrayList("PINS_EXTRA", pins);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pins come from the arguments, which the fragment manager keeps when the fragment is
        // recreated.
        pins = getArguments().getParcelableArrayList("PINS_EXTRA");

        listView = view.findViewById(R.id.listView);

        List<String> strList = new ArrayList<>();
        // Rows are added in the order of pins, so row 2 shows pins.get(2).getPin() and a tap on it
        // returns that same Pin.
        for (Pin p: pins) {
            strList.add(p.getPin());
        }

        final ArrayAdapter adapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, strList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view1, position, id) -> onPinClicked(parent, view1, position, id));
    }

    private void onPinClicked(AdapterView parent, View view, int position, long id) {
        // Hands the Pin at the tapped position to the listener set in onResume.
        listener.onPinSelected(pins.get(position));
    }
}
