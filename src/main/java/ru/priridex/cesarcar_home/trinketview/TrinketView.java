/*
 * A custom absolute-layout view that shows a panel of image buttons described by a template and
 * keeps their look in step with the latest trinket state. A theme name, from layout XML or from
 * loadTheme, builds a TrinketTemplateCommandsParser. setupHandlers then wires click listeners on
 * TrinketButton children and links TrinketButtonShadow children to their owning buttons.
 * updateState and handleCommandUpdate turn each command's active state (1 in progress, 2 ok, 3
 * error, otherwise normal) or a broadcast status into template flags and redraw images, then
 * restartTimers schedules tasks that return buttons to enabled after 60 s or 300 s. Clicks flow
 * through onClick to handleTemplateAction, which shows an advertising message or a command dialog,
 * running a Dexter permission check first for location and phone commands.
 */
package ru.priridex.cesarcar_home.trinketview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.parser.TrinketButtonTemplate;
import ru.priridex.cesarcar_home.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.CallAction;
import ru.priridex.cesarcar_home.model.action.FindMeAction;
import ru.priridex.cesarcar_home.model.action.OpenCloseDoorsAction;
import ru.priridex.cesarcar_home.model.action.StartEngineAction;
import ru.priridex.cesarcar_home.model.action.StopServiceAction;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.TitleManager;
import ru.priridex.cesarcar_home.view.fragment.SetServiceScreenFragment;

/**
 * Most methods read state and commandsParser without null checks, so a theme must be loaded and
 * updateState called before buttons are refreshed or timers restarted. Child views are matched to
 * templates by parsing their tags as integers.
 */
public class TrinketView extends AbsoluteLayout implements View.OnClickListener {
  /**
   * Latest trinket state. It is null until updateState, or handleCommandUpdate with a non-null
   * state, stores one; onClick ignores taps while it is null.
   */
  public TrinketState state;
  /**
   * Holds the button templates, blink templates and image lookup for the loaded theme; loadTheme
   * and setCommandsParser replace it.
   */
  public TrinketTemplateCommandsParser commandsParser;
  public String themeName;
  /**
   * Host used for every dialog, fragment transaction and Dexter permission check started from a
   * click; setupActivity must run before buttons are tapped.
   */
  public FragmentActivity activity;

  /**
   * Single Timer shared by all reset tasks. restartTimers cancels it and creates a new one, so
   * tasks scheduled before a state update are dropped. Tasks run on the timer's own thread, which
   * is why each one posts its work with runOnUiThread.
   */
  public Timer refreshTimer = new Timer();
  
  /**
   * Reads the name attribute of the Theme styleable and recycles the TypedArray before loading.
   * When no name is set, nothing is loaded and the view stays empty until loadTheme is called.
   */
  public final void readAttributes(AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Theme);
    String name = a.getString(R.styleable.Theme_name);
    a.recycle();

    if (name != null) {
      loadTheme(name);
    }
  }
  
  /**
   * Clears all child views, then builds a new parser and loads the named template into it.
   * setCommandsParser then takes themeName back from the parser and rewires handlers over whatever
   * children exist at that point.
   */
  public void loadTheme(String theme) {
    removeAllViews();
    this.themeName = theme;
    commandsParser = new TrinketTemplateCommandsParser(getContext());
    commandsParser.loadTemplate(themeName);
    setCommandsParser(commandsParser);
  }

  /**
   * Accepts a parser built elsewhere. themeName is overwritten with the parser's template name,
   * and handlers are rewired so click listeners and shadow links match the new template's tags.
   */
  public void setCommandsParser(TrinketTemplateCommandsParser parser) {
    this.commandsParser = parser;
    this.themeName = parser.getTemplateName();
    setupHandlers();
  }

  /**
   * Every tagged child is first made visible at full image alpha (ImageView's int alpha, scale
   * 0–255). The child whose tag equals tg's tag gets a blink image picked by stateTag's status, in
   * this order of precedence: in progress, ok, error, plain default. So a template flagged both in
   * progress and ok uses "default_in_progress". The image name is looked up from tg's
   * available-commands string plus that suffix.
   */
  public final void updateShadowButtons(TrinketButtonTemplate tg, TrinketButtonTemplate stateTag) {
    for (int index = 0; index < getChildCount(); index++) {
      // Each child is cast to ImageView, so the layout may only contain ImageView subclasses such
      // as TrinketButton and TrinketButtonShadow.
      ImageView view = (ImageView) getChildAt(index);
      if (view.getTag() != null) {
        view.setAlpha(255);
        view.setVisibility(VISIBLE);
        if (Integer.parseInt(view.getTag().toString()) == tg.getTag()) {
          String suffix = "default";
          if (stateTag.isInProgress()) {
            suffix = "default_in_progress";
          } else if (stateTag.isOk()) {
            suffix = "default_ok";
          } else if (stateTag.isError()) {
            suffix = "default_error";
          }
          String imgName = commandsParser.getBlinkImage(tg.getAvailableCommands(), suffix);
          // "Empty" is the template's marker for no image. The view is made fully transparent
          // instead of being hidden, so it keeps its place in the layout.
          if ("Empty".equals(imgName)) {
            view.setAlpha(0);
          } else {
            view.setImageResource(Utils.getResourceId(getContext(), imgName));
          }
          // For service-dependent templates, the view is also hidden when the state has a
          // ServiceState command and any TrinketButton child is in reverse mode, whichever button
          // that is. Without a ServiceState command, the image already set above stays visible.
          if (tg.isDependingOnService()) {
            if (state.commandForName("ServiceState") == null) {
              continue;
            }
            for (int index2 = 0; index2 < getChildCount(); index2++) {
              ImageView btn2 = (ImageView) getChildAt(index2);
              if (TrinketButton.class.isInstance(btn2) && ((TrinketButton) btn2).isReverseMode()) {
                view.setAlpha(0);
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onClick(View v) {
    String message = "tag click  " + v.getTag().toString();
    if (state != null) {
      // The view tag must hold a decimal integer, or parseInt throws out of the click handler.
      int tag = Integer.parseInt(v.getTag().toString());
      for (TrinketButtonTemplate tb : commandsParser.getButtons()) {
        if (tb.getTag() == tag) {
          handleTemplateAction(tb, state);
        }
    	}
    }
  }

  /**
   * Schedules the return of an error button to enabled at 60 s after the command's update.
   * Example: updated 20000 ms ago, so it fires in 40000 ms. Nothing is scheduled if elapsed time
   * is negative or over 60000.
   */
  public final void scheduleTimeout60(final TrinketButtonTemplate tb, TrinketStateCommand command) {
    Long delay60Check = (new Date().getTime()) - command.getUpdated().getTime();
    if (delay60Check >= 0 && delay60Check <= 60000) {
      // Tasks are only scheduled while the shared timer exists; restartTimers always installs a
      // fresh one.
      if (refreshTimer != null) {
        refreshTimer.schedule(new TimerTask() {
          public void run() {
            // The toggle and the image update are both posted to the UI thread. getContext() must
            // be an Activity, or the cast throws inside the timer.
            ((Activity) getContext()).runOnUiThread(new Runnable() {
              public void run() {
                // The template is set back to enabled before the image is redrawn, so
                // updateButtonImage picks the enabled image for it.
                tb.toggleEnabled();
                updateButtonImage(TrinketView.this, tb);
              }});
          }
        }, 60000 - delay60Check);
      }
    }
  }

  /**
   * Runs for in-progress buttons. If 0 < elapsed ≤ 300000 ms, a task fires at the 300 s mark.
   * Example: updated 120000 ms ago, so it fires in 180000 ms, re-derives the flags from the
   * command, enables the button and redraws it. If elapsed is over 300000, the command is marked
   * error (3) and restamped to now. When elapsed is also at most 360000, the button is flagged
   * error and scheduleTimeout60 is called. Because the command was just restamped, elapsed there
   * is about 0 (which it accepts), so the error lasts about 60 s.
   */
  public final void scheduleTimeout300(final TrinketButtonTemplate tb, TrinketStateCommand command) {
    Long delay = (new Date().getTime()) - command.getUpdated().getTime();
    if (delay > 0 && delay <= 300000) {
      // detect view in progress items we need to refresh after delay
      refreshTimer.schedule(new TimerTask() {
        public void run() {
          ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
              applyCommandState(TrinketView.this, tb);
              tb.toggleEnabled();
              updateButtonImage(TrinketView.this, tb);
            }});
        }
      }, 300000 - delay);
    } else if (delay >= 300000) {
      // Active state and timestamp are written into the shared command object, so later passes
      // through setupButtonsStateFromTrinketCommands see an error younger than 300 s.
      command.setActiveState(3);
      command.setUpdated(new Date());
      if (delay <= 360000) {
        tb.toggleError();
        scheduleTimeout60(tb, command);
      }
    }
  }

  /**
   * Runs for buttons in the ok state. Only 0 < elapsed ≤ 60000 ms schedules a reset; an elapsed
   * time of exactly 0 is skipped here, unlike in scheduleTimeout60. Example: updated 45000 ms ago,
   * so the button returns to enabled in 15000 ms.
   */
  public final void scheduleTimeout60Refresh(final TrinketButtonTemplate tb, TrinketStateCommand command) {
    Long delay60 = (new Date().getTime()) - command.getUpdated().getTime();
    if (delay60 > 0 && delay60 <= 60000) {
      // reset items in the ok state after delay
      refreshTimer.schedule(new TimerTask() {
        public void run() {
          ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
              tb.toggleEnabled();
              updateButtonImage(TrinketView.this, tb);
            }});
        }
      }, 60000 - delay60);
    }
  }

  /**
   * Static forwarder that lets the timer runnables reach the private image-update method through
   * an explicit view reference.
   */
  public static void updateButtonImage(TrinketView view, TrinketButtonTemplate tb) {
    view.setImageForTemlateButton(tb);
  }

  /**
   * Static forwarder to the private method that derives button flags from the matching state
   * command.
   */
  public static void applyCommandState(TrinketView view, TrinketButtonTemplate tb) {
    view.setupButtonsStateFromTrinketCommands(tb);
  }

  /**
   * Rebuilds all pending reset tasks from the current state. For each template with images, flags
   * are recomputed from the command and then one reset is scheduled for each status flag that is
   * set: in progress after 300 s, ok after 60 s, error after 60 s.
   */
  public final void restartTimers() {
    // A cancelled java.util.Timer cannot accept new tasks, so a fresh Timer replaces it before
    // anything is scheduled.
    refreshTimer.cancel();
    refreshTimer = new Timer();
    for (final TrinketButtonTemplate tb : commandsParser.getButtons()) {
      if (tb.getImages() != null) {
        setupButtonsStateFromTrinketCommands(tb);

        TrinketStateCommand command = state.commandForName(tb.getImages().getName());

        if (tb.isInProgress()) {
          scheduleTimeout300(tb, command);
        }

        if (tb.isOk()) {
          scheduleTimeout60Refresh(tb, command);
        }

        if (tb.isError()) {
          scheduleTimeout60(tb, command);
        }
      }
    }
  }

  /**
   * Stores the host activity. Dialogs, permission checks and fragment transactions from clicks all
   * depend on this having been called.
   */
  public void setupActivity(FragmentActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Runs in two passes. The first clears every button's shadow list, so calling this again does
   * not add duplicate links. The second sets this view as click listener on each TrinketButton and
   * attaches each shadow to its button. Example: a shadow tagged 7 and a template with tag 3 and
   * blink tag 7 put that shadow into the list of the button tagged 3.
   */
  public void setupHandlers() {
    for (int index = 0; index < getChildCount(); index++) {
      View v = getChildAt(index);
      if (TrinketButton.class.isInstance(v)) {
        ((TrinketButton)v).getShadowViewList().clear();
      }
    }
    for (int index = 0; index < getChildCount(); index++) {
      View v = getChildAt(index);
      if (TrinketButton.class.isInstance(v)) {
        v.setOnClickListener(this);
      }
      // The try covers one child at a time. A failure (for example a missing or non-numeric tag)
      // stops linking for that shadow only, and the loop goes on with the next child.
      try {
        if (TrinketButtonShadow.class.isInstance(v)) {
          int tagId = Integer.parseInt(v.getTag().toString());
          for (TrinketButtonTemplate tb : commandsParser.getButtons()) {
            if (tb.getTagOfBlink() == tagId) {
              for (int i2 = 0; i2 < getChildCount(); i2++) {
                View view2 = getChildAt(i2);
                // Every child's tag is parsed before the type check, so one untagged child
                // anywhere ends the linking for the current shadow.
                int tag2 = Integer.parseInt(view2.getTag().toString());
                if (TrinketButton.class.isInstance(view2) && tag2 == tb.getTag()) {
                  ((TrinketButton) view2).getShadowViewList().add((TrinketButtonShadow) v);
                }
              }
            }
          }
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Location permission granted: opens the parking dialog for the current state.
   */
  public void onParkingPermissionGranted(String permission) {
    showParkingDialog(activity, state);
  }

  /**
   * No extra handling here; the snackbar listener combined with this one in handleTemplateAction
   * gives the denial feedback.
   */
  public void onParkingPermissionDenied(String permission, boolean shouldShow) {

  }

  /**
   * Explains the location request. Cancel stops the Dexter request and OK continues it. The
   * dismiss listener also cancels, so closing the dialog any other way does not leave the request
   * pending.
   */
  public void showParkingPermissionRationale(final PermissionToken token) {
    new AlertDialog.Builder(activity).setTitle(R.string.permission_rationale_title)
            .setMessage(R.string.permission_rationale_message)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
              }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.continuePermissionRequest();
      }
    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        token.cancelPermissionRequest();
      }
    }).show();
  }

  /**
   * Call permission granted for the emergency button: opens the alarm call dialog with the state
   * id and the template's map colour.
   */
  public void onEmergencyPermissionGranted(String permission, TrinketButtonTemplate tb) {
    showCallAlarmDialog(activity, state.getId(), tb.getColorOnMap());
  }

  /**
   * No extra handling here; the combined snackbar listener reports the denial.
   */
  public void onEmergencyPermissionDenied(String permission, boolean shouldShow) {

  }

  /**
   * Same rationale flow as for parking, with the call permission message.
   */
  public void showEmergencyPermissionRationale(final PermissionToken token) {
    new AlertDialog.Builder(activity).setTitle(R.string.permission_rationale_title)
            .setMessage(R.string.call_permission_rationale_message)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
              }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.continuePermissionRequest();
      }
    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        token.cancelPermissionRequest();
      }
    }).show();
  }

  /**
   * Call permission granted for the help button: opens the customer-service call dialog.
   */
  public void onHelpPermissionGranted(String permission) {
    callCustomerService(activity, state.getId());
  }

  /**
   * No extra handling here; the combined snackbar listener reports the denial.
   */
  public void onHelpPermissionDenied(String permission, boolean shouldShow) {

  }

  /**
   * Same rationale flow as for emergency, shown before the help call permission request continues.
   */
  public void showHelpPermissionRationale(final PermissionToken token) {
    new AlertDialog.Builder(activity).setTitle(R.string.permission_rationale_title)
            .setMessage(R.string.call_permission_rationale_message)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
              }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.continuePermissionRequest();
      }
    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        token.cancelPermissionRequest();
      }
    }).show();
  }

  /**
   * Has two paths. Templates with no images, marked as advertising, or with the image name "Empty"
   * only show a message picked by their available-commands string, falling back to a default
   * message. Otherwise the image name selects the command. Parking first checks fine location
   * permission, Help and Emergency first check phone call permission, and ServiceState chooses
   * between stopping the service and opening its setup screen.
   */
  public final void handleTemplateAction(final TrinketButtonTemplate tb, final TrinketState state) {
    if (tb.getImages() == null || tb.isAdvertising() || tb.getImages().getName().equals("Empty")) {
      String command = tb.getAvailableCommands();
      if (command.equals("ServiceState")) {
        showAdDialog(activity, R.string.ad_service_state);
      } else if (command.equals("Position")) {
        showAdDialog(activity, R.string.ad_position);
      } else if (command.equals("Parking")) {
        showAdDialog(activity, R.string.ad_parking);
      } else if (command.equals("HornLights")) {
        showAdDialog(activity, R.string.ad_find_me_on);
      } else if (command.equals("HornLightsOff")) {
        showAdDialog(activity, R.string.ad_find_me_off);
      } else if (command.equals("EngineStart")) {
        showAdDialog(activity, R.string.ad_start_engine);
      } else if (command.equals("EngineStop")) {
        showAdDialog(activity, R.string.ad_stop_engine);
      } else if (command.equals("DoorsOpenClose")) {
        showAdDialog(activity, R.string.ad_open_door);
      } else if (command.equals("DoorsOpenCloseoff")) {
        showAdDialog(activity, R.string.ad_close_door);
      } else {
        showDefaultAdDialog(activity);
      }
    } else {
      // While a command is in progress, any button except Position only shows the "command sent"
      // alert and returns, so a second press cannot send the command again.
      if (tb.isInProgress() && !(tb.getImages() != null && tb.getImages().getName().equals("Position"))) {
        Dialog dialog = DialogFactory.createMessageDialogFromResId(activity, R.string.cmd_sent_alert);
        if (!dialog.isShowing()) {
          dialog.show();
        }
        return;
      }
      // The image name is the command key for this path, while the advertising path keys on the
      // available-commands string.
      String commandName = tb.getImages().getName();
      if (commandName.equals("DoorsOpenCloseoff")) {
        closeDoors(activity, state.getId());
      } else if (commandName.equals("DoorsOpenClose")) {
        openDoors(activity, state.getId());
      } else if (commandName.equals("Parking")) {
        // Receives Dexter's outcome for this request; its callbacks route to the parking handlers
        // declared above.
        PermissionListener singleDialogListener = new PermissionListener() {
          @Override
          public void onPermissionDenied(PermissionDeniedResponse response) {
            onParkingPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
          }

          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            onParkingPermissionGranted(response.getPermissionName());
          }

          @Override
          public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            showParkingPermissionRationale(token);
          }
        };
        // Anchored to this view; Dexter shows a snackbar with a settings button when the
        // permission is denied. The composite listener forwards each callback to both listeners.
        SnackbarOnDeniedPermissionListener permissionListener = SnackbarOnDeniedPermissionListener.Builder.with(this,
                R.string.location_permission_denied_feedback)
                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                .build();
        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(singleDialogListener, permissionListener);
        // check() starts the request. The dialog opens only after the grant callback runs, never
        // directly from this click.
        Dexter.withActivity(activity).withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(compositePermissionListener).check();
      } else if (commandName.equals("EngineStart")) {
        showStartEngineTimerDialog(activity, state.getId());
      } else if (commandName.equals("EngineStop")) {
        showStopEngineTimerDialog(activity, state.getId());
      } else if (commandName.equals("HornLights")) {
        showFindMeOnDialog(activity, state.getId());
      } else if (commandName.equals("HornLightsOff")) {
        showFindMeOffDialog(activity, state.getId());
      } else if (commandName.equals("Help")) {
        PermissionListener singleDialogListener = new PermissionListener() {
          @Override
          public void onPermissionDenied(PermissionDeniedResponse response) {
            onHelpPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
          }

          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            onHelpPermissionGranted(response.getPermissionName());
          }

          @Override
          public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            showHelpPermissionRationale(token);
          }
        };
        SnackbarOnDeniedPermissionListener permissionListener = SnackbarOnDeniedPermissionListener.Builder.with(this,
                R.string.call_permission_denied_feedback)
                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                .build();
        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(singleDialogListener, permissionListener);
        // Help and Emergency both request CALL_PHONE but use separate listeners, so each grant
        // opens its own dialog.
        Dexter.withActivity(activity).withPermission(Manifest.permission.CALL_PHONE)
                .withListener(compositePermissionListener).check();
      } else if (commandName.equals("Emergency")) {
        PermissionListener singleDialogListener = new PermissionListener() {
          @Override
          public void onPermissionDenied(PermissionDeniedResponse response) {
            onEmergencyPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
          }

          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            // The final template is captured so the grant callback can pass its map colour on.
            onEmergencyPermissionGranted(response.getPermissionName(), tb);
          }

          @Override
          public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            showEmergencyPermissionRationale(token);
          }
        };
        SnackbarOnDeniedPermissionListener permissionListener = SnackbarOnDeniedPermissionListener.Builder.with(this,
                R.string.call_permission_denied_feedback)
                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                .build();
        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(singleDialogListener, permissionListener);
        Dexter.withActivity(activity).withPermission(Manifest.permission.CALL_PHONE)
                .withListener(compositePermissionListener).check();
      } else if (commandName.equals("ServiceState")) {
        // If the service state is on, the stop-service dialog is shown; otherwise the service
        // setup screen opens for this trinket id.
        if (state.isServiceStateEnabled()) {
          showStopServiceDialog(activity, state.getId(), tb.getColorOnMap());
        } else {
          openServiceScreen(activity, state.getId());
        }
      } else if (commandName.equals("Position")) {
		  }
    }
  }

  /**
   * Passes null attributes, so no theme name comes from layout XML and loadTheme or
   * setCommandsParser must be called.
   */
  public TrinketView(Context context) {
    this(context, null);
  }

  public TrinketView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    readAttributes(attrs);
  }

  /**
   * All constructors end here. The drawing cache is enabled before the theme is read from the
   * attributes.
   */
  public TrinketView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setDrawingCacheEnabled(true);
    readAttributes(attrs);
  }

  public TrinketState getState() {
    return state;
  }

  /**
   * With no command or no update time, the button is set to enabled. Otherwise flags change only
   * while 0 < elapsed < 300000 ms: active state 2 gives ok, 1 in progress, 3 error, and anything
   * else enabled. Outside that window the flags stay as they were. Example: updated 400000 ms ago,
   * so nothing changes here. Requires state to be set.
   */
  private void setupButtonsStateFromTrinketCommands(TrinketButtonTemplate tb) {
    if (tb.getImages() != null) {
      TrinketStateCommand command = state.commandForName(tb.getImages().getName());
      if (command == null || command.getUpdated() == null) {
        tb.toggleEnabled();
      } else {
        Long delay = (new Date().getTime()) - command.getUpdated().getTime();
        if (delay > 0 && delay < 300000) {
          if (command.getActiveState() == 2) {
            tb.toggleOk();
          } else if (command.getActiveState() == 1) {
            tb.toggleInProgress();
          } else if (command.getActiveState() == 3) {
            tb.toggleError();
          } else { //Normal state
            tb.toggleEnabled();
          }
        }
      }
    }
  }

  /**
   * Updates the first TrinketButton whose tag matches the template, then stops searching. Stale
   * states are expired first: in progress after 300000 ms, error or ok after 60000 ms. Expiry
   * writes active state 0 back into the shared command and enables the template. The image comes
   * from the parser by tag; when no image is found, the button keeps its current picture.
   */
  private void setImageForTemlateButton(TrinketButtonTemplate tb) { //Set states for ordinary buttons
    for (int index = 0; index < getChildCount(); index++) {
      if (TrinketButton.class.isInstance(getChildAt(index))) {
        TrinketButton tbb = (TrinketButton) getChildAt(index);
        if (tbb.getTag() != null && Integer.parseInt(tbb.getTag().toString()) == tb.getTag()) {
          // Callers only pass templates whose images are non-null, which this lookup relies on.
          TrinketStateCommand command = state.commandForName(tb.getImages().getName());
          if (command != null && command.getUpdated() != null && command.getActiveState() != 0) { //Not normal state
            Long delay = (new Date().getTime()) - command.getUpdated().getTime();
            if (command.getActiveState() == 1 && delay > 300000) {
              command.setActiveState(0);
              tb.toggleEnabled();
            } else if (command.getActiveState() == 3 && delay > 60000) { //Active state for error
              command.setActiveState(0);
              tb.toggleEnabled();
            } else if (command.getActiveState() == 2 && delay > 60000) { //Active state for OK
              command.setActiveState(0);
              tb.toggleEnabled();
            }
          }
          String img = commandsParser.findImageByTag(Integer.parseInt(tbb.getTag().toString()));
          if (img != null) {
            tbb.setImageResource(Utils.getResourceId(getContext(), img));
            // Reverse mode for the ServiceState button: when not in progress it follows the
            // service flag, and while in progress it is the opposite. Example: service enabled and
            // a command in progress gives reverse mode false.
            if (command != null && "ServiceState".equals(command.getCmdCode())) {
              if (!tb.isInProgress()) {
                if (state.isServiceStateEnabled()) {
                  tbb.setReverseMode(true);
                } else {
                  tbb.setReverseMode(false);
                }
              } else {
                if (state.isServiceStateEnabled()) {
                  tbb.setReverseMode(false);
                } else {
                  tbb.setReverseMode(true);
                }
              }
            }
          }
          break;
        }
	    }
    }
    // A light-emitting template redraws every blink button's shadow using its own status flags.
    if (tb.isEmmitLight()) {
      for (TrinketButtonTemplate temp: commandsParser.getBlinkButtons()) {
      	updateShadowButtons(temp, tb);
      }
    }
  }

  /**
   * Order matters: store the state, let the parser apply it, derive flags and redraw each imaged
   * button, then restartTimers. restartTimers recomputes the flags and schedules their resets
   * against the new state.
   */
  public void updateState(TrinketState state) {
    this.state = state;
    commandsParser.setState(state);
    commandsParser.applyState(state);
    for (TrinketButtonTemplate tb : commandsParser.getButtons()) {
      if (tb.getImages() != null) {
        setupButtonsStateFromTrinketCommands(tb);
        setImageForTemlateButton(tb);
      }
    }
    restartTimers();
  }
  
  /**
   * Reads the command code and status from the Intent extras. A null state argument keeps the
   * previous state. The status extra is compared against status names without a null check, so the
   * sender must always supply it for a matching command.
   */
  public void handleCommandUpdate(Intent i, TrinketState ts) {
  	if (ts != null) {
      this.state = ts;
    }
  	
		String status = i.getStringExtra("STATUS_FOR_COMMAND");
		String commandCode = i.getStringExtra("TRINKET_CMD_CODE");

    if (commandCode != null) {
      // The door dialogs send DoorsOpen and DoorsClose as command codes; these are renamed to the
      // template image names so the matching button is found.
      if (commandCode.equals("DoorsOpen")) {
        commandCode = "DoorsOpenClose";
      }

      if (commandCode.equals("DoorsClose")) {
        commandCode = "DoorsOpenCloseoff";
      }
    }
    for (TrinketButtonTemplate tb : commandsParser.getButtons()) {
      if (tb.getImages() != null && tb.getImages().getName().equals(commandCode)) {
      	// The base state is set from whether the command is currently enabled in the state, and
      	// then the broadcast status adds its flag on top.
      	if (state.isEnabled(commandCode)) {
      		tb.setEnabledState();
      	} else {
      		tb.setDefaultState();
      	}
        // Statuses are matched by the TitleStatus constant names; any other value, such as a
        // neutral status, returns the button to enabled.
        if (status.equals(TitleManager.TitleStatus.TitleStatusLoading.toString())) {
          tb.toggleInProgress();
        } else if (status.equals(TitleManager.TitleStatus.TitleStatusFailed.toString())) {
          tb.toggleError();
        } else if (status.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString())) {
          tb.toggleOk();
        } else {
          tb.toggleEnabled();
        }
        setImageForTemlateButton(tb);
      }
      // Runs for every light-emitting template, matched or not, so shadows also follow buttons
      // that this broadcast did not change.
      if (tb.isEmmitLight()) {
        for (TrinketButtonTemplate temp: commandsParser.getBlinkButtons()) {
          updateShadowButtons(temp, tb);
        }
      }
    }
    // Pending resets are rebuilt so that the new in-progress, ok or error flags get their
    // timeouts.
    restartTimers();
  }
  
	/**
	 * The title's "*t" placeholder is replaced with the service time left, computed from the
	 * current state. The same action serves as both the normal and the forced action.
	 */
	public final void showStopServiceDialog(Activity activity, long commandId, int color) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setOkButtonText(activity.getString(R.string.execute));
    timerDialog.setTitleText(activity.getString(R.string.stop_service).replace("*t", Utils.getServiceTimeLeft(activity, state)));
    StopServiceAction action = new StopServiceAction(activity, commandId);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTimerDialog(timerDialog, true);
    // Showing is posted to the UI thread. The isShowing check avoids a second show, and any
    // exception from show is caught, so a failure leaves no dialog but does not crash.
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "stopService dialog error: " + e.toString();
          }
       }
    });
  }
  
	/**
	 * Replaces the content frame with the service setup fragment and passes the trinket id as the
	 * "id" argument. Adding the transaction to the back stack lets Back return to this panel.
	 */
	public static void openServiceScreen(FragmentActivity activity, long id) {
    Fragment fragment = new SetServiceScreenFragment();
    Bundle args = new Bundle();
    args.putLong("id", id);
    fragment.setArguments(args);
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}
	
  /**
   * The factory may hand back an existing dialog for this text, so the isShowing check keeps it
   * from being shown twice.
   */
  public static void showAdDialog(Activity activity, int textId) {
    final Dialog progress = DialogFactory.getOrCreateMessageDialogFromResId(activity, textId);
    activity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          if (!progress.isShowing()) {
            progress.show();
          }
        } catch (Exception e) {
          String message = "showAdDialog error: " + e.toString();
        }
      }
    });
  }
  
	public static void showDefaultAdDialog(Activity activity) {
    showAdDialog(activity, R.string.ad);
  }
  
	/**
	 * Sets the current command code to EngineStart and builds a two-command timer dialog around a
	 * start-engine action bound to the trinket id.
	 */
	public static void showStartEngineTimerDialog(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.start_engine_timer_dialog));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("EngineStart");
    StartEngineAction action = new StartEngineAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "startEngine error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Matches the start dialog except for the button text and the current command code EngineStop.
	 */
	public static void showStopEngineTimerDialog(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.stop_engine_timer_dialog));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("EngineStop");
    StartEngineAction action = new StartEngineAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "startEngine error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Sets no action; instead the dialog carries the whole trinket state under the Parking command
	 * code.
	 */
	public static void showParkingDialog(FragmentActivity activity, TrinketState trinket) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.parked));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("Parking");
    timerDialog.setTrinket(trinket);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "openDoors error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Sets the current command code to DoorsOpen, which handleCommandUpdate later maps to the
	 * DoorsOpenClose button.
	 */
	public static void openDoors(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.open_doors));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("DoorsOpen");
    OpenCloseDoorsAction action = new OpenCloseDoorsAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "openDoors error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Sets the current command code to DoorsClose, which handleCommandUpdate later maps to the
	 * DoorsOpenCloseoff button.
	 */
	public static void closeDoors(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.close_doors));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("DoorsClose");
    OpenCloseDoorsAction action = new OpenCloseDoorsAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "closeDoors error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Sets the current command code to HornLights, with a find-me action bound to the trinket id.
	 */
	public static void showFindMeOnDialog(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.find_me_on_timer_dialog));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("HornLights");
    FindMeAction action = new FindMeAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "FindMe error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Same setup as the find-me-on dialog, with the HornLightsOff command code and its own button
	 * text.
	 */
	public static void showFindMeOffDialog(FragmentActivity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#00abff"));
    timerDialog.setStartButtonText(activity.getString(R.string.find_me_off_timer_dialog));
    timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    timerDialog.setCurrentCommand("HornLightsOff");
    FindMeAction action = new FindMeAction(activity, id);
    timerDialog.setAction(action);
    timerDialog.setForceAction(action);
    final Dialog dialog = DialogFactory.createTwoCommandTimerDialog(timerDialog, activity);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "FindMe error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Picks the number to dial for customer service. The office read and contact-center update
	 * happen while holding the Vehicle.class lock, so they do not interleave with other code that
	 * takes the same lock.
	 */
	public static void callCustomerService(Activity activity, long id) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#73d802"));
    timerDialog.setTitleText(activity.getString(R.string.call_cmd));
    LocalService ls = DataProvider.getInstance(activity).createLocalService(activity);
    PreferencesService ps = DataProvider.getInstance(activity).createPreferencesService(activity);
    synchronized (Vehicle.class) {
	  	List<OfficeItem> offices = ls.getOffices();
	  	// A contact center of -1 means none has been chosen; the first stored office is then saved
	  	// as the default.
	  	if (offices != null && offices.size() > 0 && ps.getContactCenter() == -1) {
	  		ps.setContactCenter(offices.get(0).getId());
	  	}
	  	OfficeItem ofItem = ls.getOffice(ps.getContactCenter());
      if (ofItem != null) {
        // An office's phone field may list several numbers separated by commas, and only the first
        // is dialled. Example: "A,B" dials "A". Without an office, the fixed number below is used.
        timerDialog.setAction(new CallAction(activity, ofItem.getPhone().split(",")[0]));
      } else {
        timerDialog.setAction(new CallAction(activity, "+75550000000"));
      }
    }
    // The OK button runs the force action, so it dials the same number.
    timerDialog.setForceAction(timerDialog.getAction());
    // Builds the call dialog with the options flags true and false.
    final Dialog dialog = DialogFactory.createTimerDialogWithOptions(timerDialog, true, false);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "callToCS error: " + e.toString();
          }
       }
    });
  }
	
	/**
	 * Always dials a fixed number and uses the same call action for both the normal and forced
	 * paths.
	 */
	public static void showCallAlarmDialog(Activity activity, long id, int color) {
    TimerDialog timerDialog = new TimerDialog();
    timerDialog.setActivity(activity);
    timerDialog.setColor(Color.parseColor("#cd0000"));
    timerDialog.setTitleText(activity.getString(R.string.call_alarm_cmd));
    timerDialog.setAction(new CallAction(activity, "+75550000000"));
    timerDialog.setForceAction(timerDialog.getAction());
    final Dialog dialog = DialogFactory.createTimerDialogWithOptions(timerDialog, true, false);
    activity.runOnUiThread(new Runnable() {
       public void run() {
          try {
            if (!dialog.isShowing()) {
              dialog.show();
            }
          } catch (Exception e) {
            String message = "callToHelp error: " + e.toString();
          }
       }
    });
  }
}
