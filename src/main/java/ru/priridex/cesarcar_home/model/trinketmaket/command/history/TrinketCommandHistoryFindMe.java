/*
 * Sends a horn-and-lights command, switching it on or off, for one trinket and records it.
 * findMeOn() or findMeOff() sets the flag that picks the command name, the action text and the
 * request from CommandFactory.hornLights. sendStartIntent loads the state, announces the command
 * and checks the network, proccesCommand sends it and reports an error or arms a status-check
 * timer, and updateHistoryItemForProgress rewrites the stored history entry with time, position
 * and the flag.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;

public class TrinketCommandHistoryFindMe extends TrinketcommandHistoryBase {
    /**
     * Off by default, so without a call to findMeOn() the off command is used.
     */
    private boolean findMeOn;

    public TrinketCommandHistoryFindMe(long trinketId) {
        this.trinketID = trinketId;
    }

    @Override
    public String commandName() {
        // The name also keys the status-check timer.
        if (findMeOn) return "HornLights";
        else return "HornLightsOff";
    }

    public void findMeOn() {
        this.findMeOn = true;
    }

    public void findMeOff() {
        this.findMeOn = false;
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
        // Loaded before the action text, since actionStringForHistoryItem returns null without a
        // current state, so a state must be available for the messages to be built.
        getStateForID(context, trinketID);
        String actionString = actionStringForStatusIntent(context);
        op_result = remoteService.executeCommand(context, CommandFactory.hornLights(trinketID, findMeOn));
        // Recorded in history before the result is judged.
        setCommandToHistory();
        boolean setTimerForCheckStatus = true;
        // A null result is an error only when offline; otherwise the timer is still armed.
        if (op_result == null) {
            if (!Utils.isNetworkAvailable(context)) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", op_result.getDescription().toLowerCase()));
                setTimerForCheckStatus = false;
            }
        } else if (!op_result.isState()) {
            // Fallback so the *e slot of the error template has text.
            if (op_result.getDescription() == null) {
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            setTimerForCheckStatus = false;
        }

        // The timer runs only when no error intent was sent.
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
        return actionStringForHistoryItem(context);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        // This does not reload the state itself; it relies on the caller having loaded it, and
        // returns null when none is loaded.
        if (currentState != null)
            if (findMeOn) {
                return context.getString(R.string.find_me_on);
            } else {
                return context.getString(R.string.find_me_off);
            }
        else return null;
    }


    @Override
    public boolean sendStartIntent(Context context) {
        // Loads the state first so the action text can be built; the in-progress intent is sent
        // before the network check.
        getStateForID(context, trinketID);
        String actionString = actionStringForStatusIntent(context);
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).replace("*c", actionString));
        boolean internetAvaliable = Utils.isNetworkAvailable(context);

        if (!internetAvaliable) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", op_result.getDescription().toLowerCase()));
        }
        return internetAvaliable;
    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        localService.deleteHistoryItem(historyItem.getId());
        ArrayList<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();

        addItem(historyItem, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        // Initial and final states are both fixed to true; the on or off choice is kept separately
        // through setFindMeOn.
        historyItem.setInitialState(true);
        historyItem.setFinalState(true);
        historyItem.setFindMeOn(findMeOn);
        // Without a state only the date field is written; otherwise the geocoded address or, when
        // it is null or empty, the coordinates form the position field.
        if (state != null) {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());
            String addressFromSensor = state.getAddressFromGeocoding();

            if (addressFromSensor != null && addressFromSensor.length() > 0) {
                addItem(historyItem, fields, context.getString(R.string.position), addressFromSensor);
            } else
                addItem(historyItem, fields, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
        }

        historyItem.setFields(fields);

        localService.saveHistoryItem(historyItem);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem item, TrinketState state, Context context) {

    }
}
