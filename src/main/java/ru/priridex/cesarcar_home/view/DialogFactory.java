/*
 * Builds and configures the app's Android dialogs: info, choice, message, pin-rename and countdown
 * timer dialogs, each from a layout whose buttons get click listeners. Every builder stores its
 * new dialog in one shared static slot and returns it; the caller then shows it. Button and
 * dismiss listeners clear the slot only while it still holds their own dialog, so a newer dialog
 * built meanwhile keeps its place. The get-or-create and timer builders return whatever dialog the
 * slot already holds, so a second request made while one is open gets that same dialog back. Timer
 * dialogs start a background thread on show that counts down once per second on the UI thread and
 * then dismisses the dialog if it is still showing.
 */
package ru.priridex.cesarcar_home.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.DialogInfo;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.view.fragment.ParkingFragment;

public class DialogFactory {
    /**
     * Shared slot for the most recently built dialog. Each builder overwrites it; the
     * get-or-create and timer builders read it first and return it unchanged when it is non-null,
     * so the slot must be emptied for them to build anything new.
     */
    public static Dialog currentDialog;
    public static String logTag = "DialogFactory";
    /**
     * Start value of the countdown in createTimerDialogWithOptions. It is read when each countdown
     * thread starts, so changing it affects only dialogs shown afterwards.
     */
    public static int countdownSecondsShort = 3;
    /**
     * Start value of the countdown in createTwoCommandTimerDialog, read at the start of each
     * countdown thread.
     */
    public static int countdownSeconds = 5;

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Returns its argument so a call can be used inline; passing null empties the slot.
     */
    public static Dialog setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
        return dialog;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static int getCountdownSecondsShort() {
        return countdownSecondsShort;
    }

    public static int getCountdownSeconds() {
        return countdownSeconds;
    }

    /**
     * A dimAmount of 0.6 darkens the content behind the dialog to 60 percent. The value only takes
     * effect together with FLAG_DIM_BEHIND, which is why both are set.
     */
    public static void applyDimBehind(Dialog dialog) {
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Builds a cancelable title-less dialog with a message, a description, an optional OK button
     * that runs the info's action, and a cancel button. The dialog is stored in the shared slot
     * and returned unshown.
     */
    public static Dialog createInfoDialog(final DialogInfo info, final Activity activity) {
        //  Create custom dialog object
        currentDialog = new Dialog(activity);
        applyDimBehind(currentDialog);
        currentDialog.setCancelable(true);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.simple_dialof_with_yellow_button);
        // Set dialog title and description
        ((TextView) currentDialog.findViewById(R.id.scd_message)).setText(info.getTitle());
        ((TextView) currentDialog.findViewById(R.id.scd_description)).setText(info.getDescription());
        currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(new View.OnClickListener() {
            // This field initializer runs when the listener object is created, after the slot was
            // set above, so it captures this very dialog rather than whatever the slot holds at
            // click time.
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                // The action runs before the dismiss, so if invoke throws, the dialog stays open
                // and the slot is not cleared.
                info.getAction().invoke();
                dialog.dismiss();
                // Clears the slot only if no newer dialog has replaced this one since it was
                // built.
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        // Any dismissal clears the slot if it still holds this dialog, including back press and
        // outside touch, since the dialog is cancelable.
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        // A null or empty label hides the OK button entirely, leaving only the cancel button; for
        // example, an empty label "" gives GONE.
        if (info.getOkButton() != null && info.getOkButton().length() != 0) {
            ((Button) currentDialog.findViewById(R.id.scd_btnok)).setText(info.getOkButton());
        } else {
            currentDialog.findViewById(R.id.scd_btnok).setVisibility(View.GONE);
        }
        currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }

    /**
     * Builds a rename dialog for one stored pin entry. The stored name is shown as the hint, and
     * saving writes a non-empty new name to preferences and copies it into the toolbar title and
     * the given TextView. Unlike most builders here it does not dim the background.
     */
    public static Dialog createEditPinNameDialog(final TextView nameTv, final Activity activity, final long pinId) {
        currentDialog = new Dialog(activity);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.dialog_edit_pin_name);

        final TextView tvPinName = currentDialog.findViewById(R.id.etPinEditNewCarName);

        PreferencesService prefs = DataProvider.getInstance(activity).createPreferencesService(activity);

        // The current name is set as a hint rather than as text, so the field starts empty and an
        // untouched save changes nothing.
        String trinketName = prefs.getTrinketName(pinId);
        tvPinName.setHint(trinketName);

        currentDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                // The dialog is closed first; the save below still reads tvPinName, which keeps
                // its text after dismissal.
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
                PreferencesService service = DataProvider.getInstance(activity).createPreferencesService(activity);
                String newTrinketName = tvPinName.getText().toString();
                // Empty input is ignored, so saving with a blank field keeps the old name.
                if (!newTrinketName.isEmpty()) {
                    service.setTrinketName(pinId, newTrinketName);

                    // The activity's layout must contain a toolbar with a toolbar_title view;
                    // findViewById returns null otherwise and the following call would throw.
                    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                    TextView  tvTitle = toolbar.findViewById(R.id.toolbar_title);
                    tvTitle.setText(newTrinketName);
                    nameTv.setText(newTrinketName);
                }
            }
        });

        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }

    /**
     * Like createInfoDialog but fed from a TimerDialog: title only, an optional OK button that
     * runs the timer's action, and a cancel button. It has no countdown and always builds a new
     * dialog.
     */
    static public Dialog createTimerInfoDialog(final TimerDialog timerDialog, final Activity activity) {
        currentDialog = new Dialog(activity);
        applyDimBehind(currentDialog);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.simple_dialof_with_yellow_button);
        // Set dialog title
        ((TextView) currentDialog.findViewById(R.id.scd_message)).setText(timerDialog.getTitleText());
        currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                // Here the dialog is dismissed and the slot cleared before the action runs, so the
                // action may build and store a new dialog without it being wiped afterwards.
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
                timerDialog.getAction().execute();
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        if (timerDialog.getOkButtonText() != null && timerDialog.getOkButtonText().length() != 0) {
            ((Button) currentDialog.findViewById(R.id.scd_btnok)).setText(timerDialog.getOkButtonText());
        } else {
            currentDialog.findViewById(R.id.scd_btnok).setVisibility(View.GONE);
        }
        currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }

    /**
     * Resolves the string resource with the given context and delegates to createChoiceDialog.
     */
    static public Dialog createChoiceDialogFromResId(Context context, int stringResId) {
        return createChoiceDialog(context, context.getString(stringResId));
    }
    /**
     * Builds a dimmed, cancelable dialog showing one message. Only the cancel button gets a
     * listener here, so the caller attaches behaviour to any other button after this returns.
     */
    static public Dialog createChoiceDialog(Context context, String dialogMessage) {
        currentDialog = new Dialog(context);
        applyDimBehind(currentDialog);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.simple_choise_dialog);
        // Set dialog message
        ((TextView) currentDialog.findViewById(R.id.scd_message)).setText(dialogMessage);
        currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }

    /**
     * Resolves the string resource and delegates to createMessageDialog.
     */
    static public Dialog createMessageDialogFromResId(final Context context, int stringResId) {
        return createMessageDialog(context, context.getString(stringResId));
    }

    /**
     * Builds an undimmed message dialog with a single OK button that only closes it. It always
     * replaces the slot, unlike getOrCreateMessageDialog.
     */
    static public Dialog createMessageDialog(final Context context, String dialogMessage) {
        currentDialog = new Dialog(context);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.simple_dialog);
        // Set dialog message
        ((TextView) currentDialog.findViewById(R.id.sd_message)).setText(dialogMessage);
        currentDialog.findViewById(R.id.sd_btnok).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }

    /**
     * Resolves the string resource and delegates to getOrCreateMessageDialog.
     */
    static public Dialog getOrCreateMessageDialogFromResId(final Context context, int stringResId) {
        return getOrCreateMessageDialog(context, context.getString(stringResId));
    }

    public static Dialog getOrCreateMessageDialog(final Context context, String dialogMessage) {
        // Any dialog in the slot wins, whatever its kind: if an info dialog is still stored, it is
        // returned and dialogMessage is ignored.
        if (currentDialog != null) {
            return currentDialog;
        }
        currentDialog = new Dialog(context);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.simple_dialog);
        ((TextView) currentDialog.findViewById(R.id.sd_message)).setText(dialogMessage);
        currentDialog.findViewById(R.id.sd_btnok).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        return currentDialog;
    }


    /**
     * Shorthand for the non-call variant of createTimerDialogWithOptions.
     */
    static public Dialog
    createTimerDialog(final TimerDialog timerDialog, final boolean shortText) {
        return createTimerDialogWithOptions(timerDialog, false, shortText);
    }

    /**
     * Builds a countdown dialog from a TimerDialog that closes itself after countdownSecondsShort
     * ticks. The OK button runs the force action, cancel only closes, and in call mode a third
     * button runs the regular action. Returns the stored dialog instead when the slot is already
     * occupied.
     */
    static public Dialog
    createTimerDialogWithOptions(final TimerDialog timerDialog, final boolean callMode, final boolean shortText) {
        if (currentDialog != null) {
            return currentDialog;
        }
        currentDialog = new Dialog(timerDialog.getActivity());
        applyDimBehind(currentDialog);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Call mode swaps in a layout with an extra default button; both layouts must provide the
        // message, OK, cancel, time, seconds and image views used below.
        if (callMode) {
            currentDialog.setContentView(R.layout.call_timer_dialog);
            currentDialog.findViewById(R.id.scd_btndefault).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener reads the slot at click time instead of a captured reference,
                    // then empties the slot unconditionally before running the action.
                    getCurrentDialog().dismiss();
                    setCurrentDialog(null);
                    timerDialog.getAction().execute();
                }
            });
        } else {
            currentDialog.setContentView(R.layout.timer_dialog);
        }
        ((TextView) currentDialog.findViewById(R.id.scd_message)).setText(timerDialog.getTitleText());
        currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
                // The force action runs after the slot is cleared, so it may open a new dialog.
                timerDialog.getForceAction().execute();
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        if (timerDialog.getOkButtonText() != null && timerDialog.getOkButtonText().length() != 0) {
            ((Button) currentDialog.findViewById(R.id.scd_btnok)).setText(timerDialog.getOkButtonText());
        } else {
            currentDialog.findViewById(R.id.scd_btnok).setVisibility(View.GONE);
        }
        currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });

        ((TextView) currentDialog.findViewById(R.id.scd_time)).setTextColor(timerDialog.getColor());
        ((TextView) currentDialog.findViewById(R.id.seconds)).setTextColor(timerDialog.getColor());

        ((ImageView) currentDialog.findViewById(R.id.img)).setImageResource(timerDialog.getImgRes());

        // Count down once the dialog is shown, then close it
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reads the slot when the dialog is shown; the dialog being shown is normally
                // still the stored one, since the caller shows it right after building.
                final Dialog shownDialog = DialogFactory.getCurrentDialog();
                Thread t = new Thread (new Runnable() {
                    public void run() {
                        // With the default of 3 the loop runs for c = 3, 2, 1, one tick per
                        // second, so the dialog closes about three seconds after it appears.
                        for(int i = getCountdownSecondsShort(); i > 0; i--) {
                            final int c = i;
                            // Views may only be changed on the UI thread, so each tick posts its
                            // text update there while this thread keeps the timing.
                            timerDialog.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (shownDialog != null) {
                                        TextView tv = (TextView) shownDialog.findViewById(R.id.scd_time);
                                        if (tv != null) {
                                            tv.setText(c + "");
                                        }
                                        tv = (TextView) shownDialog.findViewById(R.id.seconds);
                                        if (tv != null) {
                                            // Chooses the unit label: c = 3 or 2 gives the seconds
                                            // string, and c = 1 gives in1second_2 when shortText
                                            // is set or in1second otherwise.
                                            if (c > 1) {
                                                tv.setText(shownDialog.getContext().getString(R.string.seconds));
                                            } else if (c == 1) {
                                                if (shortText) {
                                                    tv.setText(shownDialog.getContext().getString(R.string.in1second_2));
                                                } else {
                                                    tv.setText(shownDialog.getContext().getString(R.string.in1second));
                                                }
                                            } else {
                                                tv.setText(shownDialog.getContext().getString(R.string.in0second));
                                            }
                                        }
                                    }
                                }
                            });
                            // Waits about one second on this Runnable's own monitor; an interrupt
                            // only cuts the wait short, and the loop carries on with the next
                            // tick.
                            try {
                                synchronized (this) {
                                    wait(1000);
                                }
                            } catch (InterruptedException e) {
                            }
                        } // for
                        // A dialog the user already closed is left alone; only one still showing
                        // is dismissed when the count ends.
                        if (shownDialog != null) {
                            if (shownDialog.isShowing()) {
                                shownDialog.dismiss();
                                timerDialog.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The slot is cleared on the UI thread, and only if no
                                        // newer dialog was stored during the countdown.
                                        if (shownDialog == getCurrentDialog()) {
                                            setCurrentDialog(null);
                                        }
                                    }
                                });
                            }
                        }
                    } // run
                });
                t.start();
            }
        });
        return currentDialog;
    }

    /**
     * Builds a countdown dialog with start and stop buttons that closes itself after
     * countdownSeconds ticks. Start dismisses and either runs the force action with a
     * command-specific extra or, without a force action, opens the parking screen for the Parking
     * command. Returns the stored dialog instead when the slot is occupied.
     */
    public static Dialog createTwoCommandTimerDialog(final TimerDialog timerDialog, final Activity activity) {
        if (currentDialog != null) {
            return currentDialog;
        }
        currentDialog = new Dialog(timerDialog.getActivity());
        applyDimBehind(currentDialog);
        currentDialog.setCancelable(true);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.timer_dialog_two_commands);
        // Set dialog title
        ((TextView) currentDialog.findViewById(R.id.scd_message)).setText(timerDialog.getTitleText());

        currentDialog.findViewById(R.id.scd_btn_start).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
                // The force action decides the path: when present it is executed, and when null
                // only the Parking command leads anywhere; any other command just closes the
                // dialog.
                Executable forceAction = timerDialog.getForceAction();
                if (forceAction != null) {
                    String currentCommand = timerDialog.getCurrentCommand();
                    HashMap<String, String> additionalExtra = new HashMap<>();
                    if (currentCommand != null) {
                        // Maps the command name to one extra entry; for example, "EngineStop"
                        // yields EngineType = EngineStop. An unknown or null command leaves the
                        // map empty, and the empty map is still passed on.
                        switch (currentCommand) {
                            case "HornLights": {
                                additionalExtra.put("HornLightsType", "HornLights");
                                break;
                            }
                            case "DoorsClose": {
                                additionalExtra.put("DoorsType", "DoorsClose");
                                break;
                            }
                            case "EngineStart": {
                                additionalExtra.put("EngineType", "EngineStart");
                                break;
                            } case "EngineStop": {
                                additionalExtra.put("EngineType", "EngineStop");
                                break;
                            }
                            case "DoorsOpen": {
                                additionalExtra.put("DoorsType", "DoorsOpen");
                                break;
                            }
                            case "HornLightsOff": {
                                additionalExtra.put("HornLightsType", "HornLightsOff");
                                break;
                            }
                        }
                    }
                    forceAction.additionalExtra(additionalExtra);
                    forceAction.execute();
                } else {
                    // Opens ParkingFragment with the trinket under the key State, replacing
                    // content_frame and adding a back-stack entry so the back button returns here.
                    // The activity must be an AppCompatActivity for this cast to succeed.
                    if ("Parking".equals(timerDialog.getCurrentCommand())) {
                        Fragment fragment = new ParkingFragment();
                        Bundle extra = new Bundle();
                        extra.putParcelable("State", timerDialog.getTrinket());
                        fragment.setArguments(extra);
                        ((AppCompatActivity) timerDialog.getActivity()).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment)
                                .addToBackStack(null).commit();
                    }
                }
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });
        ((Button) currentDialog.findViewById(R.id.scd_btn_start)).setText(timerDialog.getStartButtonText());

        // Stop only closes the dialog; nothing is executed.
        currentDialog.findViewById(R.id.scd_btn_stop).setOnClickListener(new View.OnClickListener() {
            Dialog dialog = DialogFactory.getCurrentDialog();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialog == getCurrentDialog()) {
                    setCurrentDialog(null);
                }
            }
        });

        ((TextView) currentDialog.findViewById(R.id.scd_time)).setTextColor(timerDialog.getColor());
        ((TextView) currentDialog.findViewById(R.id.seconds)).setTextColor(timerDialog.getColor());

        // Count down once the dialog is shown, then close it
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final Dialog shownDialog = DialogFactory.getCurrentDialog();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // With the default of 5 the loop runs for c = 5, 4, 3, 2, 1, about one
                        // second each.
                        for(int i = getCountdownSeconds(); i > 0; i--) {
                            final int c = i;
                            timerDialog.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (shownDialog != null) {
                                        TextView tv = shownDialog.findViewById(R.id.scd_time);
                                        if (tv != null) {
                                            tv.setText(c + "");
                                        }
                                        tv = shownDialog.findViewById(R.id.seconds);
                                        if (tv != null) {
                                            // Picks the unit label: c of 2, 3 or 4 shows the
                                            // seconds string, 1 shows in1second_2, and any other
                                            // value, which with the default start of 5 includes
                                            // the first tick, falls to the in0second string.
                                            if (c > 1 && c < 5) {
                                                tv.setText(shownDialog.getContext().getString(R.string.seconds));
                                            } else if (c == 1) {
                                                tv.setText(shownDialog.getContext().getString(R.string.in1second_2));
                                            } else {
                                                    tv.setText(shownDialog.getContext().getString(R.string.in0second));
                                            }
                                        }
                                    }
                                }
                            });
                            try {
                                synchronized (this) {
                                    wait(1000);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                        // As in the short countdown, only a dialog still showing at the end is
                        // dismissed, and the slot is cleared only if it still holds that dialog.
                        if (shownDialog != null) {
                            if (shownDialog.isShowing()) {
                                shownDialog.dismiss();
                                if (shownDialog == getCurrentDialog()) {
                                    setCurrentDialog(null);
                                }
                                timerDialog.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    } // run
                });
                t.start();
            }
        });
        return currentDialog;
    }

    /**
     * Empties the shared slot, so the next get-or-create or timer call builds a fresh dialog.
     */
    public static void clearCurrentDialogReference(Dialog dialog) {
        currentDialog = null;
    }
}
