/*
 * Fills CalendarActivity's seven view fields from an inflated layout and connects four clickable
 * views to its methods through debouncing listeners: the error text retries, the two month buttons
 * step the calendar, and cancel goes back. The constructor must run after the layout is inflated,
 * because each required lookup throws if its id is missing or the view has the wrong type. unbind
 * clears the fields and removes the four listeners, and throws if called a second time.
 */
package ru.priridex.cesar.home.ui.camera;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import ru.priridex.cesar.home.R;

public class CalendarActivity_ViewBinding implements Unbinder {
  public CalendarActivity target;

  /**
   * These views are held only so unbind can detach their listeners after the activity's fields are
   * cleared.
   */
  public View viewErrorView;

  public View viewLastMonthButton;

  public View viewNextMonthButton;

  public View viewCancel;

  @UiThread
  public CalendarActivity_ViewBinding(CalendarActivity target, View source) {
    this.target = target;

    View view;
    target.materialCalendarView = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'materialCalendarView'", MaterialCalendarView.class);
    // The error view is both the errorView field and the retry target, so one lookup feeds the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.error_view, "field 'errorView' and method 'onErrorClick'");
    target.errorView = Utils.castView(view, R.id.error_view, "field 'errorView'", TextView.class);
    viewErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onErrorClick();
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.calendarView = Utils.findRequiredView(source, R.id.calendar_view, "field 'calendarView'");
    target.monthNext = Utils.findRequiredViewAsType(source, R.id.month_next, "field 'monthNext'", TextView.class);
    target.monthLast = Utils.findRequiredViewAsType(source, R.id.month_last, "field 'monthLast'", TextView.class);
    target.monthNow = Utils.findRequiredViewAsType(source, R.id.month_now, "field 'monthNow'", TextView.class);
    view = Utils.findRequiredView(source, R.id.last_month_button, "method 'onLastMonthClick'");
    viewLastMonthButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastMonthClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_month_button, "method 'onNextMonthClick'");
    viewNextMonthButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextMonthClick();
      }
    });
    // Cancel goes through the activity's onBackPressed, which leaves the screen without a result.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onBackPressed'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivity target = this.target;
    // target is cleared first, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.materialCalendarView = null;
    target.errorView = null;
    target.progress = null;
    target.calendarView = null;
    target.monthNext = null;
    target.monthLast = null;
    target.monthNow = null;

    // The listeners hold the activity through the captured constructor parameter, so they are
    // removed before the view references are dropped.
    viewErrorView.setOnClickListener(null);
    viewErrorView = null;
    viewLastMonthButton.setOnClickListener(null);
    viewLastMonthButton = null;
    viewNextMonthButton.setOnClickListener(null);
    viewNextMonthButton = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
