/*
 * Attaches the text label and the three tick-line views of a TimelineAdapter row holder to the
 * row's views by id, and detaches them on unbind.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class TimelineAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TimelineAdapter.ViewHolder viewHolder;

  @UiThread
  public TimelineAdapter$ViewHolder_ViewBinding(TimelineAdapter.ViewHolder viewHolder,
      View source) {
    this.viewHolder = viewHolder;

    viewHolder.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // The line views are fetched as plain View with no class check, so any view type carrying
    // these ids is accepted.
    viewHolder.shortLine = Utils.findRequiredView(source, R.id.short_line, "field 'shortLine'");
    viewHolder.middleLine = Utils.findRequiredView(source, R.id.middle_line, "field 'middleLine'");
    viewHolder.longLine = Utils.findRequiredView(source, R.id.long_line, "field 'longLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineAdapter.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the holder reference before the fields means any second unbind hits the exception
    // above.
    this.viewHolder = null;

    viewHolder.text = null;
    viewHolder.shortLine = null;
    viewHolder.middleLine = null;
    viewHolder.longLine = null;
  }
}
