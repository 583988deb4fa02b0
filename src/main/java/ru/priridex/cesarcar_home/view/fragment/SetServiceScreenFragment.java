/*
 * Shows a wheel-based date and time picker for the end of a service period and sends the chosen
 * time to a background service as a command for one trinket id. onCreateView inflates the layout,
 * setupWheels fills five wheels with the current local time and attaches listeners, and
 * setupOkButton wires up submission. A shared scroll listener moves any selection earlier than ten
 * minutes from now forward through applyDate. Changes to the year or month rebuild the day wheel
 * through updateDayWheel. On OK the selection becomes a UTC string; if it is not in the future an
 * alert is shown, otherwise a command is queued and the screen closes.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;

public class SetServiceScreenFragment extends Fragment {

   /**
    * Each wheel's current item is an index: year is an offset from the current year, month is
    * 0-based, day is the day minus one, hour is 0-23 and minute is 0-59; the date builders below
    * rely on this mapping.
    */
   public WheelView yearWheel;
   public WheelView monthWheel;
   public WheelView dayWheel;
   public WheelView hourWheel;
   public WheelView minuteWheel;
   /**
    * Set in onCreateView; setupWheels and setupOkButton look up their views through it, so they
    * must run after inflation.
    */
   public View rootView;

   // Guards against re-entrant date correction while wheels are being moved
   public boolean updating = false;

   public SetServiceScreenFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.set_service_screen_fragment, container, false);

      // Needs non-null arguments; a missing "id" key yields 0 from Bundle.getLong.
      final long trinket_id = getArguments().getLong("id");

      setupWheels(getActivity());

      setupOkButton(getActivity(), trinket_id);

      return rootView;
   }

   // --- Ok Button ---
   public void setupOkButton(final Activity activity, final long trinket_id) {
      View ok = rootView.findViewById(R.id.ok_button);
      ok.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Validation and the command both use this one UTC string, so the time checked is
            // exactly the time sent.
            String sUTC = formatUtcSelection();
            // An empty string from a failed conversion also fails this check, so the alert is
            // shown rather than an empty time being sent.
            if (!isAfterNow(sUTC)) {
               Dialog answerDialog = DialogFactory.createMessageDialog(activity,
                       activity.getString(R.string.date_alert));
               if (!answerDialog.isShowing()) {
                  answerDialog.show();
               }
               return;
            }

            Intent intentMsg = new Intent(activity, TrinketStateService2.class);
            intentMsg.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
            intentMsg.putExtra("TRINKET_ID", trinket_id);
            intentMsg.putExtra("TRINKET_CMD_TYPE",
                    DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString());
            // The service receives the UTC value as "MM/dd/yyyy HH:mm:ss", and the local
            // "dd.MM.yyyy HH:mm:ss" text alongside it for display.
            intentMsg.putExtra("TRINKET_SERVICE_UNTIL", sUTC);
            intentMsg.putExtra("TRINKET_SERVICE_UNTIL_MSG", formatDisplayDate());
            TrinketStateService2.enqueueWorking(activity, intentMsg);

            // Leaves the screen only after the command has been queued; the rejected branch above
            // returns first and keeps the picker open.
            activity.onBackPressed();
         }
      });
   }

   /**
    * Parses the UTC string and requires it to be strictly later than now; a parse failure returns
    * false, so bad input counts as not in the future.
    */
   @SuppressLint("SimpleDateFormat")
   public final boolean isAfterNow(String sUTC) {
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      Date dUTC;
      Date dNow;
      try {
         formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
         dUTC = formatter.parse(sUTC);
         // Formatting now and parsing it back drops the milliseconds, so both sides are compared
         // at whole-second precision.
         dNow = formatter.parse(formatter.format(new Date()));
         if (dUTC.after(dNow)) {
            return true;
         }
         return false;
      } catch (ParseException pe) {
      }
      return false;
   }

   /**
    * Current local time with seconds and milliseconds zeroed, the same precision as
    * buildSelectedDate, so the scroll check compares like with like.
    */
   public final Date buildNowTruncated() {
      Date date = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTime();
   }

   /**
    * Builds the same month/day/year string as formatUtcSelection but returns it in the local zone
    * as "dd.MM.yyyy HH:mm:ss"; for example, month index 2 with day text 5 gives "3/5/…" and then
    * "05.03.…"; on a parse failure it returns "".
    */
   @SuppressLint("SimpleDateFormat")
   public final String formatDisplayDate() {
      String sChosen = (monthWheel.getCurrentItem() + 1) + "/"
              + getWheelValue(dayWheel) + "/"
              + getWheelValue(yearWheel) + " "
              + getWheelValue(hourWheel) + ":"
              + getWheelValue(minuteWheel) + ":" + "00";

      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      formatter.setTimeZone(TimeZone.getDefault());
      Date dChosen;
      try {
         dChosen = formatter.parse(sChosen);
         SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
         dateFormatter.setTimeZone(TimeZone.getDefault());
         return dateFormatter.format(dChosen);
      } catch (ParseException pe) {
      }
      return "";
   }

   /**
    * Reads the wheel indexes directly rather than their text; the year index is added to the
    * current year, so index 2 means two years from now.
    */
   public final Date buildSelectedDate() {
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
      calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
      calendar.set(Calendar.DATE, dayWheel.getCurrentItem() + 1);
      calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
      calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTime();
   }

   /**
    * Parses the wheel text as local time, then reformats the same instant in UTC; with a default
    * zone of UTC+3, a local 14:47:00 becomes 11:47:00.
    */
   @SuppressLint("SimpleDateFormat")
   public final String formatUtcSelection() {
      String sChosen = (monthWheel.getCurrentItem() + 1) + "/"
              + getWheelValue(dayWheel) + "/"
              + getWheelValue(yearWheel) + " "
              + getWheelValue(hourWheel) + ":"
              + getWheelValue(minuteWheel) + ":" + "00";

      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      formatter.setTimeZone(TimeZone.getDefault());
      Date dChosen;
      try {
         dChosen = formatter.parse(sChosen);
         // Only the zone changes between parse and format, so the instant stays the same and only
         // its rendering shifts.
         formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
         return formatter.format(dChosen);
      } catch (ParseException pe) {
      }
      return "";
   }

   /**
    * Returns the displayed text of the wheel's current item for the adapter types used here, or ""
    * for any other adapter; day and hour text are unpadded, and minutes are zero-padded by "%02d".
    */
   public final String getWheelValue(WheelView wheel) {
      if (wheel.getViewAdapter() instanceof DateNumericAdapter) {
         DateNumericAdapter adapter = (DateNumericAdapter) wheel.getViewAdapter();
         return adapter.getItemText(wheel.getCurrentItem()).toString();
      }

      if (wheel.getViewAdapter() instanceof ArrayWheelAdapter) {
         ArrayWheelAdapter adapter = (ArrayWheelAdapter) wheel.getViewAdapter();
         return adapter.getItemText(wheel.getCurrentItem()).toString();
      }

      if (wheel.getViewAdapter() instanceof NumericWheelAdapter) {
         NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getViewAdapter();
         return adapter.getItemText(wheel.getCurrentItem()).toString();
      }

      return "";
   }

   /**
    * Order matters: month and year are set before the day wheel is built from them, hour and
    * minute follow, scroll listeners are attached only after the initial positions, and the manual
    * check runs last.
    */
   public final void setupWheels(final Activity activity) {
      // Get current date
      final Calendar calendar = Calendar.getInstance();

      monthWheel = (WheelView) rootView.findViewById(R.id.month);
      yearWheel = (WheelView) rootView.findViewById(R.id.year);
      dayWheel = (WheelView) rootView.findViewById(R.id.day);

      // add listeners to current date and change date on them
      final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
         @Override
         public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDayWheel(yearWheel, monthWheel, dayWheel, activity);
         }
      };
      // Keeps the selection at least ten minutes in the future
      final OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
         public void onScrollingStarted(WheelView wheel) {
         }

         public void onScrollingFinished(WheelView wheel) {
            if (!updating) {
               updating = true;
               Date dSelected = buildSelectedDate();
               Date dNow = buildNowTruncated();
               // 600000 ms is ten minutes; if now is 14:37:42, truncation gives 14:37:00 and the
               // floor becomes 14:47:00.
               dNow = new Date(dNow.getTime() + 600000);
               if (dSelected.compareTo(dNow) < 0) {
                  // applyDate moves wheels with animation, which can fire this listener again; the
                  // flag set above makes those nested calls do nothing.
                  applyDate(dNow, activity);
               }
               updating = false;
            }
         }
      };

      // months
      int curMonth = calendar.get(Calendar.MONTH);
      String months[] = activity.getResources().getStringArray(R.array.months);
      // The current month index is the one drawn highlighted.
      AbstractWheelTextAdapter monthAdapter = new DateArrayAdapter(activity, months, curMonth);
      monthAdapter.setItemResource(R.layout.wheel_text_item);
      monthWheel.setViewAdapter(monthAdapter);
      monthWheel.setCurrentItem(curMonth);
      monthWheel.addChangingListener(wheelListener);

      // years
      int curYear = calendar.get(Calendar.YEAR);
      // Offers the current year through ten years ahead; the highlighted index 0 is the current
      // year.
      AbstractWheelTextAdapter yearAdapter = new DateNumericAdapter(activity, curYear, curYear + 10, 0);
      yearAdapter.setItemResource(R.layout.wheel_text_item);
      yearWheel.setViewAdapter(yearAdapter);
      yearWheel.setCurrentItem(curYear);
      yearWheel.addChangingListener(wheelListener);

      // days
      updateDayWheel(yearWheel, monthWheel, dayWheel, activity);
      // Today's day is selected only after updateDayWheel has sized the wheel for the chosen
      // month.
      dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

      // time
      // hour
      hourWheel = (WheelView) rootView.findViewById(R.id.hour);
      NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0, 23);
      hourAdapter.setItemResource(R.layout.wheel_text_item);
      hourAdapter.setItemTextResource(R.id.text);
      hourWheel.setViewAdapter(hourAdapter);

      // minute
      minuteWheel = (WheelView) rootView.findViewById(R.id.mins);
      NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
      minuteAdapter.setItemResource(R.layout.wheel_text_item);
      minuteAdapter.setItemTextResource(R.id.text);
      minuteWheel.setViewAdapter(minuteAdapter);
      // Cyclic minutes wrap from 59 back to 00; the other wheels stop at their ends.
      minuteWheel.setCyclic(true);

      hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
      minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));

      // All five wheels share one scroll listener, so finishing a scroll on any of them re-checks
      // the ten-minute floor.
      minuteWheel.addScrollingListener(scrollListener);
      hourWheel.addScrollingListener(scrollListener);
      yearWheel.addScrollingListener(scrollListener);
      monthWheel.addScrollingListener(scrollListener);
      dayWheel.addScrollingListener(scrollListener);

      // Runs the floor check once at startup, so the initial selection of the current minute is
      // pushed ten minutes ahead.
      scrollListener.onScrollingFinished(minuteWheel);
   }

   /**
    * Updates day wheel. Sets max days according to month and year
    */
   public void updateDayWheel(WheelView year, WheelView month, WheelView day, Activity activity) {
      Calendar calendar = Calendar.getInstance();
      int today = calendar.get(Calendar.DAY_OF_MONTH);
      // Day 1 is set before year and month so that a today of 31 cannot roll a month with 30 or
      // fewer days into the next month and skew getActualMaximum.
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
      calendar.set(Calendar.MONTH, month.getCurrentItem());

      int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      // The highlight marks today's day-of-month index in whichever month is shown, and a new
      // adapter replaces the old one on every call.
      DateNumericAdapter dayAdapter = new DateNumericAdapter(activity, 1, maxDays, today - 1);
      dayAdapter.setItemResource(R.layout.wheel_text_item);
      day.setViewAdapter(dayAdapter);

      // set current item
      int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
      // Keeps the selected day inside the new range; day 31 in a 28-day month gives min(28, 31) =
      // 28, which is index 27.
      day.setCurrentItem(curDay - 1, true);
   }

   /**
    * Moves every wheel to the given date; the day wheel is rebuilt after month and year so that
    * the target day exists before it is selected.
    */
   public final void applyDate(Date dateRounded, Activity activity) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(dateRounded);

      int curMonth = calendar.get(Calendar.MONTH);
      monthWheel.setCurrentItem(curMonth, true);

      int curYear = calendar.get(Calendar.YEAR);
      // Converts the absolute year back to an offset from the current year, matching the year
      // wheel's index scheme.
      yearWheel.setCurrentItem(curYear - Calendar.getInstance().get(Calendar.YEAR), true);

      updateDayWheel(yearWheel, monthWheel, dayWheel, activity);

      int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
      dayWheel.setCurrentItem(curDay, true);

      int curHour = calendar.get(Calendar.HOUR_OF_DAY);
      hourWheel.setCurrentItem(curHour, true);

      int curMinute = calendar.get(Calendar.MINUTE);
      minuteWheel.setCurrentItem(curMinute, true);
   }

   /**
    * Adapter for numeric wheels. Highlights the current value.
    */
   public class DateNumericAdapter extends NumericWheelAdapter {
      // Index of item to be highlighted
      public int selectedValue;
      // Index of current item
      public int position;

      /**
       * The current argument is an item index for the highlight, not a value; for the day wheel,
       * today - 1 highlights today's day.
       */
      public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
         super(context, minValue, maxValue);
         this.selectedValue = current;
         setTextSize(16);
      }

      @Override
      public View getItem(int index, View cachedView, ViewGroup parent) {
         // Records the index just before the superclass builds the view, so configureTextView can
         // compare against the item being drawn when it runs during that call.
         position = index;
         return super.getItem(index, cachedView, parent);
      }

      @Override
      public void configureTextView(TextView view) {
         super.configureTextView(view);
         if (position == selectedValue) {
            // 0xFF0000F0 is an opaque blue in ARGB, applied only to the highlighted item.
            view.setTextColor(0xFF0000F0);
         }
         view.setTypeface(Typeface.SANS_SERIF);
      }
   }

   /**
    * Adapter for string based wheel. Highlights the current value.
    */
   public class DateArrayAdapter extends ArrayWheelAdapter<String> {
      // Index of item to be highlighted
      public int selectedIndex;
      // Index of current item
      public int position;

      /**
       * The current argument is the index of the item to highlight, here the current month.
       */
      public DateArrayAdapter(Context context, String[] items, int current) {
         super(context, items);
         this.selectedIndex = current;
         setTextSize(16);
      }

      @Override
      public View getItem(int index, View cachedView, ViewGroup parent) {
         // Same index tracking as DateNumericAdapter, so the highlight check applies to the item
         // being built.
         position = index;
         return super.getItem(index, cachedView, parent);
      }

      @Override
      public void configureTextView(TextView view) {
         super.configureTextView(view);
         if (position == selectedIndex) {
            view.setTextColor(0xFF0000F0);
         }
         view.setTypeface(Typeface.SANS_SERIF);
      }
   }
}
