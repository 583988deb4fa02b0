/*
 * Runs the position command for one trinket and reports how it ended. The request goes through the
 * remote service, and the returned command id is written to the history item. A successful reply
 * marks the trinket's location as updated now and clears the recently-updated flag. A failure
 * broadcasts an error, and an unclear outcome arms the base class's error alarm. sendStartIntent
 * must run first, because only it creates the history item that setCommandToHistory and
 * sendIntentError work on.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;

public class TrinketCommandHistoryPosition extends TrinketcommandHistoryBase {

    /**
     * Only the trinket id is set here; the history item and cached state are filled in later by
     * the base-class methods.
     */
    public TrinketCommandHistoryPosition(long _trinketID) {
        trinketID = _trinketID;
    }

    @Override
    public String commandName() {
        // This name is the key for commandForName, the history item's command code and the alarm
        // request code, so it must match the code CommandFactory knows.
        return "Position";
    }

    @Override
    public void proccesCommand(Context context) {

        setupRemoteService(context);

        // The result is kept in op_result, because sendIntentError and updateHistoryItemForFail
        // read it later to build the failure text.
        op_result = remoteService.executeCommand(context, CommandFactory.position(trinketID));
        // This only records the server's command id when a history item and cached state already
        // exist and the id is not -1.
        setCommandToHistory();

        // It stays true when the outcome is still open, so the alarm can later check a command
        // that never reported back.
        boolean needTimer = true;

        // A null result is reported at once only when the network is down. With the network up the
        // outcome is treated as unknown, no error is sent and the timer below is still armed.
        if (!(op_result != null)) {
            Boolean isInternetAvailable = Utils.isNetworkAvailable(context);
            if (!isInternetAvailable.booleanValue()) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));

                // проинформировать об ошибке
                String error = context.getString(R.string.cmd_error)
                        .replace("*c", actionStringForStatusIntent(context))
                        .replace("*e", op_result.getDescription().toLowerCase());
                // Marks the history item failed and broadcasts the failed status, so the history
                // item must already exist.
                sendIntentError(context, error);
                needTimer = false;
            }
        } else if (op_result.isState()) {

            setupLocalService(context);

            // отметить устаревание данных + обновление пока не вернут кэш
            preferService.setLocationUpdate(trinketID, new Date().getTime());
            preferService.setRecentlyUpdate(false);

        } else {
            // если что-то пошло не так

            // проинформировать об ошибке
            if (op_result.getDescription() == null) {
                // An empty server reply still gets a readable reason, so the "*e" replacement
                // below never works on null.
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }

            // проинформировать об ошибке
            String error = context.getString(R.string.cmd_error)
                    .replace("*c", context.getString(R.string.position))
                    .replace("*e", op_result.getDescription(context, true).toLowerCase());
            // Unlike the null-result branch, the command label here comes from R.string.position,
            // not actionStringForStatusIntent.
            sendIntentError(context, error);
            needTimer = false;
        }

        // The alarm is armed only when no error was reported above.
        if (needTimer) setupTimerForError(commandName(), context);

    }

    @Override
    public boolean sendStartIntent(Context context) {
        String actionText = context.getString(R.string.position_cmd);
        // Besides the status broadcast, this creates and saves the history item and sets the
        // command's active state to 1.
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

        // False tells the caller the network is down and the error has already been broadcast.
        return isInternetAvailable.booleanValue();
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // Always false, so no separate result broadcast is sent for this command.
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
        return context.getString(R.string.position_cmd);
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        return context.getString(R.string.position_cmd);
    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem item, TrinketState stateAfter, Context context) {

        // setup
        setupLocalService(context);
        // The row is deleted and then saved again with the new field list, so the old detail rows
        // are not kept alongside the new ones.
        localService.deleteHistoryItem(item.getId());          // очистить fields

        // add fields
        List<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();

        // Both flags are true because this command does not switch anything on or off.
        item.setInitialState(true);
        item.setFinalState(true);

        // The time is split over two lines, for example 14:05 on the first and 03.02.2024 on the
        // second.
        addItem(item, fields, context.getString(R.string.time_updates), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));

        // With no state only the time row is added, and the item keeps its earlier coordinates and
        // address.
        if (stateAfter != null) {
            addItem(item, fields, context.getString(R.string.security), stateAfter.isSecurityEnabled()?context.getString(R.string.security_on_status):context.getString(R.string.security_off_status));
            addItem(item, fields, context.getString(R.string.service), stateAfter.isServiceStateEnabled()?context.getString(R.string.service_on_status):context.getString(R.string.service_off_status));
            addItem(item, fields, context.getString(R.string.ignition), stateAfter.isIgnitionEnabled()?context.getString(R.string.ignition_on_status):context.getString(R.string.ignition_off_status));
            addItem(item, fields, context.getString(R.string.doors), stateAfter.isDoorsOpened()?context.getString(R.string.doors_opened_status):context.getString(R.string.doors_closed_status));

            // A speed of 60 gives "60 " followed by the localized unit.
            addItem(item, fields, context.getString(R.string.speed), "" + stateAfter.getSpeed() + " " + context.getString(R.string.speed_measurement));

            // Coordinates are stored as float, so they keep fewer digits than the double values in
            // the state.
            item.setLatitude((float) stateAfter.getLatitude());
            item.setLongitude((float) stateAfter.getLongitude());
            item.setAddressFromGeocoding(stateAfter.getAddressFromGeocoding());

            String addressStr = stateAfter.getAddressFromGeocoding();
            // An empty or missing address falls back to raw coordinates, so 55.75 and 37.62 are
            // shown as "55.75\n37.62".
            if (addressStr != null && addressStr.length() > 0) {
                addItem(item, fields, context.getString(R.string.position), addressStr);
            } else {
                addItem(item, fields, context.getString(R.string.position), "" + stateAfter.getLatitude() + "\n" + stateAfter.getLongitude());
            }
        }

        item.setFields(fields);

        // save item
        localService.saveHistoryItem(item);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem item, TrinketState stateAfter, Context context) {

    }
}
