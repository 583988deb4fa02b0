/*
 * Hosts a ControlContainerFragment built for a fragment class taken from the arguments, inside a
 * layout whose id also comes from the arguments. onCreate reads both values and creates the
 * container, and onCreateView adds it to R.id.container unless a restored child is already there.
 * The activity's control bar is visible only while this fragment is started.
 */
package ru.priridex.cesar.home.ui.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;

public class ControlWrapperFragment extends Fragment {

    private static final String INNER_CLASS_KEY = "Inner_class_key";
    private static final String LAYOUT_KEY = "Layout_key";

    public Class innerClass;
    public Fragment innerFragment;
    public int layoutRes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        innerClass = readInnerClass(bundle);
        layoutRes = readLayoutRes(bundle);

        innerFragment = ControlContainerFragment.newInstance(innerClass);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, null);
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment restoredFragment = fragmentManager.findFragmentById(R.id.container);
        // After recreation the child manager already holds the restored child, so that child and
        // its state are kept instead of being replaced by the fresh instance made in onCreate.
        if (restoredFragment == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, innerFragment)
                    .commit();
        } else {
            innerFragment = restoredFragment;
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the class is saved here; the layout id is read again from the arguments.
        outState.putSerializable(INNER_CLASS_KEY, innerClass);
    }

    public final Class readInnerClass(Bundle bundle) {
        // The bundle must not be null.
        return (Class) bundle.getSerializable(INNER_CLASS_KEY);
    }

    public final int readLayoutRes(Bundle bundle) {
        return bundle.getInt(LAYOUT_KEY);
    }

    @Override
    public void onStart() {
        // The host activity must be MainTabScreen, as it must also be in onStop.
        super.onStart();
        ((MainTabScreen)getActivity()).getControlBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainTabScreen)getActivity()).getControlBar().setVisibility(View.GONE);
    }
}
