/*
 * Handles a push message that reports how an engine start or stop command ended for one trinket.
 * proccesCommand loads the trinket's stored state by the push's id and stops if none is stored.
 * Otherwise the push's state flag picks the success or the error path. Either path marks the
 * matching history item with the result, builds a status line from string templates, updates the
 * trinket's stored command record and sends a local status broadcast. The private history helpers
 * use the context and services stored by an earlier setupLocalService call, which proccesCommand
 * makes first.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommand;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandPushEngine implements TrinketCommand {

    // Boolean flag for engine state,
    // true for engine start command, false for engine stop command
    public boolean ignition = false;

    /**
     * These services start null and are created once by the setup methods. A value assigned from
     * outside beforehand is kept, because the setup methods only fill null fields.
     */
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;

    /**
     * Stored by setupLocalService. updateHistory and updateHistoryForError take no context
     * argument and read this one instead.
     */
    private Context context;

    // Current state of the specified trinket,
    // that have to update after executing trinket command operation
    private TrinketState currentState = null;

    /**
     * Parsed push content: the trinket id, command id, command code, success flag and message all
     * come from here.
     */
    private PushBody pushBody;

    // Constructor with push message parsed content
    //
    public TrinketCommandPushEngine(PushBody pushBody)
    {
        this.pushBody = pushBody;
    }

    // Set local service instance
    //
    public void setupLocalService(Context context)
    {
        // Every call overwrites the stored context, even when both services already exist, so the
        // later history helpers use whichever context came last.
        this.context = context;

        if (localService == null)
        {
            localService = DataProvider.getInstance(context).createLocalService(context);
        }
        if (preferService ==null)
        {
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
        }
    }

    // Set remote service instance
    //
    public void setupRemoteService(Context context)
    {
        // Unlike the local setup, this takes the remote service from DataProvider with
        // getRemoteService rather than a create call, and it does not store the context.
        if (remoteService == null)
        {
            remoteService = DataProvider.getInstance(context).getRemoteService();
        }
    }

    public boolean isIgnition() {
        return ignition;
    }

    /**
     * Callers choose start or stop here before proccesCommand. The choice changes commandName, and
     * with it which stored command record receives the result.
     */
    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    // Command name, that equals state name,
    // that have to update after executing engine start/stop command operation
    //
    public String commandName()
    {
        // The returned name keys both the lookup in currentState and the TRINKET_CMD_CODE extra;
        // for example, ignition true gives "EngineStart" for both.
        if (ignition)
        {
            return "EngineStart";
        }
        else {
            return "EngineStop";
        }
    }

    // Command for specified trinket from trinket current state
    //
    public TrinketStateCommand commandForOperation()
    {
        TrinketStateCommand result = null;
        // Null when no state has been loaded; otherwise whatever currentState.commandForName gives
        // for the current name.
        if (currentState != null)
        {
            result = currentState.commandForName(commandName());
        }
        return result;
    }

    // Text string for engine & ignition action,
    // that used to build status title text for current history item
    //
    public String actionStringForHistoryItem(Context context, boolean isIgnition)
    {
        // Takes the flag as a parameter rather than reading the ignition field, so the error path
        // can pass a history item's final state instead.
        if (isIgnition)
        {
            return context.getString(R.string.start_engine);
        }
        else {
            return context.getString(R.string.stop_engine);
        }
    }

    @Override
    public boolean sendStartIntent(Context context) {
        // Fixed answers to the TrinketCommand queries: yes to the start intent, and no status text
        // (null).
        return true;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // Returns false here; this class sends its result broadcast itself from proccesCommand,
        // through sendIntentOk or sendIntentFalse.
        return false;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {

        // Must come first: it creates localService and stores the context that updateHistory and
        // updateHistoryForError read later.
        setupLocalService(context);

        currentState = localService.getTrinketState(pushBody.getID());

        // A push for a trinket with no stored state is dropped: no history update and no
        // broadcast.
        if (currentState != null)
        {
            if (pushBody.isState())
            {
                // The remote service is only needed on the success path, for the ownership check
                // with the push's id and command code.
                setupRemoteService(context);
                remoteService.checkVehicleOwnership(pushBody.getID(), pushBody.getCmdCode());

                // This finds the stored history item with the push's trinket and command ids,
                // and is null when none matches.
                HistoryItem currentHistory = updateHistory(pushBody);

                // Copies the history item's final state into the trinket's ignition flag before
                // the state is saved. With no matching item, the flag keeps its stored value.
                if (currentHistory != null)
                {
                    currentState.setIgnitionEnabled(currentHistory.isFinalState());
                }

                localService.saveTrinketState(currentState);

                // The second pass repeats the lookup and refresh, so the item sent in the intent
                // is stamped and rebuilt again after the trinket state has been saved.
                currentHistory = updateHistory(pushBody);

                String actionName = actionStringForHistoryItem(context, isIgnition());
                // cmd_ok is a template whose "*c" marker is replaced by the action text; with
                // ignition true, the start_engine string takes the marker's place.
                String statusForPush = context.getString(R.string.cmd_ok).replace("*c",actionName);

                sendIntentOk(context, statusForPush, currentHistory);
            }
            else
            {
                // This is null when no matching history item is stored.
                HistoryItem currentHistory = updateHistoryForError(pushBody);

                // Unlike the success branch, the action text here comes from the history item's
                // final state when one matches, else from the ignition field.
                String actionName = actionStringForHistoryItem(context, currentHistory != null ? currentHistory.isFinalState() : isIgnition());
                // A missing message falls back to the unknown_error string. Either text is
                // lowercased before it replaces "*e", after "*c" has taken the action text.
                String errorDescription = pushBody.getMessage() != null ? pushBody.getMessage() : context.getString(R.string.unknown_error);
                String statusForPush = context.getString(R.string.cmd_error).replace("*c",actionName).replace("*e",errorDescription.toLowerCase());

                sendIntentFalse(context, statusForPush, currentHistory);
            }
        }
    }

    public void sendIntentOk( Context context, String statusMessage, HistoryItem forThisCommandHistoryItem) {

        // The action is the app's package name plus ":view.SHOW_STATUS_VIEW". Receivers must
        // register for this exact string, and LocalBroadcastManager delivers it only within this
        // process.
        final String intentName = context.getApplicationContext().getPackageName() + ":view.SHOW_STATUS_VIEW";
        Intent intentForStatus = new Intent(intentName);
        intentForStatus.putExtra("STATUS_TEXT", statusMessage);
        intentForStatus.putExtra("IS_STATUS_FOR_COMMAND", true);
        // History and trinket extras are added only when present, so receivers must handle intents
        // that lack HISTORY_ID or TRINKET_ID.
        if (forThisCommandHistoryItem != null) {
            intentForStatus.putExtra("HISTORY_ID", forThisCommandHistoryItem.getId());
            intentForStatus.putExtra("HISTORY_ITEM", forThisCommandHistoryItem);
        }
        if (currentState != null) {
            intentForStatus.putExtra("TRINKET_ID",currentState.getId());
            intentForStatus.putExtra("TRINKET_ITEM",currentState);
        }

        TrinketStateCommand updateStateCommand = commandForOperation();
        if (updateStateCommand!=null)
        {
            // The success path writes active state 2, and sendIntentFalse writes 3 for the same
            // record. The record also gets the current time and, when known, the id of the history
            // item that closed it.
            updateStateCommand.setActiveState(2);
            updateStateCommand.setUpdated(new Date());
            if (forThisCommandHistoryItem!=null) {
                updateStateCommand.setLastHistoryID(forThisCommandHistoryItem.getId());
            }
            localService.saveTrinketStateCommand(updateStateCommand);
        }
        // The command name is added even when no command record was found, so every broadcast from
        // here carries TRINKET_CMD_CODE.
        intentForStatus.putExtra("TRINKET_CMD_CODE", commandName());

        // The title status travels as the enum constant's name string.
        intentForStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentForStatus);
    }

    /**
     * Same extras and broadcast as sendIntentOk. Only the active state written to the command
     * record (3) and the title status (failed) differ.
     */
    public void sendIntentFalse( Context context, String statusMessage, HistoryItem forThisCommandHistoryItem) {

        final String intentName = context.getApplicationContext().getPackageName() + ":view.SHOW_STATUS_VIEW";
        Intent intentForStatus = new Intent(intentName);
        intentForStatus.putExtra("STATUS_TEXT", statusMessage);
        intentForStatus.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (forThisCommandHistoryItem != null) {
            intentForStatus.putExtra("HISTORY_ID", forThisCommandHistoryItem.getId());
            intentForStatus.putExtra("HISTORY_ITEM", forThisCommandHistoryItem);
        }
        if (currentState != null) {
            intentForStatus.putExtra("TRINKET_ID",currentState.getId());
            intentForStatus.putExtra("TRINKET_ITEM",currentState);
        }
        TrinketStateCommand updateStateCommand = commandForOperation();
        if (updateStateCommand!=null)
        {
            updateStateCommand.setActiveState(3);
            updateStateCommand.setUpdated(new Date());
            if (forThisCommandHistoryItem!=null) {
                updateStateCommand.setLastHistoryID(forThisCommandHistoryItem.getId());
            }
            localService.saveTrinketStateCommand(updateStateCommand);
        }
        intentForStatus.putExtra("TRINKET_CMD_CODE", commandName());

        intentForStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentForStatus);
    }

    /**
     * Scans the stored history items for the first one whose trinket id and command id match the
     * push, and returns it refreshed, or null when none matches. On a match, the stored copy is
     * reloaded and given status 1, the current time and the received and updated flags. It is then
     * saved and reloaded by the id the save returns. updateHistoryItemForProgress next attaches
     * date and position rows from currentState, and the item is saved once more. The break limits
     * the update to the first match.
     */
    private HistoryItem updateHistory(PushBody pushResult)
    {
        HistoryItem needToUpdatehistoryItem = null;
        for(HistoryItem historyItem : localService.getHistoryItems())
        {
            if ((historyItem.getTrinketID() == pushResult.getID())&&(historyItem.getCmdId() == pushResult.getCommandID()))
            {
                // Reload the history item by its ID
                needToUpdatehistoryItem = localService.getHistoryItem(historyItem.getId());
                needToUpdatehistoryItem.setStatus(1); // 1 - success received via push
                needToUpdatehistoryItem.setDate(new Date().getTime());
                needToUpdatehistoryItem.setPushRecieved(true);
                needToUpdatehistoryItem.setUpdated(true);
                // Save the item and reload it by the returned ID
                long id = localService.saveHistoryItem(needToUpdatehistoryItem);
                needToUpdatehistoryItem = localService.getHistoryItem(id);

                updateHistoryItemForProgress(needToUpdatehistoryItem, currentState, context);
                localService.saveHistoryItem(needToUpdatehistoryItem);

                break;
            }
        }
        return needToUpdatehistoryItem;
    }

    /**
     * Error counterpart of updateHistory. The first item matching trinket id and command id gets
     * status 2, the current time, the received flags and then the push message as its operation
     * description. No date or position rows are built here. It calls setupLocalService with the
     * stored context field, which must already hold a context.
     */
    private HistoryItem updateHistoryForError(PushBody pushResult)
    {
        setupLocalService(context);

        HistoryItem needToUpdatehistoryItem = null;
        for(HistoryItem historyItem : localService.getHistoryItems())
        {
            if ((historyItem.getTrinketID() == pushResult.getID())&&(historyItem.getCmdId() == pushResult.getCommandID()))
            {
                // Reload the history item by its ID
                needToUpdatehistoryItem = localService.getHistoryItem(historyItem.getId());
                needToUpdatehistoryItem.setStatus(2); // 2 - error received via push
                needToUpdatehistoryItem.setDate(new Date().getTime());
                needToUpdatehistoryItem.setPushRecieved(true);
                needToUpdatehistoryItem.setUpdated(true);
                // Save the item and reload it by the returned ID
                long id = localService.saveHistoryItem(needToUpdatehistoryItem);

                needToUpdatehistoryItem = localService.getHistoryItem(id);

                // The message may be null here. The null fallback in proccesCommand applies only
                // to the status text, not to this description.
                needToUpdatehistoryItem.setOperationDescription(pushResult.getMessage());
                localService.saveHistoryItem(needToUpdatehistoryItem);
                break;
            }
        }
        return needToUpdatehistoryItem;
    }

    /**
     * Appends one name/value detail row linked back to its history item. The list belongs to the
     * caller and is changed in place.
     */
    public void addItem( HistoryItem historyItem, List<DetailedHistoryItem> detailedHistoryItems, String itemName, String itemStatus) {

        DetailedHistoryItem hitem = new DetailedHistoryItem();
        hitem.setName(itemName);
        hitem.setStatus(itemStatus);
        hitem.setHistoryItem(historyItem);
        detailedHistoryItems.add(hitem);

    }

    /**
     * Rebuilds a history item's detail rows and writes it: one date row for the present time, then
     * one position row when a trinket state is given. With a null state, only the date row is
     * written, and the item's coordinates and address stay as they were.
     */
    public void updateHistoryItemForProgress(HistoryItem forHistoryItem, TrinketState trinketState, Context context)
    {
        setupLocalService(context);

        // Deletes the stored copy first; the save at the end writes the item again with only the
        // rows built below.
        localService.deleteHistoryItem(forHistoryItem.getId());

        List<DetailedHistoryItem> detailedHistoryItems = new ArrayList<>();

        // The date row reads hour:minute, then a line break, then day.month.year. It always shows
        // the time of this call, not the item's own date.
        addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy",  (new Date()).getTime()));

        if (trinketState != null) {

            forHistoryItem.setLatitude(( float )trinketState.getLatitude());
            forHistoryItem.setLongitude(( float )trinketState.getLongitude());

            forHistoryItem.setAddressFromGeocoding(trinketState.getAddressFromGeocoding());

            String geoName = trinketState.getAddressFromGeocoding();

            // A non-empty geocoded address wins. A null or empty one falls back to raw coordinates
            // joined by a line break, so latitude 10.5 and longitude 20.25 show as 10.5 and 20.25
            // on two lines.
            if ((geoName!=null)&&(geoName.length()>0)) {
                addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.position), geoName);
            }
            else
            {
                String latlng = trinketState.getLatitude() + "\n" + trinketState.getLongitude();
                addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.position), latlng);
            }
        }
        forHistoryItem.setFields(detailedHistoryItems);
        localService.saveHistoryItem(forHistoryItem);
    }

    /**
     * Both remaining TrinketCommand hooks do nothing here; the history and storage work happens
     * inside proccesCommand.
     */
    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }
}
