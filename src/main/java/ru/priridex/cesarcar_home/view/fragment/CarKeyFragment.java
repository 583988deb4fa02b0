/*
 * Shows the key_circle layout with no further setup; the dialog click handler is empty.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

/*
 * Фрагмент ключа
 */
public class CarKeyFragment extends Fragment implements DialogInterface.OnClickListener {

    /**
     * The no-argument form lets the fragment manager re-create this fragment.
     */
    public CarKeyFragment() {
        // Пустой конструктор
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.key_circle, container, false);

        return rootView;
    }

}
