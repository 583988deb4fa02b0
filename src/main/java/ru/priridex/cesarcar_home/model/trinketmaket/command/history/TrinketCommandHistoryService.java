/*
 * Turns a trinket's service mode on or off, choosing the direction from the cached state. If
 * service is on it sends service-off; otherwise it sends service-on with dateUntil. dateUntil is
 * parsed as "MM/dd/yyyy HH:mm" in UTC before it is stored, while dateUnString is only shown as
 * text in the history entry. getStateForID loads currentState once and then reuses it, so the
 * action label, the command choice and the history fields all come from the same snapshot.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.request.ExecuteCommandInfo;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandHistoryService extends TrinketcommandHistoryBase {

    /**
     * It is sent to the server as is and parsed as a UTC date before being written to the state or
     * the history item.
     */
    private String dateUntil = "";
    /**
     * It is shown as written in the "set service until" history text and is never parsed.
     */
    private String dateUnString = "";

    public TrinketCommandHistoryService(long _trinketID, String _dateUntil, String _dateUnString) {
        trinketID = _trinketID;
        dateUntil = _dateUntil;
        dateUnString = _dateUnString;
    }

    @Override
    public String commandName() {
        // Used as the command key in the state, in history items and in the alarm request code.
        return "ServiceState";
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {
        setupRemoteService(context);

        // It must run before the next lines, which read currentState to choose the label and the
        // command.
        getStateForID(context, trinketID);
        String actionText = actionStringForStatusIntent(context);

        // The direction is worked out before the command runs, so the save below knows that this
        // was a switch-on.
        boolean switchingOn = !currentState.isServiceStateEnabled();
        ExecuteCommandInfo cmdInfo = (currentState.isServiceStateEnabled())?
                CommandFactory.serviceOff(trinketID):CommandFactory.serviceOn(trinketID, dateUntil);
        // The raw until string goes to CommandFactory only for service-on, and service-off ignores
        // it.
        op_result = remoteService.executeCommand(context, cmdInfo);

        // сохранить изменения
        if (dateUntil != null && switchingOn && op_result != null && op_result.isState()) {
            // The until date is written to the state and history item only when service was
            // switched on and the command succeeded.
            SimpleDateFormat dbformat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            // UTC parsing makes "03/01/2024 10:00" the same instant on every device, whatever its
            // time zone.
            dbformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                currentState.setServiceStateUntil(dbformat.parse(dateUntil));
                historyItem.setServiceStateUntil(dbformat.parse(dateUntil));
            } catch (ParseException e) {
                // A bad date is only logged. Both objects are still saved below, without the new
                // until date.
                e.printStackTrace();
            }

            localService.saveTrinketState(currentState);
            localService.saveHistoryItem(historyItem);
        }

        // The command id is recorded after the until-date save, so both are on the history item.
        setCommandToHistory();

        boolean needTimer = true;

        // A null result counts as an error only when the network is down. Otherwise the outcome is
        // unknown, and the timer below is armed.
        if (!(op_result != null)) {
            Boolean isInternetAvailable = Utils.isNetworkAvailable(context);
            if (!isInternetAvailable.booleanValue()) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));

                // проинформировать об ошибке
                String error = context.getString(R.string.cmd_error)
                        .replace("*c", actionText)
                        .replace("*e", op_result.getDescription().toLowerCase());
                sendIntentError(context, error);
                needTimer = false;
            }
        } else if (!op_result.isState()) {
            // если что-то пошло не так

            // проинформировать об ошибке
            if (op_result.getDescription() == null) {
                // Gives a readable reason when the server returns none, so the text below never
                // lowercases null.
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }

            // проинформировать об ошибке
            String error = context.getString(R.string.cmd_error)
                    .replace("*c", actionText)
                    .replace("*e", op_result.getDescription(context, true).toLowerCase());
            sendIntentError(context, error);
            needTimer = false;
        }

        // The alarm is armed only when no error was reported above.
        if (needTimer) setupTimerForError(commandName(), context);

    }

    @Override
    public boolean sendStartIntent(Context context) {
        // The state is loaded before the label is built, because the label depends on whether
        // service is currently on.
        getStateForID(context, trinketID);
        String actionText = actionStringForStatusIntent(context);
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).replace("*c", actionText));

        Boolean isInternetAvailable = Utils.isNetworkAvailable(context);

        if (!isInternetAvailable.booleanValue()) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));

            // проинформировать об ошибке
            String error = context.getString(R.string.cmd_error)
                    .replace("*c", actionText)
                    .replace("*e", op_result.getDescription().toLowerCase());
            sendIntentError(context, error);
        }

        // False means the error was already broadcast and the command should not be sent.
        return isInternetAvailable.booleanValue();
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public String actionStringForStatusIntent(Context context) {
        // Status text and history use the same label, so both show the same direction.
        return actionStringForHistoryItem(context);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        getStateForID(context, trinketID);
        if (currentState != null) {
            // If service is on the label is the service-off action, otherwise service_state. With
            // no cached state it returns null.
            return (currentState.isServiceStateEnabled()) ? context.getString(R.string.service_off) : context.getString(R.string.service_state);
        } else {
            return null;
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void sendIntentSetInProgress(Context context, String statusText) {
        // This creates and saves the history row and fills its progress fields before the until
        // date is added.
        createHistoryItem(context);

        copyStateToHistoryItem();

        // сохранить изменения
        if (dateUntil != null) {
            SimpleDateFormat dbformat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            dbformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                historyItem.setServiceStateUntil(dbformat.parse(dateUntil));
                // It saves only if the date parsed, so a bad string leaves the item without an
                // until date.
                localService.saveHistoryItem(historyItem);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The remaining steps copy the base broadcast: the command gets active state 1 and the
        // history row id, so isCommandInProgress reports it as running.
        String name = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(name + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        intent.putExtra("HISTORY_ID", historyItem.getId());
        intent.putExtra("HISTORY_ITEM", historyItem);
        intent.putExtra("TRINKET_ID", trinketID);

        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(1);
            cmd.setUpdated(new Date());
            if (historyItem != null) {
                cmd.setLastHistoryID(historyItem.getId());
            }
            localService.saveTrinketStateCommand(cmd);
            localService.saveTrinketState(currentState);
        }

        intent.putExtra("TRINKET_ITEM", currentState);
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        // The loading status makes the UI show the command as pending until a result or failure
        // arrives.
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public void updateHistoryItemForProgress(HistoryItem hrItem, TrinketState stateAfter, Context context) {

        // setup
        setupLocalService(context);
        localService.deleteHistoryItem(hrItem.getId());          // очистить fields

        // add fields
        List<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();

        // If service is on, the initial state is true and the final state false, and the reverse
        // when service is off.
        hrItem.setInitialState(currentState.isServiceStateEnabled());
        hrItem.setFinalState(!currentState.isServiceStateEnabled());

        if (currentState.isServiceStateEnabled()) {
            // When switching off, the text gives how long and since when service has been on,
            // based on the state passed in. That state must have a service start date.
            addItem(hrItem, fields, "", context.getString(R.string.was_in_service) + " " + getServiceFromDateString(context, stateAfter));
        } else {
            // When switching on, the display string from the constructor is used unchanged.
            addItem(hrItem, fields, "", context.getString(R.string.set_service_until) + " " + dateUnString);
        }

        hrItem.setFields(fields);

        // save item
        localService.saveHistoryItem(hrItem);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem hrItem, TrinketState stateAfter, Context context) {

    }

    /**
     * Builds the elapsed time since service start, then " from " and the start time as "HH:mm
     * dd.MM.yyyy". The parameter is the state passed in, not the field of the same name.
     */
    private static String getServiceFromDateString(Context context, TrinketState currentState) {
        String ret = "";

        ret += Utils.formatTimeUntil(currentState.getServiceStateFrom(), true, context);
        ret += " " + context.getString(R.string.from) + " " +
                Utils.formatDate("HH:mm dd.MM.yyyy", currentState.getServiceStateFrom().getTime());
        return ret;
    }

}
