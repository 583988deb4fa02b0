/*
 * Binds the container layout and the label text of a TimelineTimeAdapter holder to the item view
 * by id, and clears both on unbind.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class TimelineTimeAdapter$TimelineTimeViewHolder_ViewBinding implements Unbinder {
  public TimelineTimeAdapter.TimelineTimeViewHolder viewHolder;

  @UiThread
  public TimelineTimeAdapter$TimelineTimeViewHolder_ViewBinding( TimelineTimeAdapter.TimelineTimeViewHolder viewHolder, View source) {
    this.viewHolder = viewHolder;

    viewHolder.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // The label field takes its view from the generic text id rather than from an id matching the
    // field name.
    viewHolder.tvMainTimePoint = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvMainTimePoint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineTimeAdapter.TimelineTimeViewHolder viewHolder = this.viewHolder;
    // Once the holder reference is null the bindings count as cleared, and any repeat call throws.
    if (viewHolder == null) throw new IllegalStateException("Bindings already cleared.");
    this.viewHolder = null;

    viewHolder.container = null;
    viewHolder.tvMainTimePoint = null;
  }
}
