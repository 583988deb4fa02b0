/*
 * Sends a parking command for one trinket and records it. The parking time, coordinates and phone
 * are fixed at construction; proccesCommand loads the state to add the car's plate, builds the
 * request with CommandFactory.parking and either reports an error or arms a status-check timer.
 * sendStartIntent only checks the network and reports an error when it is down, and
 * updateHistoryItemForProgress rewrites the stored history entry with time and position.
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

public class TrinketCommandHistoryParking extends TrinketcommandHistoryBase {
    /**
     * The four values are final strings passed as they are into the request; their format is set
     * by the caller.
     */
    private final String timeParking;
    private final String timeLatitude;
    private final String timeLongitude;
    private final String phone;

    public TrinketCommandHistoryParking(long trinketId, String timeParking, String timeLatitude, String timeLongitude, String phone) {
        this.trinketID = trinketId;
        this.timeParking = timeParking;
        this.timeLatitude = timeLatitude;
        this.timeLongitude = timeLongitude;
        this.phone = phone;
    }

    @Override
    public String commandName() {
        return "Parking";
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
        // Loads currentState, which must be non-null since its plate is read below.
        getStateForID(context, trinketID);
        String actionString = actionStringForStatusIntent(context);
        // The argument order differs from the constructor: the phone comes before the two
        // coordinates.
        ExecuteCommandInfo executeCommandInfo = CommandFactory.parking(trinketID, currentState.getPlate(), timeParking, phone, timeLatitude, timeLongitude);
        op_result = remoteService.executeCommand(context, executeCommandInfo);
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
            // Fallback so the *e slot of the error template is filled.
            if (op_result.getDescription() == null) {
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            setTimerForCheckStatus = false;
        }

        // The timer is keyed by the fixed name Parking and armed only when no error was sent.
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
        // Reloads the state even though the text is always the parked string.
        getStateForID(context, trinketID);
        return context.getString(R.string.parked);
    }


    @Override
    public boolean sendStartIntent(Context context) {
        getStateForID(context, trinketID);
        String actionString = actionStringForStatusIntent(context);
        // Unlike the other commands no in-progress intent is sent here; the action text is used
        // only for the offline error, and the return value tells the caller whether to continue.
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

        // No initial or final state is set for parking; only the date and, with a state, the
        // position are written.
        addItem(historyItem, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        if (state != null) {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());
            String addressFromSensor = state.getAddressFromGeocoding();

            // A null or empty geocoded address falls back to coordinates, e.g. 10.5 and 20.25
            // become 10.5, a line break, then 20.25.
            if (addressFromSensor != null && addressFromSensor.length() > 0) {
                addItem(historyItem, fields, context.getString(R.string.position), addressFromSensor);
            } else
                addItem(historyItem, fields, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
        }

        historyItem.setFields(fields);
        localService.saveHistoryItem(historyItem);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem states, TrinketState state, Context context) {

    }

}
