/*
 * Lets the user pick a day in a camera's video archive and returns that day to the caller. onStart
 * calls fetchCalendar, which uses requestCalendar: it returns the static per-camera cache if
 * present, otherwise it makes the REST call. A valid response is stored in calendar and decorated
 * for the entry at currentMonth. Month changes from the widget or from the previous/next buttons
 * update currentMonth and redecorate from the stored response. Any failure goes to reportError,
 * which disables every day until a tap on the error view refetches. Selecting a day returns it
 * with RESULT_OK and finishes.
 */
package ru.priridex.cesar.home.ui.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CalendarItemResponse;
import ru.priridex.cesar.home.model.response.video.CalendarResponse;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.CalendarUtils;
import ru.priridex.cesar.home.util.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CalendarActivity extends AppCompatActivity {

  @BindView(R.id.calendar_view)
  public View calendarView;
  @BindView(R.id.date_picker)
  public MaterialCalendarView materialCalendarView;
  @BindView(R.id.month_next)
  public TextView monthNext;
  @BindView(R.id.month_last)
  public TextView monthLast;
  @BindView(R.id.month_now)
  public TextView monthNow;
  @BindView(R.id.error_view)
  public TextView errorView;
  @BindView(R.id.progress)
  public View progress;

  /**
   * Read from the intent in onCreate. Its camera id keys both the network request and
   * calendarCache.
   */
  public CameraItemResponse camera;
  /**
   * Month index as given by Calendar.MONTH, later replaced by CalendarDay.getMonth() on each month
   * change. It selects the response entry and drives the day labels and the month names.
   */
  public int currentMonth =  Calendar.getInstance().get(Calendar.MONTH);
  public int currentYear =  Calendar.getInstance().get(Calendar.YEAR);
  /**
   * The last response that passed the checks in fetchCalendar. While it is non-null, a month
   * change redecorates from it without a new request.
   */
  public CalendarResponse calendar;
  /**
   * fetchCalendar adds each request here so onStop can unsubscribe it.
   */
  public List<Subscription> subscriptions = new ArrayList<>();
  // Calendar responses cached per camera id
  public static Map<String, CalendarResponse> calendarCache = new HashMap<>();

  /**
   * The camera is stored under CameraItemResponse's class name, which is the same key onCreate
   * reads it back with.
   */
  public static Intent createIntent(Context context, CameraItemResponse camera) {
    Intent intent = new Intent(context, CalendarActivity.class);
    intent.putExtra(CameraItemResponse.class.getName(), camera);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calendar);
    // The camera must be read before any fetch. Binding must come before setupCalendarView,
    // because that method uses the bound views.
    camera = getIntent().getParcelableExtra(CameraItemResponse.class.getName());
    ButterKnife.bind(this);
    setupCalendarView();
  }

  @SuppressLint("ClickableViewAccessibility")
  public final void setupCalendarView() {
    materialCalendarView.setTopbarVisible(false);

    installDayFormatter();
    configureDateRange();
    // On a month change the stored response is reused if present. Otherwise a new request is made,
    // and its result is decorated for the updated currentMonth.
    materialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
      @Override
      public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        currentMonth = date.getMonth();
        currentYear = date.getYear();
        installDayFormatter();
        if(calendar == null) {
          fetchCalendar();
        } else {
          decorateDays(calendar.getCalendar().get(currentMonth));
        }
      }
    });
    materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
      @Override
      public void onDateSelected(@NonNull MaterialCalendarView widget,
          @NonNull CalendarDay date, boolean selected) {
        // Selection ends the screen. After the analytics event, the chosen date goes back under
        // CalendarDay's simple class name with RESULT_OK.
        sendFirebaseEvent(R.string.analytics_action_name_video_camera_select_archive,
            R.string.analytics_category_name_video_camera_select_archive,
            R.string.analytics_label_name_video_camera_select_archive);
        Intent intent = new Intent();
        intent.putExtra(CalendarDay.class.getSimpleName(), materialCalendarView.getSelectedDate());
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }

  /**
   * Writes currentMonth and its neighbours with the standalone month-name pattern. Day 1 is set
   * first so a month change cannot roll over, as it would from the 31st into a 30-day month.
   * Example: with currentMonth 0 the label reads January; adding 1 gives February, then
   * subtracting 2 gives December.
   */
  public void updateMonthLabels() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.MONTH, currentMonth);
    SimpleDateFormat shortMonthFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
    monthNow.setText(StringUtils.capitalize(shortMonthFormat.format(calendar.getTime())));
    calendar.add(Calendar.MONTH, 1);
    monthNext.setText(StringUtils.capitalize(shortMonthFormat.format(calendar.getTime())));
    calendar.add(Calendar.MONTH, -2);
    monthLast.setText(StringUtils.capitalize(shortMonthFormat.format(calendar.getTime())));
  }

  public final void fetchCalendar() {
    errorView.setVisibility(View.GONE);
    calendarView.setVisibility(View.GONE);
    progress.setVisibility(View.VISIBLE);
    // The month string is built from currentYear and currentMonth. A cached response for this
    // camera is returned whatever the month.
    subscriptions.add(requestCalendar(CalendarUtils.formatMonth(currentYear, currentMonth))
        .subscribe(new Observer<CalendarResponse>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        reportError(e);
      }

      @Override
      public void onNext(CalendarResponse calendarResponseNewRequestResult) {
        // A null or empty response is passed to onError as an IllegalStateException, so
        // reportError shows the unknown_error text rather than the network error.
        if (calendarResponseNewRequestResult == null
            || calendarResponseNewRequestResult.getCalendar() == null
            || calendarResponseNewRequestResult.getCalendar().isEmpty()) {
          onError(new IllegalStateException(getString(R.string.unknown_error)));
          return;
        }
        calendar = calendarResponseNewRequestResult;
        errorView.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        calendarView.setVisibility(View.VISIBLE);
        // The response list, sorted in requestCalendar, is indexed by currentMonth to get this
        // month's entry.
        decorateDays(calendarResponseNewRequestResult.getCalendar().get(currentMonth));
      }
    }));
  }

  /**
   * Rebuilds the day decorators from one month's entry, whose list holds a count for each day of
   * the month. A count above zero leaves the day enabled in bold black; a count below one disables
   * it in gray. Example: for the list [0, 3], day 1 is gray and disabled and day 2 is bold and
   * enabled. A null entry goes to reportError instead.
   */
  public final void decorateDays(CalendarItemResponse response) {
    updateMonthLabels();
    if(response == null) {
      reportError(new IllegalStateException(getString(R.string.unknown_error)));
      return;
    }
    List<Integer> calendar = response.getCalendar();
    // Existing decorators are removed before the new pair is added, including the one from
    // reportError that disables every day.
    materialCalendarView.removeDecorators();
    ForegroundColorSpan black = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black));
    StyleSpan bold = new StyleSpan(Typeface.BOLD);
    // Days with archive records are shown bold and stay selectable
    materialCalendarView.addDecorator(new DayViewDecorator() {
      @Override
      public boolean shouldDecorate(CalendarDay day) {
        List<Integer> days = response.getCalendar();
        // Entry getDay()-1 is read for day.getDay(): for day 5, element 4 is checked. A null, empty or
        // too-short list matches here and in the gray decorator too.
        return days == null || days.isEmpty() || days.size() < day.getDay() || days.get(day.getDay() - 1) > 0;
      }

      @Override
      public void decorate(DayViewFacade facade) {
        facade.addSpan(black);
        facade.addSpan(bold);
        facade.setDaysDisabled(false);
      }
    });
    // This decorator reads the list taken once at the start of the method. The bold decorator
    // reads response.getCalendar() on every check.
    ForegroundColorSpan gray = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gray_inactive));
    StyleSpan regular = new StyleSpan(Typeface.NORMAL);
    // Days without archive records are grayed out and disabled
    materialCalendarView.addDecorator(new DayViewDecorator() {
      @Override
      public boolean shouldDecorate(CalendarDay day) {
        return calendar == null || calendar.isEmpty() || calendar.size() < day.getDay() || calendar.get(day.getDay() - 1)  < 1;
      }

      @Override
      public void decorate(DayViewFacade facade) {
        facade.addSpan(gray);
        facade.addSpan(regular);
        facade.setDaysDisabled(true);
      }
    });
  }

  /**
   * Only responses with a non-empty calendar are cached, so an empty or failed reply is requested
   * again next time.
   */
  private void cacheCalendarResult(NewRequestResult<CalendarResponse> result) {
    if(result != null && result.getData() != null && result.getData().getCalendar() != null
        && !result.getData().getCalendar().isEmpty()) {
      calendarCache.put(camera.getCameraId(), result.getData());
    }
  }

  /**
   * When the cache holds this camera, the cached response is returned at once. The month argument
   * is used only in the network request. Otherwise the reply's list is sorted in place on the io
   * thread. It is then cached and unwrapped to its data on the main thread, so the cache map is
   * written from the main thread.
   */
  public final Observable<CalendarResponse> requestCalendar(String month) {
    CalendarResponse calendarCached = calendarCache.get(camera.getCameraId());
    if(calendarCached != null) {
      return Observable.just(calendarCached);
    }
    return Injectors.getInjector(this).getRestService()
        .getCalendar(ArgsWorker.getRawPin(), camera.getCameraId(), month)
        .flatMap(response -> {
          if(response != null && response.getData() != null
              && response.getData().getCalendar() != null) {
            Collections.sort(response.getData().getCalendar());
          }
          return Observable.just(response);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(response -> cacheCalendarResult(response))
        .map(NewRequestResult::getData);
  }

  /**
   * Resolves the three string resources and tracks them as one event under the video camera screen
   * name.
   */
  public final void sendFirebaseEvent(int action, int category, int label) {
    FirebaseTrackerModel model = new FirebaseTrackerModel(
        getString(action),
        getString(category),
        getString(label));
    Injectors.getInjector(this).getFirebaseTracker().trackEvent(getString(R.string.analytics_screen_name_video_camera),
        model);
  }

  /**
   * Limits selection to the range from a minimum date up to today, and starts with today selected.
   * The minimum is the last day of the month after today's month, one year back. Example: today in
   * March gives the last day of April of the previous year. Day 1 is set before the year and month
   * are changed, so the intermediate date cannot roll over.
   */
  public final void configureDateRange() {
    CalendarDay today = CalendarDay.today();
    Calendar maxDate = Calendar.getInstance();
    maxDate.set(Calendar.DAY_OF_MONTH, 1);
    maxDate.set(Calendar.YEAR, today.getYear()-1);
    maxDate.set(Calendar.MONTH, today.getMonth() + 1);
    maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
    materialCalendarView.state()
        .edit()
        .setMinimumDate(maxDate)
        .setMaximumDate(today)
        .commit();
    materialCalendarView.setDateSelected(today, true);
  }

  /**
   * Called at setup and again on each month change. The formatter reads currentMonth each time a
   * day is drawn.
   */
  public final void installDayFormatter() {
    materialCalendarView.setDayFormatter(new DayFormatter() {
      @Override
      public @NonNull String format(@NonNull CalendarDay day) {
        // Days whose getMonth() differs from currentMonth get an empty label.
        return day.getMonth() != currentMonth ? "" : String.valueOf(day.getDay());
      }
    });
  }

  /**
   * Shows the error state. An IllegalStateException shows its own message, which in this class is
   * the unknown_error text; any other throwable shows the network error. The calendar is hidden,
   * the month labels are refreshed, and a single decorator disables every day until a retry
   * through the error view succeeds.
   */
  public final void reportError(Throwable error) {
    if(error instanceof IllegalStateException) {
      errorView.setText(error.getMessage());
    } else {
      errorView.setText(R.string.network_error);
    }
    updateMonthLabels();
    progress.setVisibility(View.GONE);
    calendarView.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
    materialCalendarView.removeDecorators();
    // Every day matches and receives setDaysDisabled(true), the same call the no-records decorator makes.
    materialCalendarView.addDecorator(new DayViewDecorator() {
      @Override
      public boolean shouldDecorate(CalendarDay day) {
        return true;
      }

      @Override
      public void decorate(DayViewFacade facade) {
        facade.setDaysDisabled(true);
      }
    });
  }

  /**
   * Tapping the error text retries the request for the current month.
   */
  @OnClick(R.id.error_view)
  public void onErrorClick() {
    fetchCalendar();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Fetches on every start, so returning to the screen refreshes it. A cached response for the
    // camera is still reused.
    fetchCalendar();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Unsubscribes every request made so far, so a reply that arrives after stop does not touch
    // the views.
    for(Subscription subscription : subscriptions) {
      subscription.unsubscribe();
    }
  }

  @OnClick(R.id.last_month_button)
  public void onLastMonthClick() {
    // Day 14 is set before the month steps back, so a date such as the 31st cannot roll into
    // another month. Month -1 from January becomes December of the previous year through
    // Calendar's lenient arithmetic. Today is deselected before the earlier month is shown.
    CalendarDay day = materialCalendarView.getCurrentDate();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(day.getDate());
    calendar.set(Calendar.DAY_OF_MONTH, 14);
    calendar.set(Calendar.MONTH, day.getMonth()-1);
    materialCalendarView.setDateSelected(CalendarDay.today(), false);
    materialCalendarView.setCurrentDate(calendar.getTime());
  }

  @OnClick(R.id.next_month_button)
  public void onNextMonthClick() {
    // Steps forward the same way as onLastMonthClick. When the new month index equals today's,
    // today is selected again; only the month is compared, not the year.
    CalendarDay day = materialCalendarView.getCurrentDate();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(day.getDate());
    calendar.set(Calendar.DAY_OF_MONTH, 14);
    calendar.set(Calendar.MONTH, day.getMonth()+1);
    materialCalendarView.setCurrentDate(calendar.getTime());
    CalendarDay now = CalendarDay.today();
    if(now.getMonth() == calendar.get(Calendar.MONTH)) {
      materialCalendarView.setDateSelected(now, true);
    }
  }

  /**
   * The cancel view is also bound here. It leaves without setting a result, so the caller receives
   * RESULT_CANCELED.
   */
  @OnClick(R.id.cancel)
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
