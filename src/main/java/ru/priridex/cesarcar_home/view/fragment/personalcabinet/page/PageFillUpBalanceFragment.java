/*
 * Contains only a factory that packs a page index and a list of Pin objects into the arguments,
 * under the same keys the contact-faces page uses.
 */
package ru.priridex.cesarcar_home.view.fragment.personalcabinet.page;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;

@SuppressLint("SetJavaScriptEnabled")
public class PageFillUpBalanceFragment extends Fragment {

    /**
     * Unlike the contact-faces factory, this one takes bare Pin objects, not wrappers.
     */
    public static PageFillUpBalanceFragment newInstance(int page, ArrayList<Pin> pins) {
        PageFillUpBalanceFragment pageFragment = new PageFillUpBalanceFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        arguments.putParcelableArrayList("PINS_EXTRA", pins);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }
}
