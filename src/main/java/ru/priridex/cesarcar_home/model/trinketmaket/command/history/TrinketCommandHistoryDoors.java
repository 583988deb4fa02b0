/*
 * Runs the single door-opening command for one trinket and records it. sendStartIntent announces
 * the command and checks the network, proccesCommand sends it and either reports an error or arms
 * a status-check timer, and updateHistoryItemForProgress rewrites the history entry with time and
 * position. The trinket id, the last result in op_result and currentState are fields of the base
 * class shared across these calls, so what one call stores is seen by the next.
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
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;

/**
 * Класс открытие дверей
 */

public class TrinketCommandHistoryDoors extends TrinketcommandHistoryBase {

    /**
     * Only the id is stored; this class never loads currentState itself, so the methods that read
     * it rely on it being set before they run.
     */
    public TrinketCommandHistoryDoors(long trinketId) {
        this.trinketID = trinketId;
    }

    @Override
    public String commandName() {
        return "Doors";
    }


    /**
     * Local storage and history processing do nothing for this command.
     */
    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesCommand(Context context) {
        // The remote service must be set up before the command can be sent.
        setupRemoteService(context);

        op_result = remoteService.executeCommand(context, CommandFactory.doors(trinketID));

        // The command is recorded in history whatever the result, before the result is judged.
        setCommandToHistory();
        boolean setTimerForCheckStatus = true;
        // A null result counts as an error only when the network is down; with the network up no
        // error is sent and the timer below is still armed.
        if (op_result == null) {
            if (!Utils.isNetworkAvailable(context)) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                // In the error template, *c takes the action text and *e the lowercased
                // description.
                sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionStringForStatusIntent(context)).replace("*e", op_result.getDescription().toLowerCase()));
                setTimerForCheckStatus = false;
            }
        } else if (!op_result.isState()) {
            // A failed result without a description falls back to the connection-error text so the
            // *e slot has text to fill.
            if (op_result.getDescription() == null)
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.open_doors)).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            setTimerForCheckStatus = false;
        }
        // The timer runs only when no error intent was sent: on success, or on a null result with
        // the network up.
        if (setTimerForCheckStatus) {
            setupTimerForError(commandName(), context);
        }
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // No result intent is sent for this command.
        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public String actionStringForStatusIntent(Context context) {
        return context.getString(R.string.open_doors);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        return context.getString(R.string.open_doors);
    }


    /**
     * The in-progress intent goes out before the network check, so when offline the user gets it
     * followed by an error; the return value tells the caller whether to go on.
     */
    @Override
    public boolean sendStartIntent(Context context) {
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).replace("*c", context.getString(R.string.open_doors)));
        boolean internetAvaliable = Utils.isNetworkAvailable(context);

        if (!internetAvaliable) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.open_doors)).replace("*e", op_result.getDescription().toLowerCase()));
        }
        return internetAvaliable;
    }

    @Override
    public TrinketStateCommand commandForOperation() {
        // Copied to a local so the null check and the lookup use the same reference; returns null
        // when no state is loaded.
        TrinketState state = currentState;
        if (state != null)
            return state.commandForName(commandName());
        return null;
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem historyItem, TrinketState state, Context context) {

    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        // The stored copy is deleted by id first, then the item is rebuilt and saved again at the
        // end.
        setupLocalService(context);
        localService.deleteHistoryItem(historyItem.getId());
        ArrayList<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();

        // Reads currentState rather than the state argument and needs it non-null; the final state
        // is always true because this command only opens.
        historyItem.setInitialState(currentState.isDoorsOpened());
        historyItem.setFinalState(true);


        // The pattern puts hours and minutes on the first line and day.month.year on the second.
        addItem(historyItem, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));

        // Without a state the entry gets only the date field.
        if (state != null) {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());

            String addressFromSensor = state.getAddressFromGeocoding();

            // A null or empty geocoded address falls back to raw coordinates, e.g. latitude 10.5
            // and longitude 20.25 give 10.5, a line break, then 20.25.
            if (addressFromSensor != null && addressFromSensor.length() > 0) {
                addItem(historyItem, fields, context.getString(R.string.position), addressFromSensor);
            } else addItem(historyItem, fields, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
        }

        historyItem.setFields(fields);
        localService.saveHistoryItem(historyItem);
    }

}
