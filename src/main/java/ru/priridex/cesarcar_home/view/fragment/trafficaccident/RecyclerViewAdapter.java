/*
 * Shows a list of Records, each row with an icon chosen by type, its text, and delete and copy
 * buttons. Each ViewHolder creates one delete listener and one copy listener; onBindViewHolder
 * points them at the record now shown, so after recycling a click acts on the current row's
 * record. Delete and copy find the record's index at click time, change the list and report that
 * single change to RecyclerView. The list starts empty.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private List<Record> records = new ArrayList<>();

    /**
     * The index is looked up at click time because positions shift after earlier inserts and
     * removes; a record already removed, for example by a second tap, is ignored.
     */
    private void removeRecord(Record record) {
        int index = records.indexOf(record);
        if (index < 0) {
            return;
        }
        records.remove(index);
        notifyItemRemoved(index);
    }

    private void insertCopy(Record record) {
        // The copy goes right after the original, for example from index 2 to index 3. A record
        // not in the list gives -1 + 1 = 0, so its copy goes to the top.
        int index = records.indexOf(record) + 1;
        Record newRecord = record.copy();
        records.add(index, newRecord);
        notifyItemInserted(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public Button deleteButton;
        public Button copyButton;
        public DeleteButtonListener deleteListener;
        public CopyButtonListener copyListener;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.recyclerViewItemName);
            this.iconView = (ImageView)itemView.findViewById(R.id.recyclerViewItemIcon);
            this.deleteButton = (Button) itemView.findViewById(R.id.recyclerViewItemDeleteButton);
            this.copyButton = (Button) itemView.findViewById(R.id.recyclerViewItemCopyButton);

            // Created once per holder; rebinding only swaps the record each listener points at.
            this.deleteListener = new DeleteButtonListener();
            this.copyListener = new CopyButtonListener();
            this.deleteButton.setOnClickListener(this.deleteListener);
            this.copyButton.setOnClickListener(this.copyListener);
        }
    }

    public class DeleteButtonListener implements View.OnClickListener {
        public Record record;

        private DeleteButtonListener() {}

        public void setRecord(Record record) {
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            removeRecord(record);
        }
    }

    public class CopyButtonListener implements View.OnClickListener {
        public Record record;

        private CopyButtonListener() {}

        public void setRecord(Record record) {
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            insertCopy(record);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Record record = this.records.get(position);
        int icon = 0;
        // Each of the three types has its own drawable; a null type throws NullPointerException at
        // this switch.
        switch (record.getType()) {
            case RED: icon = R.drawable.icon_dtp_step2; break;
            case GREEN: icon = R.drawable.icon_dtp_step1; break;
            case YELLOW: icon = R.drawable.icon_dtp_step3; break;
        }
        holder.iconView.setImageResource(icon);
        holder.titleView.setText(record.getText());

        // Without this, a recycled row would still delete or copy the record it showed before.
        holder.deleteListener.setRecord(record);
        holder.copyListener.setRecord(record);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }
}
