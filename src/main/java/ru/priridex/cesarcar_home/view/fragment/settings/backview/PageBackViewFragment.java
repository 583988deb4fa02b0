/*
 * Shows one of three fixed back-view layouts chosen by the page number argument. onCreateView
 * inflates a page container and replaces its ViewStub with key_circle, key_trinket or key_auto for
 * pages 0, 1 and 2.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.backview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.TrinketState;

public class PageBackViewFragment extends Fragment {


    public int pageNumber;

    public ArrayList<TrinketState> states;

    /**
     * Only 0, 1 and 2 map to a layout; any other number leaves layoutId at 0, and ViewStub.inflate
     * then throws for lack of a valid layout resource.
     */
    public static PageBackViewFragment newInstance(int num) {
        PageBackViewFragment pageFragment = new PageBackViewFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", num);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /*********************************** Методы фрагмента ****************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");

        int savedPageNumber = -1;
        if (savedInstanceState != null) {
            savedPageNumber = savedInstanceState.getInt("save_page_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_back_view_fragment, container, false);

        int layoutId = 0;

        switch (pageNumber) {
            case 0:
                layoutId = R.layout.key_circle;
                break;
            case 1:
                layoutId = R.layout.key_trinket;
                break;
            case 2:
                layoutId = R.layout.key_auto;
                break;
        }

        // The stub's layout is set before inflate, which swaps the stub for the chosen layout in
        // the view hierarchy.
        ViewStub stub = view.findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutId);
        stub.inflate();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_states", states);
    }
}
