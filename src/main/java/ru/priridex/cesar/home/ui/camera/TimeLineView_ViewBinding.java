/*
 * Binds the seven view fields of a TimeLineView to children of a given source view by resource id,
 * and clears them again on unbind. The constructor does every lookup at once, so it must run after
 * the layout holding those ids exists; unbind may run only once per binding.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.widgets.HorizontalScrollViewWithListener;

public class TimeLineView_ViewBinding implements Unbinder {
  public TimeLineView target;

  @UiThread
  public TimeLineView_ViewBinding(TimeLineView target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is absent or the view has
    // another class, so a layout edit that drops or retypes one of these ids breaks construction.
    target.container = Utils.findRequiredViewAsType(source, R.id.recycler_container, "field 'container'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", HorizontalScrollViewWithListener.class);
    target.timeContainer = Utils.findRequiredViewAsType(source, R.id.time_container, "field 'timeContainer'", LinearLayout.class);
    target.intervalContainer = Utils.findRequiredViewAsType(source, R.id.intervalContainer, "field 'intervalContainer'", ViewGroup.class);
    target.currentDay = Utils.findRequiredViewAsType(source, R.id.current_day, "field 'currentDay'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", TextView.class);
    target.recyclerTimeContainer = Utils.findRequiredViewAsType(source, R.id.recycler_time_container, "field 'recyclerTimeContainer'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineView target = this.target;
    // A null target marks a finished unbind, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.scrollView = null;
    target.timeContainer = null;
    target.intervalContainer = null;
    target.currentDay = null;
    target.loading = null;
    target.recyclerTimeContainer = null;
  }
}
