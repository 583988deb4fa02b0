package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemAddEditContacts;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderAddEditContacts;

/**
 * The communications of a contact person, in priority order: each row is an editable value
 * (phone or e-mail) with its priority. Rows are reordered by dragging their handle and removed with
 * their delete button; the edits land in the items that getItems returns for saving.
 */
public class AddEditContactFacesAdapter extends BaseAdapter implements DragSortListView.DropListener {

    public final Context context;
    public final ArrayList<ItemAddEditContacts> items;
    public final boolean isNew;
    public final LayoutInflater inflater;

    public AddEditContactFacesAdapter(Context context, ArrayList<ItemAddEditContacts> items, boolean isNew) {
        this.context = context;
        this.items = items;
        this.isNew = isNew;
        this.inflater = LayoutInflater.from(context);
    }

    public ArrayList<ItemAddEditContacts> getItems() {
        return items;
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            ItemAddEditContacts item = items.remove(from);
            items.add(to, item);
            notifyDataSetChanged();
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row per call: a recycled value field would keep the watcher of another item.
        View view = inflater.inflate(R.layout.item_add_edit_contact, parent, false);
        ViewHolderAddEditContacts holder = new ViewHolderAddEditContacts();
        holder.setAvatarView((ImageView) view.findViewById(R.id.drag_handle));
        holder.setDeleteView((ImageView) view.findViewById(R.id.click_remove));
        holder.setNameView((TextView) view.findViewById(R.id.contactValue));
        holder.setPhoneView((TextView) view.findViewById(R.id.contactPriority));
        holder.setPosition(position);
        view.setTag(holder);

        final ItemAddEditContacts item = items.get(position);
        holder.getPhoneView().setText(String.valueOf(position + 1));
        holder.getNameView().setText(item.getName());
        // A new contact starts with an empty mobile phone (type 1) and e-mail (type 2) row.
        if (isNew && (item.getName() == null || item.getName().isEmpty())) {
            holder.getNameView().setHint(item.getType() == 2 ? R.string.cf_hint_email : R.string.cf_hint_phone);
        }
        holder.getNameView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setName(s.toString());
            }
        });
        holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(item);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
