/*
 * Supplies the tick marks of a timeline strip to a RecyclerView. The item count comes from the
 * shared Configuration, and each row is inflated and resized to the configured item size. Binding
 * then picks one of three line lengths from the row position. Only a middle tick may carry a
 * number, and only when the configuration asks for it.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.util.ViewSizeUtil;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

  public Configuration configuration;

  public TimelineAdapter(Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public int getItemCount() {
    return configuration.getCount();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.bindPosition(position);
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.middle_timeline_item, parent, false);
    view = ViewSizeUtil.resize(view, configuration.getItemSize());
    return new ViewHolder(view);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.text) public TextView text;
    @BindView(R.id.short_line) public View shortLine;
    @BindView(R.id.middle_line) public View middleLine;
    @BindView(R.id.long_line) public View longLine;

    public View rootView;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      this.rootView = view;
    }

    public void bindPosition(int position) {
      // The big interval is checked first, so a position that is a multiple of both values gets
      // the long line. For example, with big 10 and small 5, position 20 is long, 15 is middle and
      // 7 is short, and position 0 is always long.
      if (position % configuration.getBigTextOn() == 0) {
        showLongLine();
      } else if (position % configuration.getSmallTextOn() == 0) {
        showMiddleLine(position);
      } else {
        showShortLine();
      }
    }

    public void showLongLine() {
      text.setText("");
      longLine.setVisibility(View.VISIBLE);
      middleLine.setVisibility(View.GONE);
      shortLine.setVisibility(View.GONE);
    }

    public void showMiddleLine(int position) {
      longLine.setVisibility(View.GONE);
      middleLine.setVisibility(View.VISIBLE);
      shortLine.setVisibility(View.GONE);

      if (configuration.getWriteSmallText()) {

        // Below 0.1 the label is position times tick times 60, modulo 60, so tick 0.05 at position
        // 15 prints 45. Otherwise it is position times tick, modulo 60, so tick 1 at position 75
        // prints 15.
        if(configuration.getTimeInTick() < 0.1){
          text.setText(String.valueOf(
                  Math.round(configuration.getTimeInTick() * position * 60f % 60f)));
        }
        else {
          text.setText(String.valueOf(
                  Math.round((float)(position * configuration.getTimeInTick()) % 60f)));
        }
      } else {
        text.setText("");
      }
    }

    public void showShortLine() {
      text.setText("");
      longLine.setVisibility(View.GONE);
      middleLine.setVisibility(View.GONE);
      shortLine.setVisibility(View.VISIBLE);
    }
  }
}
