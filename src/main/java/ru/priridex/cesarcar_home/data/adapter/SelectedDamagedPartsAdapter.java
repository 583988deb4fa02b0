/*
 * Supplies a RecyclerView with one row per ItemSelectedDamageParts. It inflates
 * item_selected_damaged_part for each new holder and sets the part name when a holder is bound to
 * a position. The list is kept by reference, so the caller has to notify the adapter after
 * changing it.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSelectedDamageParts;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderSelectedDamagedParts;

/**
 * One row per damaged part, showing its numbered name.
 */
public class SelectedDamagedPartsAdapter extends RecyclerView.Adapter<ViewHolderSelectedDamagedParts> {

    public final ArrayList<ItemSelectedDamageParts> items;

    public SelectedDamagedPartsAdapter(ArrayList<ItemSelectedDamageParts> items) {
        this.items = items;
    }

    @Override
    public ViewHolderSelectedDamagedParts onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected_damaged_part, parent, false);
        return new ViewHolderSelectedDamagedParts(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderSelectedDamagedParts holder, int position) {
        holder.getNameView().setText(items.get(position).getPartName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
