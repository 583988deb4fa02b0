/*
 * Sends a door open or close command for one trinket and records it in history. The direction is
 * chosen by calling openDoors() or closeDoors() before use; actionStringForHistoryItem then
 * reloads the state and writes the requested direction into currentState's doorsOpened flag, and
 * proccesCommand picks the server command from that flag. sendStartIntent announces the command
 * and checks the network, proccesCommand sends it and reports an error or arms a status-check
 * timer, and updateHistoryItemForProgress rewrites the stored history entry.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.request.ExecuteCommandInfo;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;

/**
 * Класс открытие дверей
 */

public class TrinketCommandHistoryDoorsOpenClose extends TrinketcommandHistoryBase {
  /**
   * True after closeDoors(), false after openDoors() or by default, so the default direction is
   * opening.
   */
  private boolean openDoor;
    public TrinketCommandHistoryDoorsOpenClose(long trinketId) {
        this.trinketID = trinketId;
    }


    @Override
    public String commandName() {
        // True maps to DoorsClose; this name also keys the status-check timer.
        if (openDoor) return "DoorsClose";
        else return "DoorsOpen";
    }

    public void openDoors(){
        openDoor = false;
    }

    public void closeDoors(){
        openDoor = true;
    }


    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesCommand(Context context) {
        setupRemoteService(context);
        // Must load a state, because currentState is dereferenced in the branch below.
        getStateForID(context, trinketID);
        // Must run before the branch below: it reloads the state and sets doorsOpened from
        // openDoor, so after closeDoors() the flag reads true and doorsClose is sent, and after
        // openDoors() it reads false and doorsOpen is sent.
        String actionStringForStatusIntent = actionStringForStatusIntent(context);
        ExecuteCommandInfo executeCommandInfo;
        if (currentState.isDoorsOpened()) {
            executeCommandInfo = CommandFactory.doorsClose(trinketID);
        } else {
            executeCommandInfo = CommandFactory.doorsOpen(trinketID);
        }
        op_result = remoteService.executeCommand(context, executeCommandInfo);

        // Recorded in history whatever the result, before it is judged.
        setCommandToHistory();
        boolean setTimerForCheckStatus = true;
        // A null result is an error only when the network is down; otherwise the timer below is
        // still armed.
        if (op_result == null) {
            if (!Utils.isNetworkAvailable(context)) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionStringForStatusIntent).replace("*e", op_result.getDescription().toLowerCase()));
                setTimerForCheckStatus = false;
            }
        } else if (!op_result.isState()) {
            // Fallback text so the *e slot of the error template has something to fill.
            if (op_result.getDescription() == null) {
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionStringForStatusIntent).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            setTimerForCheckStatus = false;
        }
        if (setTimerForCheckStatus) {
            setupTimerForError(commandName(), context);
        }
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
    public String actionStringForStatusIntent(Context context) {
        // Delegates, so this also reloads the state and rewrites doorsOpened.
        return actionStringForHistoryItem(context);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        // Each call reloads the state, so the doorsOpened value written below goes into the
        // freshly loaded object; returns null when no state is loaded.
        getStateForID(context, trinketID);
        TrinketState state = currentState;
        if (state != null) {
            if (openDoor) {
                // openDoor true means closing, so the doors are marked opened and the close text
                // is returned; the other branch mirrors this for opening.
                state.setDoorsOpened(true);
                return context.getString(R.string.close_doors);
            } else {
                state.setDoorsOpened(false);
                return context.getString(R.string.open_doors);
            }
        } else return null;
    }


    @Override
    public boolean sendStartIntent(Context context) {
        // The state is loaded so the action text can be built; the in-progress intent is sent
        // before the network check.
        getStateForID(context, trinketID);
        String actionStringForStatusIntent = actionStringForStatusIntent(context);
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).replace("*c", actionStringForStatusIntent));
        boolean internetAvaliable = Utils.isNetworkAvailable(context);

        if (!internetAvaliable) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionStringForStatusIntent).replace("*e", op_result.getDescription().toLowerCase()));
        }
        return internetAvaliable;
    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        localService.deleteHistoryItem(historyItem.getId());
        ArrayList<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();
        // If actionStringForHistoryItem ran on this same state object, doorsOpened follows the
        // requested direction, so after closeDoors() the entry reads opened then closed; the final
        // state is always the opposite of the initial one.
        historyItem.setInitialState(currentState.isDoorsOpened());
        historyItem.setFinalState(!currentState.isDoorsOpened());


        addItem(historyItem, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));

        if (state != null) {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            // The geocoded address is stored on the item and also shown as the position field,
            // with coordinates used when it is null or empty.
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());

            String addressFromSensor = state.getAddressFromGeocoding();

            if (addressFromSensor != null && addressFromSensor.length() > 0) {
                addItem(historyItem, fields, context.getString(R.string.position), addressFromSensor);
            } else addItem(historyItem, fields, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
        }

        historyItem.setFields(fields);
        localService.saveHistoryItem(historyItem);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem historyItem, TrinketState state, Context context) {

    }
}
