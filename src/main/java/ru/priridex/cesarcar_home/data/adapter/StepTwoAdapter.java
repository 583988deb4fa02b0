/*
 * Lists ItemStepTwo rows, reusing views through a ViewHolderStepTwo tag, and resets icon and
 * button visibility on each bind. Click listeners are replaced on every bind and capture the bound
 * item, so a recycled row acts on the item it now shows. Delete removes the item from the caller's
 * list and redraws. Add and photo go through openFragment, which needs the context to be a
 * FragmentActivity whose layout has content_frame.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemStepTwo;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderStepTwo;

/**
 * Step two of the accident form: the photos to take. The row's action decides which button it
 * shows (add, delete or photo); add and photo open the row's fragment on top of the form.
 */
public class StepTwoAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemStepTwo> items;
    public final LayoutInflater inflater;
    /**
     * -1 leaves every row unhighlighted. selectPosition only stores the index, which shows on the
     * next redraw.
     */
    public int selectedPosition = -1;

    public StepTwoAdapter(Context context, ArrayList<ItemStepTwo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void selectPosition(int position) {
        this.selectedPosition = position;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderStepTwo holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_step_two, parent, false);
            holder = new ViewHolderStepTwo();
            holder.setIconView((ImageView) convertView.findViewById(R.id.stepTwoIcon));
            holder.setSelectedIconView((ImageView) convertView.findViewById(R.id.stepTwoSelectedIcon));
            holder.setTitleView((TextView) convertView.findViewById(R.id.stepTwoTitle));
            holder.setAddView((ImageView) convertView.findViewById(R.id.stepTwoAdd));
            holder.setDeleteView((ImageView) convertView.findViewById(R.id.stepTwoDelete));
            holder.setPhotoView((ImageView) convertView.findViewById(R.id.stepTwoPhoto));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderStepTwo) convertView.getTag();
        }

        final ItemStepTwo item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        // The two icons swap on the selected flag, so exactly one of them is visible.
        holder.getSelectedIconView().setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.getIconView().setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);

        ItemStepTwo.Action action = item.getAction();
        // Each button shows only for its own action, and NOTSELECTED also shows the photo button.
        // For example, a DELETE row shows only delete, and a null action shows no button.
        holder.getAddView().setVisibility(action == ItemStepTwo.Action.ADD ? View.VISIBLE : View.GONE);
        holder.getDeleteView().setVisibility(action == ItemStepTwo.Action.DELETE ? View.VISIBLE : View.GONE);
        holder.getPhotoView().setVisibility(action == ItemStepTwo.Action.PHOTO
                || action == ItemStepTwo.Action.NOTSELECTED ? View.VISIBLE : View.GONE);

        // One listener serves both add and photo, since both open the item's fragment.
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(item.getFragment());
            }
        };
        holder.getAddView().setOnClickListener(openListener);
        holder.getPhotoView().setOnClickListener(openListener);
        holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by object, not by index, so the captured item is the one removed even
                // if earlier rows have shifted.
                items.remove(item);
                notifyDataSetChanged();
            }
        });

        // Setting 0 on the other rows clears a highlight left on a recycled row.
        convertView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }

    /**
     * Rows without a fragment open nothing. Back returns to the form.
     */
    public final void openFragment(Fragment fragment) {
        // The cast needs the adapter's context to be a FragmentActivity. replace swaps whatever
        // content_frame holds for the fragment, and commit schedules the transaction rather than
        // running it at once.
        if (fragment == null) {
            return;
        }
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
