/*
 * Handles a push that reports the result of a "ServiceState" command for one trinket.
 * proccesCommand loads the stored TrinketState for the push ID and does nothing more if there is
 * none. When the push reports success, it copies the from/until dates and the enabled flag into
 * that state, saves it, marks the matching history item done and broadcasts a success status.
 * Otherwise it marks the history item failed with the push message and broadcasts a failure
 * status. currentState, dateUntilString and context are set in proccesCommand and read by the
 * history and broadcast methods, so proccesCommand must run before them.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.CmdOptionsFromPushBody;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommand;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

@SuppressLint("SimpleDateFormat")
public class TrinketCommandPushServiceState implements TrinketCommand {

    /**
     * These stay null until setupLocalService or setupRemoteService runs, and the history methods
     * use localService without a null check, so setupLocalService has to be called first.
     */
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;
    public Context context;

    /**
     * Holds the until date in the device time zone as "dd.MM.yyyy HH:mm:ss" and is empty until a
     * date is parsed. A non-empty value makes updateHistory copy the until date even when the push
     * body has none.
     */
    private String dateUntilString = "";

    public PushBody pushBody;
    /**
     * Stays null when no state is stored for the push ID; proccesCommand then skips all processing
     * and sends no broadcast.
     */
    public TrinketState currentState = null;


    public TrinketCommandPushServiceState(PushBody pushBody) {
        this.pushBody = pushBody;
    }

    // LocalService
    public void setupLocalService(Context context) {
        // Kept in a field because updateHistory and the subclass read the context from here, not
        // from a parameter.
        this.context = context;
        // Each service is created once and reused on later calls.
        if (localService == null)
            localService = DataProvider.getInstance(context).createLocalService(context);
        if (preferService == null)
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
    }

    public void setupRemoteService(Context context) {
        if (remoteService == null)
            remoteService = DataProvider.getInstance(context).getRemoteService();
    }

    /**
     * Takes the first history item whose trinket ID and command ID both match the push. It reloads
     * the item by id, sets status 2, stamps the current time, copies from/until from currentState
     * only when the push carries them, and saves it. It then reloads by the returned id and stores
     * the push message as the description. Returns null when nothing matches.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody) {
        List<HistoryItem> historyItems = localService.getHistoryItems();
        for (HistoryItem historyItem: historyItems) {
            if (historyItem.getTrinketID() == pushBody.getID() &&
                    historyItem.getCmdId() == pushBody.getCommandID()) {
                HistoryItem newHistoryItem = localService.getHistoryItem(historyItem.getId());
                newHistoryItem.setStatus(2);
                newHistoryItem.setDate(new Date().getTime());
                newHistoryItem.setPushRecieved(true);
                if (pushBody.getFrom() != null &&
                        pushBody.getFrom().length() > 0)
                    newHistoryItem.setServiceStateFrom(currentState.getServiceStateFrom());
                if (pushBody.getUntil() != null &&
                        pushBody.getUntil().length() > 0)
                    newHistoryItem.setServiceStateUntil(currentState.getServiceStateUntil());
                newHistoryItem.setUpdated(true);

                // The description is written to a second copy, loaded by the id that this save
                // returns, and saved again.
                long newID = localService.saveHistoryItem(newHistoryItem);
                HistoryItem newHistoryItemErrorDescription = localService.getHistoryItem(newID);
                newHistoryItemErrorDescription.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(newHistoryItemErrorDescription);

                return newHistoryItemErrorDescription;
            }
        }
        return null;
    }

    /**
     * Unlike the error path, this matches on command ID alone and sets status 1. After the first
     * save it reloads the item, adds dates, the action text and detail rows, then saves once more.
     */
    public HistoryItem updateHistory(PushBody pushBody) {
        List<HistoryItem> historyItems = localService.getHistoryItems();
        for (HistoryItem historyItem: historyItems) {
            if (historyItem.getCmdId() == pushBody.getCommandID()) {
                HistoryItem newHistoryItem = localService.getHistoryItem(historyItem.getId());
                newHistoryItem.setStatus(1);
                newHistoryItem.setDate(new Date().getTime());
                newHistoryItem.setPushRecieved(true);
                newHistoryItem.setUpdated(true);
                long newID = localService.saveHistoryItem(newHistoryItem);
                newHistoryItem = localService.getHistoryItem(newID);
                if (pushBody.getFrom() != null &&
                        pushBody.getFrom().length() > 0)
                    newHistoryItem.setServiceStateFrom(currentState.getServiceStateFrom());
                // The dateUntilString test lets an until date that came only from the command
                // options still reach the history item.
                if ((pushBody.getUntil() != null &&
                        pushBody.getUntil().length() > 0) || dateUntilString.length() > 0)
                    newHistoryItem.setServiceStateUntil(currentState.getServiceStateUntil());
                newHistoryItem.setAction(actionStringForHistoryItem(context));

                // This deletes the row by id and re-saves the object with its detail rows before
                // the save below runs.
                updateHistoryItemForProgress(newHistoryItem, currentState, context);

                localService.saveHistoryItem(newHistoryItem);

                return newHistoryItem;
            }
        }
        return null;
    }


    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public boolean sendStartIntent(Context context) {
        return true;
    }

    /**
     * Finds the command named by commandName in currentState. Returns null when there is no state
     * or no such command.
     */
    public TrinketStateCommand commandForOperation() {
        TrinketStateCommand currentTrinketCommand = null;
        if (currentState != null) {
            currentTrinketCommand = currentState.commandForName(commandName());
        }
        return currentTrinketCommand;
    }

    @Override
    public void proccesCommand(Context context) {
        setupLocalService(context);
        currentState = localService.getTrinketState(pushBody.getID());
        String actionStringForHistoryItem;
        if (currentState != null) {
            // isState picks the success branch; every other push is treated as a failed command.
            if (pushBody.isState()) {
                String cmdOptionsString = pushBody.getCmdOptions();
                JsonParserJacksonImpl jp = new JsonParserJacksonImpl();
                CmdOptionsFromPushBody cmdOptions = jp.parseCmdOptions(cmdOptionsString);
                // Until values in the command options use UTC without seconds. The push body's
                // from/until below use the same zone but include seconds.
                SimpleDateFormat simple = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                simple.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    if (cmdOptions != null &&
                            cmdOptions.getUntil() != null
                            && cmdOptions.getUntil().length() > 0) {
                        // A failed parse here or below skips the rest of the try block. Dates
                        // already set are kept, and processing continues with the enabled flag.
                        Date untilDate = simple.parse(cmdOptions.getUntil());
                        currentState.setServiceStateUntil(untilDate);

                        SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        newFormat.setTimeZone(TimeZone.getDefault());
                        dateUntilString = newFormat.format(untilDate);
                    }

                    if (pushBody.getFrom() != null &&
                            pushBody.getFrom().length() > 0) {
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date fromDate = format.parse(pushBody.getFrom());
                        currentState.setServiceStateFrom(fromDate);
                    }

                    // Applied after the options value, so the push body's until wins when both are
                    // present, and dateUntilString is overwritten to match.
                    if (pushBody.getUntil() != null &&
                            pushBody.getUntil().length() > 0) {
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date untilDate = format.parse(pushBody.getUntil());
                        currentState.setServiceStateUntil(untilDate);

                        SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        newFormat.setTimeZone(TimeZone.getDefault());
                        dateUntilString = newFormat.format(untilDate);
                    }
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
                // When the options parse, their state flag overrides the push body's serviceState.
                currentState.setServiceStateEnabled(pushBody.isServiceState());
                if (cmdOptions != null)
                    currentState.setServiceStateEnabled(cmdOptions.isState());
                localService.saveTrinketState(currentState);
                setupRemoteService(context);
                // Runs only after the updated state is saved locally.
                remoteService.checkVehicleOwnership(pushBody.getID(), pushBody.getCmdCode());

                // May return null when no history item has this command ID; the broadcast then
                // carries no history extras.
                HistoryItem newHistoryItem = updateHistory(pushBody);
                actionStringForHistoryItem = actionStringForHistoryItem(context);
                // The "*c" placeholder is replaced by the action text, which follows the enabled
                // flag just stored.
                sendIntentOk(context, context.getString(R.string.cmd_ok).replace("*c", actionStringForHistoryItem), newHistoryItem);
            } else {
                // The action text comes from the stored enabled flag, because the failure path
                // does not change the state.
                actionStringForHistoryItem = actionStringForHistoryItem(context);

                HistoryItem newHistoryItem = updateHistoryForError(pushBody);
                // Falls back to the generic error text when the push has no message. The message
                // is lowercased and put in place of "*e".
                String message = pushBody.getMessage() != null ? pushBody.getMessage() :
                        context.getString(R.string.unknown_error);
                sendIntentFalse(context,context.getString(R.string.cmd_error).
                        replace("*c", actionStringForHistoryItem).
                        replace("*e", message.toLowerCase()), newHistoryItem);
            }
        }
    }

    // Создание Intent для обновления текущего состояния комманды в UI
    public void sendIntentFalse(Context context, String statusText, HistoryItem item) {

        // Sends an in-process broadcast with the action "<package>:view.SHOW_STATUS_VIEW". Before
        // sending, it marks the command with activeState 3 and links its last history ID, and
        // saves it.
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":" + "view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (item != null) {
            intent.putExtra("HISTORY_ID", item.getId());
            intent.putExtra("HISTORY_ITEM", item);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", this.currentState);
        }
        TrinketStateCommand command = commandForOperation();
        if (command != null) {
            // A failure sets 3 here, while sendIntentOk sets 2.
            command.setActiveState(3);
            command.setUpdated(new Date());
            if (item != null)
                command.setLastHistoryID(item.getId());
            localService.saveTrinketStateCommand(command);
        }
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Works like sendIntentFalse but sets activeState 2 and a success title status.
     */
    public void sendIntentOk(Context context, String statusText, HistoryItem item) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":" + "view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (item != null) {
            intent.putExtra("HISTORY_ID", item.getId());
            intent.putExtra("HISTORY_ITEM", item);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", this.currentState);
        }
        TrinketStateCommand command = commandForOperation();
        if (command != null) {
            command.setActiveState(2);
            command.setUpdated(new Date());
            if (item != null)
                command.setLastHistoryID(item.getId());
            localService.saveTrinketStateCommand(command);
        }
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return false;
    }

    /**
     * Used both to find the command in the state and as the TRINKET_CMD_CODE extra. The subclass
     * also uses it as the history item's command code.
     */
    public String commandName() {
        return "ServiceState";
    }

    /**
     * Returns the "service_state" text when service is enabled, otherwise "service_off". Returns
     * null when no state is loaded.
     */
    public String actionStringForHistoryItem(Context context) {
        String actionStringForHistoryItem = null;
        if (currentState != null)
            actionStringForHistoryItem = context.getString(currentState.isServiceStateEnabled() ? R.string.service_state : R.string.service_off);
        return actionStringForHistoryItem;
    }

    @Override
    public void proccesHistory(Context context) {

    }

    /**
     * Builds "<time difference> <from label> <from as HH:mm dd.MM.yyyy>". The from date must be
     * non-null because its time is read directly.
     */
    private static String getServiceFromDateString(Context context, Date from, Date until) {
        String serviceEnd = Utils.formatTimeDifference(from, until, true, context);
        String serviceStartString = context.getString(R.string.from);

        String dateServiceStart = Utils.formatDate("HH:mm dd.MM.yyyy", from.getTime());

        return serviceEnd + " " + serviceStartString + " " + dateServiceStart;
    }

    // Установка данных для отображения в истории команд
    public void updateHistoryItemForProgress(HistoryItem updatedHistoryItem, TrinketState trinketState, Context context) {
        setupLocalService(context);
        // The row is removed by id, and the same object is saved again with its detail rows at the
        // end of this method.
        localService.deleteHistoryItem(updatedHistoryItem.getId());
        List<DetailedHistoryItem> additionalHistoryItems = new ArrayList<>();
        // When disabled, the single detail row reads was_in_service with the span from the item's
        // from date to the state's until date. When enabled, it reads set_service_until with the
        // item's until date in local time.
        if (!trinketState.isServiceStateEnabled()) {
            String serviceState = "";

            String endServiceString = context.getString(R.string.was_in_service);

            String serviceFromDateString = getServiceFromDateString(context, updatedHistoryItem.getServiceStateFrom(), trinketState.getServiceStateUntil());

            serviceState = endServiceString + " " + serviceFromDateString;

            addItem(updatedHistoryItem, additionalHistoryItems, "", serviceState);
        } else {
            SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            newFormat.setTimeZone(TimeZone.getDefault());
            // Overwrites the shared dateUntilString field and needs a non-null until date on the
            // history item.
            dateUntilString = newFormat.format(updatedHistoryItem.getServiceStateUntil());

            String setServiceUntilString = context.getString(R.string.set_service_until);

            addItem(updatedHistoryItem, additionalHistoryItems, "", setServiceUntilString + " " + dateUntilString);
        }

        updatedHistoryItem.setFields(additionalHistoryItems);
        localService.saveHistoryItem(updatedHistoryItem);
    }

    /**
     * Adds one detail row that points back to its parent item; in this code callers always pass an
     * empty name.
     */
    public void addItem(HistoryItem historyItem, List<DetailedHistoryItem> historyItems, String name, String state) {
        DetailedHistoryItem detailedHistoryItem = new DetailedHistoryItem();
        detailedHistoryItem.setName(name);
        detailedHistoryItem.setStatus(state);
        detailedHistoryItem.setHistoryItem(historyItem);

        historyItems.add(detailedHistoryItem);
    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }
}
