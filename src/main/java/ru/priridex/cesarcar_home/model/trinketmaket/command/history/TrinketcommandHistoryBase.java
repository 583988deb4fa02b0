/*
 * Shared base for trinket commands that keep a history record and report progress to the UI. In
 * the two subclasses here, sendIntentSetInProgress runs first and creates and saves a history row
 * with status 0. It also sets the command's TrinketStateCommand to active state 1. The subclass
 * then sends the request and calls setCommandToHistory. Failures go through sendIntentError, which
 * sets the row to status 2 and the command to state 3. currentState, historyItem and the inherited
 * op_result and historyId are shared between these calls, so one object serves one command run.
 * Status reaches the UI as local broadcasts, and a delayed alarm to TrinketStateService2 covers
 * commands that never report back.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommandBase;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;
import ru.priridex.cesarcar_home.view.TitleManager;

abstract public class TrinketcommandHistoryBase extends TrinketCommandBase implements TrinketCommandHistory {
    public long trinketID;
    public HistoryItem historyItem;

    /**
     * It stays null until getStateForID, isCommandInProgress or processErrorMessage loads it.
     * getStateForID never reloads it once it is set.
     */
    public TrinketState currentState = null;

    /**
     * Appends the command code to the trinket id's digits and parses the result. For id 12 and a
     * code that prints as 3 this gives 123, which is unique per trinket and command.
     */
    public static int codeForCommandTimer(long _trinketID, String commandName) {
        String code = "" + _trinketID;
        if (commandName != null) {
            code += CommandFactory.commandCode(commandName);
        }

        // Integer.parseInt throws NumberFormatException when the joined digits exceed the int
        // range, for example with a long trinket id.
        return Integer.parseInt(code);
    }


    public static String getServerErrorDescription(Context context, String error) {

        boolean isEmpty = false;

        // Null and empty input both fall back to the generic server error text. Any other string
        // is returned unchanged.
        if (error == null) isEmpty = true;
        if (error != null && error.length() == 0) isEmpty = true;

        if (isEmpty) {
            return context.getString(R.string.server_error);
        }

        return error;
    }

    @Override
    public boolean isCommandInProgress(long _trinketID, Context context) {
        setupLocalService(context);
        setupRemoteService(context);

        // Unlike getStateForID, this always reloads, so it replaces any cached state with the
        // stored one.
        currentState = localService.getTrinketState(_trinketID);
        if (currentState != null) {
            TrinketStateCommand command = currentState.commandForName(commandName());
            // Only active state 1 counts as in progress. A missing command or any other value
            // gives false.
            if (command != null && command.getActiveState() == 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void processErrorMessage(String errorMessage, long _trinketID, Context context) {
        setupLocalService(context);
        setupRemoteService(context);

        currentState = localService.getTrinketState(_trinketID);
        if (currentState != null) {
            TrinketStateCommand command = currentState.commandForName(commandName());
            if (command != null) {
                // The lookup moves the found row from status 0 to 1, so the same row is not
                // matched again.
                historyItem = getHistoryItemForCommand(commandName(), _trinketID, context);
                if (historyItem != null && !historyItem.isPushRecieved()) {
                    // отметить ошибочное сотояние
                    command.setActiveState(3);
                    command.setUpdated(new Date());
                    localService.saveTrinketStateCommand(command);
                    localService.saveTrinketState(currentState);
                    // sendIntentError reads historyId rather than the item, so it must be set to
                    // this row before the broadcast.
                    historyId = historyItem.getId();

                    op_result = new OperationResult();
                    op_result.setState(false);
                    op_result.setDescription(errorMessage);

                    // информировать об ошибке
                    String error = context.getString(R.string.cmd_error)
                            .replace("*c", actionStringForStatusIntent(context))
                            .replace("*e", op_result.getDescription(context, true).toLowerCase());
                    sendIntentError(context, error);
                }
            }
        }
    }

    @Override
    public TrinketStateCommand commandForOperation() {
        if (currentState != null) {
            // This depends on currentState already being loaded, and returns null otherwise.
            return currentState.commandForName(commandName());
        }
        return null;
    }

    @Override
    public void sendIntentSetInProgress(Context context, String statusText) {
        // The history item must exist before the intent, because the extras below read its id.
        createHistoryItem(context);

        copyStateToHistoryItem();

        String name = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(name + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);

        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        intent.putExtra("HISTORY_ID", historyItem.getId());
        intent.putExtra("HISTORY_ITEM", historyItem);
        intent.putExtra("TRINKET_ID", trinketID);

        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            // Active state 1 is what isCommandInProgress checks, and the update time starts the
            // window used by setupTimerForError.
            cmd.setActiveState(1);
            cmd.setUpdated(new Date());
            if (historyItem != null) {
                cmd.setLastHistoryID(historyItem.getId());
            }
            localService.saveTrinketStateCommand(cmd);
            // The state is saved too, so the command change is not lost when the state is loaded
            // again.
            localService.saveTrinketState(currentState);
        }

        intent.putExtra("TRINKET_ITEM", currentState);
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void sendIntentError(Context context, String statusText) {

        // historyItem must already be set, because updateHistoryItemForFail writes to it without a
        // null check.
        updateHistoryItemForFail(historyItem, currentState, context);

        String name = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(name + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        // It uses the historyId field, which processErrorMessage and createHistoryItem keep in
        // step with the current row.
        intent.putExtra("HISTORY_ID", historyId);
        intent.putExtra("HISTORY_ITEM", historyItem);
        intent.putExtra("TRINKET_ID", trinketID);
        intent.putExtra("TRINKET_ITEM", currentState);
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void createHistoryItem(Context context) {

        setupLocalService(context);
        getStateForID(context, trinketID);

        historyItem = new HistoryItem();
        historyItem.setTrinketID(trinketID);
        // This is replaced at the save below by the id returned from storage.
        historyId = historyItem.getId();

        if (currentState != null) {
            TrinketStateCommand cmd = currentState.commandForName(commandName());
            if (cmd != null) {
                cmd.setLastHistoryID(historyItem.getId());
                // Linking the row in the command here lets a later commandForName lookup reach
                // this history entry.
                localService.saveTrinketState(currentState);
            }
        }

        // Status 0 marks the row as pending, and getHistoryItemForCommand looks only for rows with
        // this status.
        historyItem.setStatus(0);
        historyItem.setDate(new Date().getTime());
        // The last update starts equal to the creation time.
        historyItem.setLastUpdate(historyItem.getDate());
        historyItem.setCommandCode(commandName());
        historyItem.setAction(actionStringForHistoryItem(context));

        if (currentState != null) {
            historyItem.setAddressFromGeocoding(currentState.getAddressFromGeocoding());
        }

        historyId = localService.saveHistoryItem(historyItem);
        // The row is read back after saving so later updates work on the stored copy with its real
        // id.
        historyItem = localService.getHistoryItem(historyId);
        // Subclasses fill their detail fields here, using the cached state as the state after the
        // command.
        updateHistoryItemForProgress(historyItem, currentState, context);
    }

    public void getStateForID(Context context, long _trinketID) {

        // обновить состояние актуального Tracker'а
        if (currentState == null) {
            // It loads the state only when none is cached, so repeated calls in one run reuse the
            // same object.
            setupLocalService(context);
            currentState = localService.getTrinketState(_trinketID);
        }

    }

    public void setCommandToHistory() {
        // A command id of -1 means the server gave none. With no history item or state, nothing is
        // written either.
        if (op_result != null && op_result.getCmdId() != -1 && historyItem != null && currentState != null) {
            historyItem.setCmdId(op_result.getCmdId());
            localService.saveHistoryItem(historyItem);
        }
    }

    /**
     * Each new detail row is linked back to its history item, and the caller attaches the list
     * with setFields.
     */
    public void addItem(HistoryItem historyItem, List<DetailedHistoryItem> fields, String name, String status) {
        DetailedHistoryItem field = new DetailedHistoryItem();
        field.setName(name);
        field.setStatus(status);
        field.setHistoryItem(historyItem);
        fields.add(field);
    }

    private HistoryItem getHistoryItemForCommand(String commandName, long _trinketID, Context context) {
        HistoryItem item = null;

        // получить неполученный HistoryItem с таким commandName
        List<HistoryItem> fromDB = localService.getHistoryItems();
        for (HistoryItem qItem : fromDB) {
            // A row matches only if it has the same trinket id, status 0 and the same command
            // code.
            if (qItem.getTrinketID() == _trinketID && qItem.getStatus() == 0 &&
                    qItem.getCommandCode().equals(commandName)) {
                // обнаружен

                // получить свежую версию
                item = localService.getHistoryItem(qItem.getId());

                // запротоколировать изменение состояния
                item.setStatus(1);
                item.setDate(new Date().getTime());
                long ID = localService.saveHistoryItem(item);

                // пересохранить
                item = localService.getHistoryItem(ID);

                // обновить
                updateHistoryItemForProgress(item, currentState, context);
                localService.saveHistoryItem(item);

                return item;
            }
        }


        // Null means no pending row was found, and processErrorMessage then does nothing.
        return null;
    }

    /**
     * Sets an alarm that asks TrinketStateService2 to check this command once the loading window
     * ends. currentState must be loaded, because it is read without a null check.
     */
    public void setupTimerForError(String commandName, Context context) {

        // активировать
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        TrinketStateCommand command = currentState.commandForName(commandName);

        Intent alarmIntent = new Intent(context, TrinketStateService2.class);
        alarmIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        alarmIntent.putExtra("DATAREQUEST_TYPE", "DATAREQUEST_SET_CHECK_FAIL_COMMAND");
        alarmIntent.putExtra("TRINKET_CMD_CODE", commandName);
        alarmIntent.putExtra("TRINKET_CMD_ERROR_REASON", OperationResult.SERVER_ERROR);
        alarmIntent.putExtra("TRINKET_ID", currentState.getId());
        // FLAG_CANCEL_CURRENT with the per-trinket, per-command request code replaces any earlier
        // alarm for the same command.
        PendingIntent pendingIntent = PendingIntent.getService(context, codeForCommandTimer(currentState.getId(), commandName),
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar cal = Calendar.getInstance();
        // The alarm time is counted from now and shortened by how long the command has already
        // been waiting.
        cal.setTimeInMillis(System.currentTimeMillis());

        Date dateNow = new Date();
        try {
            long interval = ((dateNow.getTime()) - (command.getUpdated().getTime()));
            // LOADING_STATE_TIMER_TIME is five minutes, so an update 40 s ago gives an alarm in
            // 260000 ms. If five minutes have already passed, no alarm is set. A missing command
            // or update time throws inside the try, and then no alarm is set either.
            if (LOADING_STATE_TIMER_TIME - interval > 0) {
                cal.add(Calendar.MILLISECOND, (int) (LOADING_STATE_TIMER_TIME - interval));
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Marks the row failed with status 2 and the command with state 3. It then replaces the row's
     * fields with one error line taken from op_result.
     */
    @Override
    public void updateHistoryItemForFail(HistoryItem historyItem, TrinketState stateAfter, Context context) {

        // setup
        setupLocalService(context);

        // отметить ошибочное сотояние
        historyItem.setStatus(2);
        // The failed status is saved before the fields are deleted and rebuilt below.
        localService.saveHistoryItem(historyItem);
        // The command is looked up through the cached state, so nothing changes on it if no state
        // is loaded.
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(3);
            cmd.setUpdated(new Date());
            localService.saveTrinketStateCommand(cmd);
        }

        localService.deleteHistoryItem(historyItem.getId());          // очистить fields

        // add fields
        List<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();

        // With no result, the message shows server_error when the network is up and
        // connection_error when it is down. Both record SERVER_ERROR as the description code.
        if (op_result == null) {
            if (Utils.isNetworkAvailable(context)) {
                addItem(historyItem, fields, "", context.getString(R.string.server_error));
                historyItem.setOperationDescription(OperationResult.SERVER_ERROR);
            } else {
                addItem(historyItem, fields, "", context.getString(R.string.connection_error));
                historyItem.setOperationDescription(OperationResult.SERVER_ERROR);
            }
        } else {
            // A reply without a description still shows the generic server error text.
            addItem(historyItem, fields, "", getServerErrorDescription(context, op_result.getDescription()));
        }

        historyItem.setFields(fields);

        // save item
        localService.saveHistoryItem(historyItem);

    }

    /**
     * Copies a snapshot of speed, ignition, doors, security and service fields from the cached
     * state into the history row and saves it. It does nothing unless both are set.
     */
    public void copyStateToHistoryItem() {
        if (historyItem != null && currentState != null) {
            historyItem.setSpeed(currentState.getSpeed());
            historyItem.setIgnitionEnabled(currentState.isIgnitionEnabled());
            historyItem.setDoorsOpened(currentState.isDoorsOpened());
            historyItem.setSecurityEnabled(currentState.isSecurityEnabled());
            historyItem.setServiceStateEnabled(currentState.isServiceStateEnabled());
            historyItem.setServiceStateFrom(currentState.getServiceStateFrom());
            historyItem.setServiceStateUntil(currentState.getServiceStateUntil());

            localService.saveHistoryItem(historyItem);
        }
    }

}
