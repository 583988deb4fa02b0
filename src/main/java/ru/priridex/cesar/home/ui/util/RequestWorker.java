/*
 * Arms and disarms the areas of a security panel through a REST service, and records each step in
 * Realm. In Realm, every area of a pin has a reported state and a query state. Each public action
 * first writes a pending query state and sends its request through executeRequestToServer. Once
 * the server accepts the request, the action polls getAllStateSingle until the reported values
 * match the requested one or a 120000 ms window ends. Success, failure and timeout each end in a
 * Realm write plus a local broadcast so the UI re-reads the data, and a Timer later sets query
 * states back to NONE, which is what lets refreshAllStates pass its lock again. Alarm sending and
 * the phone number read and write use the same injected REST service.
 */
package ru.priridex.cesar.home.ui.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.AlarmResponse;
import ru.priridex.cesar.home.model.response.AllStateResponce;
import ru.priridex.cesar.home.model.response.OperationResultState;
import ru.priridex.cesar.home.model.response.RequestResult;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.management.ControlFragment;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesarcar_home.model.response.PhoneNumber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class RequestWorker extends AbstractModel {

  /**
   * Holds the polling subscriptions of both arm/disarm flows. armOrDisarmAll clears it before
   * adding its own poller, which also cancels any per-area poller still running.
   */
  private CompositeSubscription subscriptions;
  /**
   * The constructor only accepts a MainTabScreen, and completeStates relies on that when it casts
   * this back to show the rate dialog.
   */
  public  Context               context;

  public RequestWorker(MainTabScreen context) {
    this.context = context;
    subscriptions = new CompositeSubscription();
    // The action is the app package name, a colon and ControlFragment.UPDATE_UI_ACTION. The same
    // Intent instance is reused for every broadcast sent after a Realm write.
    broadcastIntent = new Intent(this.context.getApplicationContext().getPackageName() + ":" + ControlFragment.UPDATE_UI_ACTION);
  }

  /**
   * Acts as a lock for refreshAllStates. It succeeds only if every area of the pin is in query
   * state NONE, and then moves all of them to UPDATING in one transaction. If any area is busy,
   * the transaction is cancelled so no area changes, and false is returned; a missing pin or any
   * other exception also gives false.
   */
  private boolean lockAreas(String pin) {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.beginTransaction();
      for (AreaModelRealm areaRealm : getAreaModels2(realm, pin)) {
        if (!areaRealm.getQueryState().equals(AreaModelRealm.States.NONE.toString())) {
          realm.cancelTransaction();
          return false;
        }
        areaRealm.setQueryState(AreaModelRealm.States.UPDATING);
      }
      realm.commitTransaction();
      return true;
    } catch (Exception e) {
      realm.cancelTransaction();
      return false;
    } finally {
      realm.close();
    }
  }

  public void refreshAllStates(final String pin, long objectId) {

    IRestService restService = Injectors.getInjector(context)
                                        .getRestService();

    // When lockAreas fails, nothing is sent and no callback runs, so the caller gets no signal
    // that the refresh was skipped.
    if (!lockAreas(pin)) {
      return;
    }
    executeRequestToServer(requestWrapper,
                           restService.getAllState(pin, objectId), new ISubscriberCallback<Response<RequestResult<AllStateResponce>>>() {
                                    @Override
                                    public void onNext(Response<RequestResult<AllStateResponce>> response) {
                                      Timber.tag(TAG)
                                            .v("onNext: updateAll" + response.toString());

                                      // A non-2xx response, or a body whose success flag is false,
                                      // goes to onError, which flags every area ERROR.
                                      if (!response.isSuccessful() || !response.body()
                                                                               .isSuccess()) {
                                        onError(new RuntimeException("Can't load states"));
                                        return;
                                      }
                                      // Keys are area numbers as strings; for example, fillStates
                                      // looks up area 3 as "3".
                                      final Map<String, Integer> states = response.body()
                                                                                  .getMessage()
                                                                                  .getState();

                                      // An area flagged ERROR is reset 3000 ms later, so a later
                                      // refresh can lock it again.
                                      if (fillStates(key -> states.get(key), pin)) {
                                        new Timer().schedule(
                                                new TimerTask() {
                                                  @Override
                                                  public void run() {
                                                    resetAreaQueries(pin);
                                                  }
                                                }, 3000);
                                      }

                                      // Sent whether or not an area was flagged, so the UI shows
                                      // the fresh values at once.
                                      LocalBroadcastManager.getInstance(context)
                                                           .sendBroadcast(broadcastIntent);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                      Timber.tag(TAG)
                                            .v("onError: updateAll" + e.getLocalizedMessage());
                                      // Mapping every key to 0 makes fillStates set state 0 and
                                      // ERROR on all areas. The reset 3000 ms later always runs
                                      // and puts them back to NONE, so the lock does not stay
                                      // taken.
                                      fillStates(key -> 0, pin);
                                      new Timer().schedule(
                                              new TimerTask() {
                                                @Override
                                                public void run() {
                                                  resetAreaQueries(pin);
                                                }
                                              }, 3000);

                                    }
                                  });
  }

  final         int[] retryDelays = new int[] { 10000, 20000, 40000 };
  final         int[] pollDelays  = new int[] { 30000, 15000, 25000 };
  /**
   * Length of one polling window for both arm flows: the interval ticks at 0 and at 120000 ms, and
   * the second tick becomes a "timeout interval" error.
   */
  private final int timeoutMillis = 120000;
  /**
   * armOrDisarmAll uses this alias; the per-area flow uses timeoutMillis directly.
   */
  final int maxWaitMillis = timeoutMillis;
  final int shortDelayMillis = 3000;
  final         int  retryIntervalMillis = 3000;

  /**
   * Passed to executeRequestToServer. It invokes the callable directly and returns its Response,
   * with no retry or wrapping of its own.
   */
  private final IRequestWrapper requestWrapper = new IRequestWrapper() {
    @Override
    public <T> Response<T> execute(@NonNull Callable<Response<T>> callable) throws Exception {
      return callable.call();
    }
  };
  private       Timer          timer           = null;
  private       TimerTask      timerTask       = null;
  /**
   * Assigned in the constructor, after the field initializers have run, and reused for every UI
   * update broadcast.
   */
  public Intent broadcastIntent;

  /**
   * Asks the server to arm (state 2) or disarm (any other value) every area of the pin.
   * markAreasQueued first saves each area's current state and marks it ARMING or DISARMING; if
   * that write fails, nothing is sent. After the server accepts the command, the areas are polled
   * until every area with security permission reports the requested value.
   */
  public void armOrDisarmAll(final String pin, final long objectId, final int state) {

    IRestService restService = Injectors.getInjector(context)
                                        .getRestService();
    Realm realm = Realm.getDefaultInstance();
    // markAreasQueued fills this map with each area number and the state it held before the
    // command, so fillStatesOnError can restore those states if the command fails.
    final HashMap<Long, Integer> states    = new HashMap<>();
    // State 2 selects armAll and the arming toasts and texts; every other value takes the disarm
    // path.
    final boolean                armOrNot = state == 2;

    // The queued toast is shown before the Realm write, so it appears even when markAreasQueued
    // fails and the method returns.
    new NotifyUtils(context).showYellowToast(armOrNot ? R.string.arm_all_queued : R.string.disarm_all_queued);

    // markAreasQueued returns true on failure, and it closes this realm in its finally block.
    if (markAreasQueued(pin, state, realm, states)) {
      return;
    }

    // The command response carries only a string message; the actual outcome is learned by
    // polling.
    Call<RequestResult<String>> call = armOrNot ? restService.armAll(pin) : restService.disarmAll(pin);
    executeRequestToServer(requestWrapper, call, new AbstractModel.ISubscriberCallback<Response<RequestResult<String>>>()

    {
      // Builds one polling window. On tick 0 it fetches all states on the io scheduler, checks
      // them with checkResult and retries each "retry" error every 5000 ms for up to duration / 5
      // attempts. For 120000 ms that is 24000 attempts, so the end of the window, not the attempt
      // count, normally stops the polling. Any later tick yields the "timeout interval" error, and
      // switchMap emits it after unsubscribing the poll still running.
      private Observable pollStates(IRestService restService, String pin, long objectId, int state, int duration, Long aLong) {
        if (aLong == 0) {
          return restService.getAllStateSingle(pin, objectId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(itemOrError -> checkResult(pin, state, itemOrError))
                            .retryWhen(new RetryWithDelay(Math.round(duration / 5), 5000));
        } else {
          return Observable.error(new TimeoutException("timeout interval"));
        }
      }

      // Turns one state snapshot into either success or a retry. A failed result, any exception
      // (such as a missing key or a failed cast), or any area with security permission whose
      // reported value differs from state each give TimeoutException("retry"). Areas without
      // security permission are ignored: with areas 1 and 2 where only 1 has permission, polling
      // finishes once area 1 reports the requested value.
      private Observable checkResult(String pin, int state, RequestResult result) {
        if (!result.isSuccess()) {
          return Observable.error(new TimeoutException("retry"));
        } else {
          Realm                 realm = Realm.getDefaultInstance();
          List<AreaModelRealm>  areaModels;
          Map<String, Integer>  states;
          AllStateResponce      all;
          try {
            areaModels = getAreaModels2(realm, pin);
            all = (AllStateResponce) result.getMessage();
            states = all.getState();

            for (AreaModelRealm areaRealm : areaModels) {
              if (states.get(String.valueOf(areaRealm.getNumber()))
                        .intValue() != state && areaRealm.getSecurityPermission()) {
                return Observable.error(new TimeoutException("retry"));
              }
            }
            return Observable.just(all.getState());
          } catch (Exception e) {
            return Observable.error(new TimeoutException("retry"));
          } finally {
            realm.close();
          }
        }
      }

      // Handles both a transport failure from executeRequestToServer and the IllegalStateException
      // that onNext raises for a refused command; the latter shows the server's own message. Other
      // errors show the all-state error text. In every case the areas get their saved states back,
      // are marked ERROR and are reset to NONE 3000 ms later.
      @Override
      public void onError(Throwable e) {
        if (e instanceof IllegalStateException) {
          new NotifyUtils(context).showRedToast(e.getMessage());
        } else {
          if (armOrNot) {
            new NotifyUtils(context).showRedToast(context.getString(R.string.all_state_error));
          } else {
            new NotifyUtils(context).showRedToast(context.getString(R.string.all_state_error));
          }
        }
        fillStatesOnError(pin, states);
      }

      @Override
      public void onNext(Response<RequestResult<String>> response) {
        RequestResult<String> message = response.body();

        // A refused command is reported through onError with the server's message text.
        if (!message.isSuccess()) {
          onError(new IllegalStateException(message.getMessage()));
        } else {
          final boolean finalArmOrNot = armOrNot;
          // Drops earlier pollers so that only this command's result updates the areas.
          subscriptions.clear();
          // interval(0, 120000) emits 0 at once and 1 after 120000 ms. switchMap replaces the
          // tick-0 poll with the tick-1 error, and take(1) ends the stream after the first
          // matching snapshot. For example, if all areas match on the third fetch, success arrives
          // after about 10000 ms of retry delays plus request time.
          Observable observable = Observable.interval(0, maxWaitMillis, TimeUnit.MILLISECONDS)
                                            .switchMap(aLong -> pollStates(restService, pin, objectId, state,
                                                                   maxWaitMillis, aLong))
                                            .take(1);
          // Both callbacks sit behind the stored subscription, so subscriptions.clear() in a later
          // call stops this poll before either callback fires.
          subscriptions.add(observable.subscribe(
                  (Action1<Map<String, Integer>>) allMap -> completeStates(finalArmOrNot, pin, allMap),
                  (Action1<Throwable>) throwable -> handleStatesError(finalArmOrNot, pin, objectId, states,
                                                                      throwable)));
        }
      }

      // Runs on the main thread, since polling observes there. Writes COMPLETE and the reported
      // value to every area, broadcasts, and after a disarm asks MainTabScreen to show its rate
      // dialog. If the write fails, the transaction rolls back and no reset is scheduled;
      // otherwise query states return to NONE after 3000 ms.
      private void completeStates(boolean armOrNot, String pin, Map<String, Integer> state) {
        int message = armOrNot ? R.string.state_changed_success_armed : R.string.state_changed_success_disarmed;
        new NotifyUtils(context).showGreenToast(message);

        Realm realm1 = Realm.getDefaultInstance();
        try {
          realm1.beginTransaction();
          List<AreaModelRealm> areaRealmList = ((PinModelRealm) realm1.where(PinModelRealm.class)
                                                                      .equalTo("pin", pin)
                                                                      .findFirst()).getPanel()
                                                                                   .getAreaModels();

          for (AreaModelRealm areaModelRealm : areaRealmList) {
            areaModelRealm.setQueryState(AreaModelRealm.States.COMPLETE);
            // The snapshot map is keyed by area number as a string, as in checkResult.
            areaModelRealm.setState(state.get(String.valueOf(areaModelRealm.getNumber())));
          }

          realm1.commitTransaction();
          LocalBroadcastManager.getInstance(context)
                               .sendBroadcast(broadcastIntent);

          if (!armOrNot) {
            ((MainTabScreen) context).showRateDialog();
          }
        } catch (Exception e) {
          realm1.cancelTransaction();
          return;
        } finally {
          realm1.close();
        }

        new Timer().schedule(new TimerTask() {
          @Override
          public void run() {
            resetAreaQueries(pin);
          }
        }, 3000);
      }

      // A "timeout interval" error means the 120000 ms window ran out: areas are reset to NONE at
      // once and a full refresh reloads the real states. Any other error, such as the retries
      // running out, restores the saved states, marks them ERROR and resets them after 3000 ms.
      private void handleStatesError(boolean armOrNot, String pin, long objectId, HashMap<Long, Integer> states, Throwable throwable) {
        int message = armOrNot ? R.string.state_changed_error_armed : R.string.state_changed_error_disarmed;
        new NotifyUtils(context).showRedToast(message);

        if (throwable instanceof TimeoutException && throwable.getMessage()
                                                              .contains("timeout interval")) {
          // refreshAllStates needs every area in NONE to pass lockAreas, so this reset must come
          // first.
          resetAreaQueries(pin);
          refreshAllStates(pin, objectId);
        } else {
          fillStatesOnError(pin, states);
        }
      }
    });

  }

  /**
   * Arms (state 2) or disarms one area. markAreaUpdating first records UPDATING and the requested
   * value. The second transaction picks the REST call and switches a disarm to DISARMING. If the
   * area can't be found, the second transaction rolls back and no request is sent.
   */
  public void armOrDisarmArea(final String pin, final long objectId, final long areaNumber, final int state) {

    IRestService     restService = Injectors.getInjector(context)
                                            .getRestService();
    Call<RequestResult<String>> call;
    Realm realm = Realm.getDefaultInstance();
    // Commits and broadcasts in its own transaction, so the UI shows the pending state before the
    // request starts.
    markAreaUpdating(pin, areaNumber, state);

    try {
      realm.beginTransaction();
      // Throws RuntimeException when the pin has no area with this number; the catch below turns
      // that into a rollback and an early return.
      AreaModelRealm areaRealm = findAreaModel(realm, pin, areaNumber);

      new NotifyUtils(context).showYellowToast(state == 2 ? R.string.arm_area_queued :
                                                       R.string.disarm_area_queued);

      // Changing state in progress…
      if (state == 2) {
        call = restService.armObject(pin, objectId, areaRealm.getNumber());
      } else {
        areaRealm.setQueryState(AreaModelRealm.States.DISARMING);
        call = restService.disarmObject(pin, objectId, areaRealm.getNumber());
      }
      // Writes the requested value again, inside the same transaction as the query state change.
      areaRealm.setState(state);
      realm.commitTransaction();


    } catch (Exception e) {
      Timber.tag(TAG)
            .v("Error while change state " + e.getMessage());
      realm.cancelTransaction();
      return;
    } finally {
      realm.close();
    }

    executeRequestToServer(requestWrapper, call, new AbstractModel.ISubscriberCallback<Response<RequestResult<String>>>()

    {

      /**
       * Post subscriptions
       */
      @SuppressWarnings("Convert2MethodRef")
      @Override
      public void onNext(Response<RequestResult<String>> response) {
        RequestResult<String> message = response.body();

        if (!message.isSuccess()) {
          onError(new IllegalStateException(message.getMessage()));
        } else {
          // Uses the same windowing as armOrDisarmAll: tick 0 polls, and tick 1 at 120000 ms
          // becomes "timeout interval". This flow does not clear subscriptions, so several area
          // pollers can run side by side.
          Observable observable = Observable.interval(0, timeoutMillis, TimeUnit.MILLISECONDS)
                                            .switchMap(aLong -> pollAreaState(restService, pin, objectId, areaNumber, state,
                                                                      timeoutMillis, aLong))
                                            .take(1);
          subscriptions.add(observable.subscribe(
                  (Action1<Integer>) integer -> onStateSuccess(state, pin, areaNumber, integer),
                  (Action1<Throwable>) throwable -> handleStateError(state, pin, areaNumber, objectId, throwable)));

        }
      }

      /**
       * Create areaState polling Observable with retries
       *
       * @return On timeout aLong != 0, so no polling, just error
       */
      private Observable pollAreaState(IRestService restService, String pin, long objectId, long areaNumber, int state, int duration, Long aLong) {
        if (aLong == 0) {
          return restService.getAllStateSingle(pin, objectId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(itemOrError -> {
                                 // Matches only when the call succeeded and this area's reported
                                 // value equals the requested state. A missing key throws inside
                                 // the lambda and, like a mismatch, is retried every 5000 ms.
                                 if (itemOrError.isSuccess() && ((AllStateResponce) itemOrError.getMessage()).getState()
                                                                                                              .get(String.valueOf(areaNumber))
                                                                                                              .intValue() ==
                                                                 state) {
                                   return Observable.just(((AllStateResponce) itemOrError.getMessage()).getState()
                                                                                                    .get(String.valueOf(areaNumber)));
                                 } else {
                                   return Observable.error(new TimeoutException("retry"));
                                 }
                               }
                            )
                            .retryWhen(new RetryWithDelay(Math.round(duration / 5), 5000));
        } else {
          return Observable.error(new TimeoutException("timeout interval"));
        }
      }

      // Shows the success toast and stores the reported value with COMPLETE. Only if that write
      // worked is this area reset to NONE 3000 ms later.
      private void onStateSuccess(int state, String pin, long areaNumber, Integer integer) {

        int message = state == 2 ? R.string.state_changed_success_armed : R.string.state_changed_success_disarmed;
        new NotifyUtils(context).showGreenToast(message);

        if (!completeArea(pin, areaNumber, integer)) return;

        scheduleAreaResetLater(pin, areaNumber, 3000);
      }

      @Override
      public void onError(Throwable throwable) {
        // Reached for a transport failure or a refused command. markAreaError stores the other
        // value with ERROR, and a failed write skips the reset.
        Timber.tag(TAG)
              .v("Error while change state " + throwable.getMessage());

        showErrorToast(throwable, state);

        if (!markAreaError(pin, areaNumber, state)) return;

        scheduleAreaResetLater(pin, areaNumber, 3000);
      }

      /**
       * Apart from generic handling, this one may trigger a State retrieval
       */
      public void handleStateError(final int state, final String pin, final long areaNumber, final long objectId, final Throwable throwable) {

        // A refused-command message never reaches here, so polling errors always get the fixed arm
        // or disarm error text.
        if (state == 2) {
          new NotifyUtils(context).showRedToast(R.string.state_changed_error_armed);
        } else {
          new NotifyUtils(context).showRedToast(R.string.state_changed_error_disarmed);
        }

        if (!markAreaError(pin, areaNumber, state)) return;

        // On a window timeout, the area is reset after 1000 ms and then refreshAllStates reloads
        // the real value. Other polling failures only reset the area after 3000 ms.
        if (throwable instanceof TimeoutException && throwable.getMessage()
                                                               .contains("timeout interval")) {
          scheduleAreaResetAndRefreshLater(pin, areaNumber, objectId);
        } else {
          scheduleAreaResetLater(pin, areaNumber, 3000);
        }
      }
    }

    );
  }

  /**
   * Writes UPDATING and the requested value for one area, then broadcasts. Failures such as a
   * missing area are swallowed, so the caller carries on.
   */
  private void markAreaUpdating(String pin, long areaNumber, int state) {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.beginTransaction();
      // Changing state in progress…
      AreaModelRealm areaObject = findAreaModel(realm, pin, areaNumber);
      areaObject.setQueryState(AreaModelRealm.States.UPDATING);
      areaObject.setState(state);
      realm.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm.cancelTransaction();
      return;
    } finally {
      realm.close();
    }
  }

  /**
   * Returns true on failure, so callers treat true as abort. Marks every area ARMING for state 2
   * and DISARMING otherwise, and records each previous state into areaStates before committing. It
   * closes the realm it was given in the finally block, so that instance is unusable afterwards.
   */
  private boolean markAreasQueued(String pin, final int state, final Realm realm, final Map<Long, Integer> areaStates) {
    try {
      realm.beginTransaction();
      List<AreaModelRealm> areaRealmList = ((PinModelRealm) realm.where(PinModelRealm.class)
                                                                 .equalTo("pin", pin)
                                                                 .findFirst()).getPanel()
                                                                              .getAreaModels();
      for (AreaModelRealm areaObject : areaRealmList) {
        if (state == 2) {
          areaObject.setQueryState(AreaModelRealm.States.ARMING);
        } else {
          areaObject.setQueryState(AreaModelRealm.States.DISARMING);
        }
        areaStates.put(areaObject.getNumber(), areaObject.getState());
      }

      realm.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm.cancelTransaction();
      return true;
    } finally {
      realm.close();
    }
    return false;
  }

  /**
   * An IllegalStateException carries the server's refusal text and is shown verbatim. Any other
   * error gets the arm or disarm error string, picked by state 2.
   */
  private void showErrorToast(Throwable throwable, int state) {
    if (throwable instanceof IllegalStateException) {
      new NotifyUtils(context).showRedToast(throwable.getMessage());
    } else if (state == 2) {
      new NotifyUtils(context).showRedToast(R.string.state_changed_error_armed);
    } else {
      new NotifyUtils(context).showRedToast(R.string.state_changed_error_disarmed);
    }
  }

  /**
   * Returns false if the write fails, which tells onStateSuccess to skip the scheduled reset.
   */
  private boolean completeArea(String pin, long areaNumber, Integer integer) {
    Realm realm1 = Realm.getDefaultInstance();
    try {
      realm1.beginTransaction();
      AreaModelRealm areaObject1 = findAreaModel(realm1, pin, areaNumber);
      areaObject1.setQueryState(AreaModelRealm.States.COMPLETE);
      areaObject1.setState(integer);
      realm1.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm1.cancelTransaction();
      return false;
    } finally {
      realm1.close();
    }
    return true;
  }

  /**
   * Each call starts a new Timer whose own thread runs the task, which is why the task opens its
   * own Realm instance instead of reusing one from the caller's thread. After delay ms it sets
   * this one area back to NONE and broadcasts.
   */
  private void scheduleAreaResetLater(String pin, long areaNumber, int delay) {
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        Realm realm1 = Realm.getDefaultInstance();
        try {
          realm1.beginTransaction();
          AreaModelRealm areaObject1 = findAreaModel(realm1, pin, areaNumber);
          // Resetting area state
          areaObject1.setQueryState(AreaModelRealm.States.NONE);
          realm1.commitTransaction();
          LocalBroadcastManager.getInstance(context)
                               .sendBroadcast(broadcastIntent);
        } catch (Exception e) {
          realm1.cancelTransaction();
          return;
        } finally {
          realm1.close();
        }
      }
    };

    new Timer().schedule(timerTask, delay);
  }

  /**
   * Resets the area query state after a short delay and then reloads all states
   */
  private void scheduleAreaResetAndRefreshLater(String pin, long areaNumber, long objectId) {
    // The refresh runs only after this reset commits, because lockAreas refuses while any area is
    // not NONE. A failed reset returns early and skips the refresh.
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        Realm realm1 = Realm.getDefaultInstance();
        try {
          realm1.beginTransaction();
          AreaModelRealm areaObject1 = findAreaModel(realm1, pin, areaNumber);
          // Resetting area state
          areaObject1.setQueryState(AreaModelRealm.States.NONE);
          realm1.commitTransaction();
          LocalBroadcastManager.getInstance(context)
                               .sendBroadcast(broadcastIntent);
        } catch (Exception e) {
          realm1.cancelTransaction();
          return;
        } finally {
          realm1.close();
        }
        refreshAllStates(pin, objectId);
      }
    };
    new Timer().schedule(timerTask, 1000);
  }

  /**
   * Stores the other of the two values (1 when 2 was requested, otherwise 2) with query state
   * ERROR. Returns false on a failed write so the caller skips its reset.
   */
  private boolean markAreaError(String pin, long areaNumber, int state) {
    Realm realm1 = Realm.getDefaultInstance();
    try {
      realm1.beginTransaction();
      AreaModelRealm areaObject1 = findAreaModel(realm1, pin, areaNumber);
      areaObject1.setQueryState(AreaModelRealm.States.ERROR);
      areaObject1.setState(state == 2 ? 1 : 2);
      realm1.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm1.cancelTransaction();
      return false;
    } finally {
      realm1.close();
    }
    return true;
  }

  /**
   * Linear search by number. It throws rather than returning null, so the callers' catch blocks
   * roll back.
   */
  private AreaModelRealm findAreaModel(Realm realm1, String pin, long areaNumber) {
    for (AreaModelRealm areaModel : getAreaModels2(realm1, pin)) {
      if (areaModel.getNumber() == areaNumber) {
        return areaModel;
      }
    }
    throw new RuntimeException("Wasn't find area");
  }

  /**
   * Sets every area of the pin to NONE and broadcasts, which releases lockAreas after each flow
   * ends. Errors are swallowed.
   */
  private void resetAreaQueries(String pin) {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.beginTransaction();
      List<AreaModelRealm> areaRealmList = getAreaModels2(realm, pin);
      for (AreaModelRealm areaModelRealm : areaRealmList) {
        areaModelRealm.setQueryState(AreaModelRealm.States.NONE);
      }
      realm.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm.cancelTransaction();
    } finally {
      realm.close();
    }
  }

  /**
   * Takes the first PinModelRealm with this pin and returns its panel's area list. A missing pin
   * makes findFirst return null and the chained call throw, and each caller's catch turns that
   * into a rollback.
   */
  private List<AreaModelRealm> getAreaModels2(Realm realm, String pin) {
    return ((PinModelRealm) realm.where(PinModelRealm.class)
                                 .equalTo("pin", pin)
                                 .findFirst()).getPanel()
                                              .getAreaModels();
  }

  /**
   * Заполняем состояние
   */
  public boolean fillStates(HasGetter<String, Integer> stateMap, String pin) {

    // Returns true when any area was flagged or the write failed; refreshAllStates uses this to
    // schedule the 3000 ms reset. A null or 0 value stores state 0 with ERROR, and any other value
    // is stored with NONE. For example, the map {"1": 2} with areas 1 and 2 stores 2 and NONE for
    // area 1, 0 and ERROR for area 2, and returns true.
    Realm realm = Realm.getDefaultInstance();
    boolean flagged = false;

    try {
      realm.beginTransaction();
      List<AreaModelRealm> areaModels = getAreaModels2(realm, pin);
      for (AreaModelRealm areaRealm : areaModels) {
        Integer state = stateMap.get(String.valueOf(areaRealm.getNumber()));
        if (state == null || state == 0) {
          areaRealm.setState(0);
          areaRealm.setQueryState(AreaModelRealm.States.ERROR);
          flagged = true;
        } else {
          areaRealm.setState(state);
          areaRealm.setQueryState(AreaModelRealm.States.NONE);
        }
      }
      realm.commitTransaction();
    } catch (Exception e) {
      realm.cancelTransaction();
      Timber.tag(TAG)
            .v("Error fillStates " + e.getMessage());
      // A failed write also counts as flagged, so the caller still schedules the reset that frees
      // the UPDATING marks lockAreas committed.
      flagged = true;
    } finally {
      realm.close();
    }
    return flagged;
  }

  /**
   * Nothing is sent until a subscriber arrives; the request runs on io and results arrive on the
   * main thread.
   */
  public Observable<PhoneNumber> getPhoneNumber2() {
    return Injectors.getInjector(context)
                    .getRestService()
                    .getPhoneNumber()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
  }

  /**
   * Writes back the states saved by markAreasQueued, keyed by area number as Long, and marks each
   * area ERROR. It then broadcasts and resets all areas to NONE 3000 ms later, unless the write
   * failed.
   */
  private void fillStatesOnError(String pin, HashMap<Long, Integer> states) {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.beginTransaction();
      List<AreaModelRealm> areaRealmList = getAreaModels2(realm, pin);
      for (AreaModelRealm areaModelRealm : areaRealmList) {
        areaModelRealm.setQueryState(AreaModelRealm.States.ERROR);
        areaModelRealm.setState(states.get(areaModelRealm.getNumber()));
      }
      realm.commitTransaction();
      LocalBroadcastManager.getInstance(context)
                           .sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      realm.cancelTransaction();
      return;
    } finally {
      realm.close();
    }

    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        resetAreaQueries(pin);
      }
    }, 3000);
  }

  public void sendAlarm(final String pin, final SimpleCallback callback) {
    IRestService restService = Injectors.getInjector(context)
                                        .getRestService();
    // Locale.US keeps the digits and separators of the dd/MM/yyyy HH:mm:ss timestamp fixed,
    // whatever the device locale.
    DateFormat df   = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    Calendar   cal  = Calendar.getInstance();
    String     time = df.format(cal.getTime());
    Call<AlarmResponse> call = restService.alarm(pin, time);

    executeRequestToServer(requestWrapper, call, new ISubscriberCallback<Response<AlarmResponse>>() {
      @Override
      public void onNext(Response<AlarmResponse> response) {
        // callback.onSuccess fires only when the body also reports success. Otherwise onError
        // calls callback.onError.
        if (response.isSuccessful()) {
          if (response.body()
                      .getSuccess()) {
            callback.onSuccess();
            Timber.tag(TAG)
                  .d("Alarm sent");
          } else {
            onError(new RuntimeException(response.body()
                                                 .getMessage()));
          }
        } else {
          onError(new RuntimeException("Incorrect server result"));
        }
      }

      @Override
      public void onError(Throwable e) {
        // Every failure path, including a body that reports failure, reaches here; the callback is
        // told before the red toast is shown.
        callback.onError();
        Timber.tag(TAG)
              .d("Error while alarm " + e.toString());
        new NotifyUtils(context).showRedToast(R.string.alarm_error_send);
      }
    });
  }

  /**
   * Same threading as getPhoneNumber2; the number is sent only once the caller subscribes.
   */
  public Observable<OperationResultState> sendPhoneNumber(String phoneNumber) {
    return Injectors.getInjector(context)
                    .getRestService()
                    .setPhoneNumber(phoneNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
  }

  /**
   * Lets callers of sendAlarm learn the outcome without handling Retrofit types.
   */
  public interface SimpleCallback {
    void onSuccess();

    void onError();
  }

  /**
   * Retry policy for retryWhen. Each error increments attempts; while the count stays below
   * maxRetries, a timer of delayMillis resubscribes the source, and otherwise the error is passed
   * on. For example, maxRetries 3 gives two delayed retries, and the third error ends the stream.
   */
  private class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counts errors across the whole subscription. Each polling window builds a fresh instance, so
     * the count starts at 0 per window.
     */
    private       int attempts;

    RetryWithDelay(int maxRetries, int delayMillis) {
      this.maxRetries = maxRetries;
      this.delayMillis = delayMillis;
      this.attempts = 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
      return errors
              .flatMap(new Func1<Throwable, Observable<?>>() {
                @Override
                public Observable<?> call(Throwable e) {
                  if (++attempts < maxRetries) {
                    // Wait before the next attempt
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                  }
                  return Observable.error(e);
                }
              });
    }
  }

}
