/*
 * Feeds the time labels under the timeline into a RecyclerView, one row per entry of the shared
 * Configuration's label list. Rows are inflated at the configured item size. Each bind then
 * resizes the row's container to span a big interval and sets the label text found at that list
 * position.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.util.ViewSizeUtil;

public class TimelineTimeAdapter extends RecyclerView.Adapter<TimelineTimeAdapter.TimelineTimeViewHolder> {

  public Configuration configuration;

  public TimelineTimeAdapter(Configuration configuration) {
    this.configuration = configuration;
  }

  @Override public TimelineTimeViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_timeline_item, parent, false);
    view = ViewSizeUtil.resize(view, configuration.getItemSize());
    return new TimelineTimeViewHolder(view);
  }

  @Override public void onBindViewHolder( TimelineTimeViewHolder holder, int position) {
    holder.bindPosition(position);
  }

  @Override public int getItemCount() {
    return configuration.getLabels().size();
  }

  public class TimelineTimeViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.text) public TextView tvMainTimePoint;
    @BindView(R.id.container) public RelativeLayout container;
    public TimelineTimeViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void bindPosition(int position) {

      // The span of one big interval is item size times the big-text step; for example, size 12
      // and step 10 give 120, so the end rows get 60 and the inner rows get 120.
      float bigTextOn = (float) configuration.getItemSize() * configuration.getBigTextOn();

      // The first and last rows take half the width and push their text to the start or end; every
      // row between them takes the full width with centered text.
      if (position == 0) {
        container = applyGravity((RelativeLayout) ViewSizeUtil.resize(container, Math.round(bigTextOn / 2)), Gravity.START);
      } else if (position == getItemCount() - 1) {
        container = applyGravity((RelativeLayout) ViewSizeUtil.resize(container, Math.round(bigTextOn / 2)), Gravity.END);
      } else {
        container = applyGravity((RelativeLayout) ViewSizeUtil.resize(container, Math.round(bigTextOn)), Gravity.CENTER);
      }

      tvMainTimePoint.setText(configuration.getLabels().get(position));
    }

    public final RelativeLayout applyGravity(RelativeLayout container, int gravity) {
      // The lookup can match the passed layout itself when it carries the container id;
      // bindPosition stores the view found back into the bound container field.
      RelativeLayout innerContainer = container.findViewById(R.id.container);
      innerContainer.setGravity(gravity);
      return innerContainer;
    }
  }

}
