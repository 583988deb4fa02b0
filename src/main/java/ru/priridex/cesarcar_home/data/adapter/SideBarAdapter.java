/*
 * Binds the side drawer rows from ItemSideBar objects, reusing views through a ViewHolderSideBar
 * tag. Selection is not stored here. Each bind asks the parent ListView whether the position is
 * checked, so the list's choice mode and check calls drive the selected icon and text color, and a
 * row shows a new check only after it is redrawn. A zero in any color or icon field means unset:
 * colors fall back to defaults and icons are hidden.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSideBar;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderSideBar;

/**
 * Rows of the side drawer. The row the list has checked shows its selected icon and text color.
 * Rows without a title are separators; rows with an arrow icon show it at the end of the row.
 */
public class SideBarAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemSideBar> items;
    public final LayoutInflater inflater;

    public SideBarAdapter(Context context, ArrayList<ItemSideBar> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own position value is the id, so click callbacks receive it instead of the
        // row index, and it stays with the item if the list is reordered.
        return items.get(position).getPosition();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSideBar holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_side_bar, parent, false);
            holder = new ViewHolderSideBar();
            holder.setIconView((ImageView) convertView.findViewById(R.id.sideBarIcon));
            holder.setTitleView((TextView) convertView.findViewById(R.id.sideBarTitle));
            holder.setSelectedIconView((ImageView) convertView.findViewById(R.id.sideBarArrow));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSideBar) convertView.getTag();
        }

        ItemSideBar item = items.get(position);
        // Outside a ListView checked stays false, so every row shows its normal look.
        boolean checked = parent instanceof ListView && ((ListView) parent).isItemChecked(position);

        // A null title becomes an empty string, which is how separator rows are shown.
        holder.getTitleView().setText(item.getTitle() == null ? "" : item.getTitle());
        // Items without their own colors use the blue/white pair of the screens.
        int textColor = item.getTextColor() != 0 ? item.getTextColor() : ContextCompat.getColor(context, R.color.cs_white);
        int selectedTextColor = item.getSelectedTextColor() != 0 ? item.getSelectedTextColor() : ContextCompat.getColor(context, R.color.cs_blue);
        holder.getTitleView().setTextColor(checked ? selectedTextColor : textColor);

        // The selected icon is used only when the row is checked and has one. For example, a
        // checked row with selectedIconRes 0 still shows iconRes.
        int icon = (checked && item.getSelectedIconRes() != 0) ? item.getSelectedIconRes() : item.getIconRes();
        if (icon != 0) {
            holder.getIconView().setImageResource(icon);
            holder.getIconView().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so titles stay aligned whether or not a row has an
            // icon.
            holder.getIconView().setVisibility(View.INVISIBLE);
        }

        // If both arrows are set, the down arrow wins. With neither set the arrow view is GONE and
        // takes no space.
        int arrow = item.getDownArrowIcon() != 0 ? item.getDownArrowIcon() : item.getRightArrowIcon();
        if (arrow != 0) {
            holder.getSelectedIconView().setImageResource(arrow);
            holder.getSelectedIconView().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectedIconView().setVisibility(View.GONE);
        }
        return convertView;
    }
}
