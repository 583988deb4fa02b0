/*
 * RecyclerView holder that finds the name view once, when the holder is created.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.priridex.cesarcar_home.R;

public class ViewHolderSelectedDamagedParts extends RecyclerView.ViewHolder {
    public TextView nameView;

    public ViewHolderSelectedDamagedParts(View view) {
        super(view);
        // Throws ClassCastException if the R.id.name view is not a TextView, and stores null if
        // the layout has no view with that id.
        nameView = (TextView) view.findViewById(R.id.name);
    }

    public TextView getNameView() {
        return nameView;
    }
}
