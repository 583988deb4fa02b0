/*
 * Handles a push message that reports the outcome of a find-me (horn and lights) on or off command
 * for one trinket. proccesCommand loads the trinket's stored state by the push's id and stops when
 * none is stored. Otherwise the push's state flag chooses the success or the error path. Each path
 * updates the first matching history item, builds a status line from string templates, records the
 * result on the trinket's stored command and sends a local status broadcast. The mode is chosen
 * beforehand with findMeOn or findMeOff, and it decides the command name and the action text.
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

public class TrinketCommandPushFindMe implements TrinketCommand {

    // Flag for find-me mode for trinket
    // true for find-me state,
    // false for other state
    public boolean findeMeOn = false;

    /**
     * Created lazily by the setup methods, which leave any value already present in place.
     */
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;

    /**
     * Kept by setupLocalService for updateHistory and updateHistoryForError, which have no context
     * parameter of their own.
     */
    private Context context;

    // Current state of the specified trinket,
    // that have to update after executing trinket command operation
    private TrinketState currentState = null;

    /**
     * Source of the trinket id, command id, command code, success flag and message used by every
     * step of proccesCommand.
     */
    private PushBody pushBody;

    // Constructor with push message parsed content
    //
    public TrinketCommandPushFindMe(PushBody pushBody)
    {
        this.pushBody = pushBody;
    }

    // Set local service instance
    //
    public void setupLocalService(Context context)
    {
        // Overwritten on every call, even when both services are already set.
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
        // Gets the remote service through getRemoteService; the context is not stored.
        if (remoteService == null)
        {
            remoteService = DataProvider.getInstance(context).getRemoteService();
        }
    }

    /**
     * Mode switches that pick which stored command record, and which action text, the next
     * proccesCommand uses.
     */
    public void findMeOn() {
        this.findeMeOn = true;
    }
    public void findMeOff() {
        this.findeMeOn = false;
    }

    // Command name, that equals state name,
    // that have to update after executing find me command operation
    //
    public String commandName()
    {
        if (findeMeOn)
        {
            // The name both selects the record in currentState and is sent as TRINKET_CMD_CODE;
            // findeMeOn true gives "HornLights".
            return "HornLights";
        }
        else {
            return "HornLightsOff";
        }
    }

    // Command for specified trinket from trinket current state
    //
    public TrinketStateCommand commandForOperation()
    {
        TrinketStateCommand result = null;
        // Returns null until proccesCommand has loaded a trinket state.
        if (currentState != null)
        {
            result = currentState.commandForName(commandName());
        }
        return result;
    }

    // Text string for find me mode action,
    // that used to build status title text for current history item
    //
    public String actionStringForHistoryItem(Context context)
    {
        // Reads only the mode flag, so the success and the error text name the same action.
        if (findeMeOn)
        {
            return context.getString(R.string.find_me_on);
        }
        else {
            return context.getString(R.string.find_me_off);
        }
    }


    @Override
    public boolean sendStartIntent(Context context) {
        // Constant answers to the TrinketCommand queries: true for the start intent, and a null
        // status text.
        return true;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // False; the result broadcast comes from proccesCommand through sendIntentOk or
        // sendIntentFalse.
        return false;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {

        // Has to run first, so that localService and the context field are ready for the history
        // helpers.
        setupLocalService(context);

        currentState = localService.getTrinketState(pushBody.getID());

        // Without a stored state for the push's trinket id, nothing is updated or broadcast.
        if (currentState != null)
        {
            if (pushBody.isState())
            {
                // The loaded state is saved back unchanged before the ownership check; this path
                // changes no state field.
                localService.saveTrinketState(currentState);

                setupRemoteService(context);
                // Ownership check with the push's trinket id and command code, made only on the
                // success path.
                remoteService.checkVehicleOwnership(pushBody.getID(), pushBody.getCmdCode());

                // A single pass here: the first matching history item is marked successful and
                // given date and position rows, or null comes back when nothing matches.
                HistoryItem currentHistory = updateHistory(pushBody);

                String actionName = actionStringForHistoryItem(context);
                // The action text fills the "*c" marker of the cmd_ok template.
                String statusForPush = context.getString(R.string.cmd_ok).replace("*c",actionName);

                sendIntentOk(context, statusForPush, currentHistory);
            }
            else
            {
                // Computed before the history update, because the text depends only on the mode
                // flag.
                String actionName = actionStringForHistoryItem(context);
                HistoryItem currentHistory = updateHistoryForError(pushBody);

                // A null message falls back to unknown_error. The chosen text is lowercased and
                // placed at "*e", while "*c" takes the action name.
                String errorDescription = pushBody.getMessage() != null ? pushBody.getMessage() : context.getString(R.string.unknown_error);
                String statusForPush = context.getString(R.string.cmd_error).replace("*c",actionName).replace("*e",errorDescription.toLowerCase());

                sendIntentFalse(context, statusForPush, currentHistory);
            }
        }
    }

    public void sendIntentOk( Context context, String statusMessage, HistoryItem forThisCommandHistoryItem) {

        // Local broadcast on the package name plus ":view.SHOW_STATUS_VIEW"; only receivers in
        // this process registered for that action get it.
        final String intentName = context.getApplicationContext().getPackageName() + ":view.SHOW_STATUS_VIEW";
        Intent intentForStatus = new Intent(intentName);
        intentForStatus.putExtra("STATUS_TEXT", statusMessage);
        intentForStatus.putExtra("IS_STATUS_FOR_COMMAND", true);
        // Extras for the history item and trinket appear only when those objects exist.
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
            // Success writes active state 2 (the failure sender writes 3), the current time and,
            // if known, the history item's id to the matching command record, then stores it.
            updateStateCommand.setActiveState(2);
            updateStateCommand.setUpdated(new Date());
            if (forThisCommandHistoryItem!=null) {
                updateStateCommand.setLastHistoryID(forThisCommandHistoryItem.getId());
            }
            localService.saveTrinketStateCommand(updateStateCommand);
        }
        intentForStatus.putExtra("TRINKET_CMD_CODE", commandName());

        // The success title status is sent as its enum name string.
        intentForStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentForStatus);
    }

    /**
     * Mirrors sendIntentOk, except that it writes active state 3 and sends the failed title
     * status.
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
     * Returns the first stored history item with the push's trinket id and command id, or null. A
     * match is reloaded, set to status 1 with the current time and the received and updated flags,
     * saved, and reloaded by the returned id. updateHistoryItemForProgress then adds date and
     * position rows from currentState, and a final save follows. The break stops the scan at the
     * first match.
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
     * Gives the first matching item status 2, the current time and the received flags, and then
     * the push message as its description. No date or position rows are added on this path. The
     * stored context is passed back into setupLocalService.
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

                // Stores the raw message, which may be null; the unknown_error fallback only
                // affects the status text.
                needToUpdatehistoryItem.setOperationDescription(pushResult.getMessage());
                localService.saveHistoryItem(needToUpdatehistoryItem);
                break;
            }
        }
        return needToUpdatehistoryItem;
    }

    /**
     * Builds one name/value row, links it to its history item, and adds it to the caller's list in
     * place.
     */
    public void addItem( HistoryItem historyItem, List<DetailedHistoryItem> detailedHistoryItems, String itemName, String itemStatus) {

        DetailedHistoryItem hitem = new DetailedHistoryItem();
        hitem.setName(itemName);
        hitem.setStatus(itemStatus);
        hitem.setHistoryItem(historyItem);
        detailedHistoryItems.add(hitem);

    }

    /**
     * Replaces a history item's detail rows with a date row and, for a non-null trinket state, a
     * position row, and copies coordinates and address onto the item before saving. A null state
     * yields only the date row.
     */
    public void updateHistoryItemForProgress(HistoryItem forHistoryItem, TrinketState trinketState, Context context)
    {
        setupLocalService(context);

        // The stored item is removed before its rows are rebuilt; the closing save writes it again
        // with the new list.
        localService.deleteHistoryItem(forHistoryItem.getId());

        List<DetailedHistoryItem> detailedHistoryItems = new ArrayList<DetailedHistoryItem>();

        // The date row text is hour:minute, a line break, then day.month.year for the present
        // moment, not for the item's date.
        this.addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy",  (new Date()).getTime()));

        if (trinketState != null) {

            forHistoryItem.setLatitude(( float )trinketState.getLatitude());
            forHistoryItem.setLongitude(( float )trinketState.getLongitude());

            forHistoryItem.setAddressFromGeocoding(trinketState.getAddressFromGeocoding());

            String geoName = trinketState.getAddressFromGeocoding();

            // A non-empty address is used as the position text. Otherwise the two coordinates are
            // joined by a line break, so 10.5 and 20.25 print on two lines.
            if ((geoName!=null)&&(geoName.length()>0)) {
                this.addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.position), geoName);
            }
            else
            {
                String latlng = trinketState.getLatitude() + "\n" + trinketState.getLongitude();
                this.addItem(forHistoryItem, detailedHistoryItems, context.getString(R.string.position), latlng);
            }
        }
        forHistoryItem.setFields(detailedHistoryItems);
        localService.saveHistoryItem(forHistoryItem);
    }

    /**
     * The two remaining TrinketCommand hooks are empty; proccesCommand already covers history and
     * local storage.
     */
    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }
}
