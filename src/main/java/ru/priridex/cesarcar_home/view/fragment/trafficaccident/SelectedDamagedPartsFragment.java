/*
 * Shows a fixed list of thirty-one numbered car body parts in a RecyclerView and offers a floating
 * button that opens the car scheme screen. onCreateView inflates the layout into rootView and
 * hides the toolbar's update icon. onActivityCreated then fills damagedParts once, binds it to a
 * SelectedDamagedPartsAdapter and wires the button. The list is held by the fragment instance, not
 * the view, so it is still there when the fragment comes back from the back stack, and the
 * emptiness check keeps it from being filled twice.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.SelectedDamagedPartsAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSelectedDamageParts;

public class SelectedDamagedPartsFragment extends Fragment {

    /**
     * Assigned in onCreateView and read in onActivityCreated, so the lookups there depend on the
     * view having been inflated first.
     */
    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Created with the fragment instance rather than with the view, so its entries remain while
     * the instance sits on the back stack; the adapter is built on this same list object.
     */
    public ArrayList<ItemSelectedDamageParts> damagedParts = new ArrayList<>();

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments, and framework
     * recreation goes through the public no-argument constructor below.
     */
    public static SelectedDamagedPartsFragment newInstance() {
        SelectedDamagedPartsFragment fragment = new SelectedDamagedPartsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them
     * after a configuration or process change.
     */
    public SelectedDamagedPartsFragment() {
    }

    /**
     * Appends thirty-one items, each named "N. " plus a localized string, with N running from 1 to
     * 31 in the order below. It never clears the list, so a second call would leave 62 entries,
     * which is why onActivityCreated calls it only when the list is empty. The activity must be
     * non-null because every name comes from activity.getString; the first item, for example,
     * reads "1. " followed by the front bumper string.
     */
    public void fillDamagedParts(Activity activity) {

            ItemSelectedDamageParts damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("1. " + activity.getString(R.string.front_bumper));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("2. " + activity.getString(R.string.left_headlight));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("3. " + activity.getString(R.string.right_headlight));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("4. " + activity.getString(R.string.capote));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("5. " + activity.getString(R.string.covered_front_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("6. " + activity.getString(R.string.covered_front_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("7. " + activity.getString(R.string.wheel_front_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("8. " + activity.getString(R.string.wheel_front_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("9. " + activity.getString(R.string.wheel_back_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("10. " + activity.getString(R.string.wheel_back_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("11. " + activity.getString(R.string.glass_windshield));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("12. " + activity.getString(R.string.glass_door_front_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("13. " + activity.getString(R.string.glass_door_front_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("14. " + activity.getString(R.string.door_front_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("15. " + activity.getString(R.string.door_front_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("16. " + activity.getString(R.string.rearview_mirro_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("17. " + activity.getString(R.string.rearview_mirro_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("18. " + activity.getString(R.string.roof));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("19. " + activity.getString(R.string.glass_rear));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("20. " + activity.getString(R.string.rear_bumper));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("21. " + activity.getString(R.string.threshold_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("22. " + activity.getString(R.string.threshold_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("23. " + activity.getString(R.string.rear_left_door));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("24. " + activity.getString(R.string.rear_right_door));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("25. " + activity.getString(R.string.glass_back_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("26. " + activity.getString(R.string.glass_back_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("27. " + activity.getString(R.string.baggage_compartment));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("28. " + activity.getString(R.string.wing_back_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("29. " + activity.getString(R.string.wing_back_right));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("30. " + activity.getString(R.string.lamp_rear_left));
            damagedParts.add(damagedPart);

            damagedPart = new ItemSelectedDamageParts();
            damagedPart.setPartName("31. " + activity.getString(R.string.lamp_rear_right));
            // The number prefixes are written by hand, so inserting a part in the middle means
            // renumbering every later entry.
            damagedParts.add(damagedPart);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By onActivityCreated the fragment is attached, so getActivity() is non-null here and is
        // captured once for the calls below.
        final Activity activity = getActivity();

        // On the first visit the list is empty and gets filled. When the fragment returns from the
        // back stack, onCreateView and onActivityCreated run again on the same instance with the
        // list already full, so refilling is skipped.
        if (damagedParts.isEmpty()) {
            fillDamagedParts(activity);
        }

        recyclerView = rootView.findViewById(R.id.lvSelectDamagedParts);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter content changes; the
        // items here are set once.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // A new adapter is created each time the view is recreated, but it always wraps the same
        // field list, so the same items are shown.
        SelectedDamagedPartsAdapter adapter = new SelectedDamagedPartsAdapter(damagedParts);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // This second LinearLayoutManager replaces the one set above, so it is the one in use.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.setAdapter(adapter);

        FloatingActionButton carSchemeFab = rootView.findViewById(R.id.carScheme);
        carSchemeFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                CarSchemeFragment carSchemeFragment = CarSchemeFragment.newInstance();

                // Replaces whatever is in content_frame and adds the transaction to the back
                // stack, so Back returns here and the list built above is shown again.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, carSchemeFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.selected_damaged_parts_fragment, container, false);

        // Depends on the host activity having a toolbar with an updateIcon child; without them
        // findViewById returns null and the next call throws.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);
        return rootView;
    }
}
