/*
 * Sends an engine start or stop command for one trinket and records it. The caller picks the
 * direction with startEngine() or stopEngine(); that flag then drives the command name, the action
 * text, the request built by CommandFactory.engineStart and the final state written into history.
 * sendStartIntent loads the state, announces the command and checks the network, proccesCommand
 * sends it and reports an error or arms a status-check timer, and updateHistoryItemForProgress
 * rewrites the stored history entry.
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

public class TrinketCommandHistoryEngine extends TrinketcommandHistoryBase {
    /**
     * Volatile so a change made on one thread is seen by the thread that sends the command; false
     * by default, which means stop.
     */
    private volatile boolean startEngine = false;

    public TrinketCommandHistoryEngine(long trinketId) {
        this.trinketID = trinketId;
    }

    @Override
    public String commandName() {
        // The name also keys the status-check timer.
        if (isStartEngine()) return "EngineStart";
        else return "EngineStop";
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
        // Loads currentState, which updateHistoryItemForProgress later reads for the ignition
        // flag; the action text itself depends only on startEngine.
        getStateForID(context, trinketID);
        String actionString = actionStringForStatusIntent(context);


        // The flag is passed directly, so one factory call builds both the start and the stop
        // request.
        op_result = remoteService.executeCommand(context, CommandFactory.engineStart(trinketID, startEngine));

        // Recorded in history before the result is judged.
        setCommandToHistory();
        boolean setTimerForCheckStatus = true;
        // A null result is an error only when offline; with the network up the timer is still
        // armed.
        if (op_result == null) {
            if (!Utils.isNetworkAvailable(context)) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", op_result.getDescription().toLowerCase()));
                setTimerForCheckStatus = false;
            }
        } else if (!op_result.isState()) {
            // Fallback description so the *e slot of the error template is filled.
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
        // Delegates so the status text and the history text always match.
        return actionStringForHistoryItem(context);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        if (isStartEngine()) {
            return context.getString(R.string.start_engine);
        } else {
            return context.getString(R.string.stop_engine);
        }
    }


    @Override
    public boolean sendStartIntent(Context context) {
        // Loads the state as proccesCommand does; the in-progress intent precedes the network
        // check, and the return value tells the caller whether to go on.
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


    /**
     * Must be called before the command is processed, since commandName, the request and the
     * history final state all read this flag.
     */
    public void startEngine() {
        startEngine = true;
    }

    public void stopEngine() {
        startEngine = false;
    }

    public boolean isStartEngine() {
        return startEngine;
    }


    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        localService.deleteHistoryItem(historyItem.getId());
        ArrayList<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();


        addItem(historyItem, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        // The initial state is the ignition flag of currentState, which must be loaded; the final
        // state is the requested one, e.g. starting a stopped engine records false then true.
        historyItem.setInitialState(currentState.isIgnitionEnabled());
        historyItem.setFinalState(isStartEngine());
        // Without a state only the date field is written; with one, the geocoded address is stored
        // and shown, or coordinates when it is null or empty.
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
