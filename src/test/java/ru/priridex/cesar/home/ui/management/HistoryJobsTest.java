/*
 * Checks the history tab of pin 60992. The rows it should show are rebuilt from the server's event
 * list and compared with rows read back through the list's own adapter. expectedRows keeps the
 * events in a half-open time range, sorts them newest first and inserts a "# day" row whenever the
 * day changes. rows binds a fresh holder for each adapter position and renders it in the same text
 * form. The filter is driven through pick and day, which gives midnight of a day relative to
 * today. The error test removes the pin from the server so that the next load fails.
 */
package ru.priridex.cesar.home.ui.management;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hub's history tab: the events of the last week or of a period picked in the filter. */
public class HistoryJobsTest extends AppTest {

    /**
     * The pin of the first object, whose events both the list and the expected rows use.
     */
    private static final String PIN = "60992";

    @Test
    public void eventsOfRangeAppearGroupedByDate() {
        MainTabScreen main = openHistory();
        RecyclerView list = main.findViewById(R.id.historyRecyclerView);
        // "now": the last week, from the start of the day a week ago
        Host.waitFor("events", () -> list.getAdapter().getItemCount() > 0);
        // Day text is left out here, so only where the day breaks fall and the event rows
        // themselves must match.
        assertEquals(expectedRows(day(-7), Calendar.getInstance(), false), rows(list, false));

        main.findViewById(R.id.filter).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.filter_view).getVisibility());
        DatePicker from = pick(main, R.id.dateFromLayout, day(-6));
        // the "from" picker goes back two weeks at most, up to the "to" date (today)
        assertEquals(day(-14).get(Calendar.DAY_OF_YEAR), at(from.getMinDate()).get(Calendar.DAY_OF_YEAR));
        assertEquals(day(0).get(Calendar.DAY_OF_YEAR), at(from.getMaxDate()).get(Calendar.DAY_OF_YEAR));
        DatePicker to = pick(main, R.id.dateToLayout, day(-2));
        // After "from" is set to six days ago, the "to" picker cannot go earlier than that day.
        assertEquals(day(-6).get(Calendar.DAY_OF_YEAR), at(to.getMinDate()).get(Calendar.DAY_OF_YEAR));

        // The end is the last millisecond of the day two days ago, because expectedRows excludes
        // the end moment. If day(-2) is 00:00 on the 10th, end is 23:59:59.999 on the 10th.
        Calendar end = day(-2);
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        List<String> expected = expectedRows(day(-6), end, true);
        // Requiring more than two expected rows means a near-empty list cannot satisfy the wait
        // below.
        assertTrue(expected.size() > 2);
        Host.waitFor("the period's events", () -> rows(list, true).equals(expected));
        // The "from" field shows the picked day as dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.UK).format(day(-6).getTime()),
                ((TextView) main.findViewById(R.id.dateFrom)).getText().toString());
    }

    @Test
    public void emptyRangeShowsMessageAndServerErrorItsMessage() {
        MainTabScreen main = openHistory();
        RecyclerView list = main.findViewById(R.id.historyRecyclerView);
        Host.waitFor("events", () -> list.getAdapter().getItemCount() > 0);
        TextView message = main.findViewById(R.id.tv_historyError);
        assertEquals(View.GONE, message.getVisibility());

        // a day of the last two weeks on which nothing happened
        int empty = -2;
        while (!expectedRows(day(empty), day(empty + 1), false).isEmpty()) empty--;
        main.findViewById(R.id.filter).performClick();
        Host.idle();
        // Both ends are set to the same day without events, so the filtered period is empty.
        pick(main, R.id.dateFromLayout, day(empty));
        pick(main, R.id.dateToLayout, day(empty));
        Host.waitFor("empty message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.history_missing_history), message.getText().toString());
        // With no events the list itself is hidden while the message shows.
        assertEquals(View.GONE, list.getVisibility());

        // the object is gone from the server: the next load fails
        State state = Host.server().state();
        synchronized (state) {
            // Removing pin 60992 from the login's account makes the next history load for it fail.
            state.account(LOGIN).pins.removeIf(p -> p.pin.equals(PIN));
        }
        // The now button reloads the default week. The last assert also checks that it closes the
        // filter panel.
        main.findViewById(R.id.now).performClick();
        Host.waitFor("error message", () -> message.getText().toString().equals(main.getString(R.string.history_error_loading_data)));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.filter_view).getVisibility());
    }

    /** From the start to the history tab of the first object, past the "what's new" pages. */
    private static MainTabScreen openHistory() {
        MainTabScreen main = logInPastWhatsNew();
        ViewGroup bar = main.findViewById(R.id.control_bar);
        // Child 1 of the control bar is the history tab.
        bar.getChildAt(1).performClick();
        Host.idle();
        return main;
    }

    /** Taps a date field and sets the picker's day; returns the picker. */
    private static DatePicker pick(MainTabScreen main, int field, Calendar date) {
        main.findViewById(field).performClick();
        Host.idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, which is what Calendar.MONTH already holds.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button confirms the date, which the screen then applies to its
        // filter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The picker is still returned after the dialog closes, so callers can read its min and
        // max dates.
        return dialog.getDatePicker();
    }

    /** The start of the day so many days from today. */
    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        // Time fields are zeroed before the days are added, so day(-7) is midnight seven days back
        // in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** The server's events of the object between the two moments, newest first, under their day. */
    private static List<String> expectedRows(Calendar from, Calendar to, boolean withDays) {
        List<State.Event> events = new ArrayList<>();
        for (State.Event e : Host.server().state().pin(PIN).events) {
            // Events with from <= time < to are kept.
            if (e.time >= from.getTimeInMillis() && e.time < to.getTimeInMillis()) events.add(e);
        }
        events.sort(Comparator.comparingLong((State.Event e) -> e.time).reversed());
        List<String> rows = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM", Locale.UK);
        SimpleDateFormat otherYearFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.UK);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
        String lastDay = null;
        for (State.Event e : events) {
            // Days of the current year show as dd.MM and others as dd.MM.yyyy, so an event from
            // last year carries its year.
            String dayText = (at(e.time).get(Calendar.YEAR) == thisYear ? dayFormat : otherYearFormat).format(e.time);
            // Because events are sorted newest first, each day's header is added once, before that
            // day's first event.
            if (!dayText.equals(lastDay)) {
                // Without withDays the header is just "#", which matches rows(list, false).
                rows.add("# " + (withDays ? dayText : ""));
                lastDay = dayText;
            }
            // An event row is time, title, section and text, the same form that rows builds from
            // the item views.
            rows.add(timeFormat.format(e.time) + " " + e.title + " / " + e.section + " / " + e.text);
        }
        return rows;
    }

    /** Every row of the list as its holder shows it ("# day" for a date row). */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list, boolean withDays) {
        // The adapter is cast to a typed form so holders can be created and bound directly. This
        // also covers positions the RecyclerView has not laid out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position keeps the result independent of which rows are currently
            // on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            TextView date = v.findViewById(R.id.historyDateRowTv);
            // A holder containing historyDateRowTv is a date row, and any other is read as an
            // event row.
            if (date != null) {
                rows.add("# " + (withDays ? date.getText() : ""));
            } else {
                rows.add(text(v, R.id.historyDateTimeTV) + " " + text(v, R.id.historyTitleTV) + " / "
                        + text(v, R.id.historySectionTV) + " / " + text(v, R.id.historyTextTV));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
