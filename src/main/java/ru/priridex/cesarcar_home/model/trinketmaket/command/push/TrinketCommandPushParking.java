/*
 * Handles a parking push for one trinket. proccesCommand loads the trinket's stored state by the
 * push ID. Only when that state exists does it write the state back, mark the matching history
 * record as succeeded and broadcast a success status. The history record is found by trinket ID
 * and command ID, rebuilt with a date field and, when state is known, a position field, then
 * saved. The broadcast also stores the trinket's "Parking" command entry with active state 2.
 * setupLocalService must run before the history and broadcast helpers, because they use the
 * services and context it caches.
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
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommand;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandPushParking implements TrinketCommand
{
    public PushBody pushBody;
    public Context context;
    /**
     * Created on demand by setupLocalService and reused on later calls; null until then.
     */
    public LocalService localService = null;
    public PreferencesService preferService = null;

    private String dateUntilString = "";
    /**
     * Set by proccesCommand and read by the history update, both broadcasts and
     * commandForOperation; null means no stored state was found for the push ID.
     */
    public TrinketState currentState = null;

    public TrinketCommandPushParking(PushBody body)
    {
        pushBody = body;
    }

    /**
     * Used as the key for currentState.commandForName and sent as the TRINKET_CMD_CODE extra.
     */
    public String commandName() {return "Parking";}
    public String actionStringForHistoryItem(Context context) {return context.getString(R.string.parked);}


    /**
     * Fixed answers to the TrinketCommand interface; the other hooks in this class are empty or
     * return null.
     */
    @Override
    public boolean sendStartIntent(Context context)
    {
        return true;
    }

    @Override
    public boolean sendResultIntent(Context context)
    {
        return false;
    }

    @Override
    public void proccesToLocalStorage(Context context)
    {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void proccesCommand(Context context)
    {
        // Also stores the context that updateHistory later passes to updateHistoryItemForProgress.
        setupLocalService(context);

        currentState = localService.getTrinketState(pushBody.getID());
        // With no stored state, nothing is saved, updated or broadcast.
        if (currentState != null)
        {
            // Writes the state back exactly as it was read; nothing from the push is applied to it
            // here.
            localService.saveTrinketState(currentState);
            setupRemoteService(context);

            // операция завершена успешно...
            HistoryItem probHistoryItem = updateHistory(pushBody);

            // The success broadcast carries the history record, which is null when no record
            // matched the push.
            String message = context.getString(R.string.command_parking);
            sendIntentOk(context, message, probHistoryItem);
        }
    }

    @Override
    public String statusTextForIntent(Context context)
    {
        return null;
    }

    @Override
    public void proccesHistory(Context context) {

    }

    /**
     * Caches the context in this.context and creates each service only once; a later call keeps
     * the existing services but replaces the context.
     */
    public void setupLocalService(Context context)
    {
        this.context = context;
        if (localService == null)
        {
            localService = DataProvider.getInstance(context).createLocalService(context);
        }

        if (preferService == null)
        {
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
        }
    }

    public void setupRemoteService(Context context)
    { }

    /**
     * Deletes the stored copy by ID, then adds a date field with the current time as hour:minute
     * over day.month.year. When state is non-null it copies the coordinates and geocoded address
     * onto the record and adds a position field. Finally it saves the record again with the new
     * field list.
     */
    public void updateHistoryItemForProgress(HistoryItem item, TrinketState state, Context context)
    {
        setupLocalService(context);
        localService.deleteHistoryItem(item.getId());

        List<DetailedHistoryItem> itemsArray = new ArrayList<DetailedHistoryItem>();
        addItem(item, itemsArray, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        if (state != null)
        {
            item.setLatitude((float)state.getLatitude());
            item.setLongitude((float)state.getLongitude());
            item.setAddressFromGeocoding(state.getAddressFromGeocoding());

            String position = state.getAddressFromGeocoding();
            // A null or empty address falls back to latitude and longitude on two lines, so the
            // position field always has a value when state is present.
            if (position != null && position.length() > 0)
                addItem(item, itemsArray, context.getString(R.string.position), position);
            else
                addItem(item, itemsArray, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
        }

        item.setFields(itemsArray);
        localService.saveHistoryItem(item);
    }

    /**
     * Finds the first history record whose trinket ID and command ID match the push and returns it
     * after the update; returns null when none match, and then nothing is written.
     */
    private HistoryItem updateHistory(PushBody body)
    {
        List<HistoryItem> historyItems = localService.getHistoryItems();

        for (int i = 0; i < historyItems.size(); i++)
        {
            HistoryItem item = historyItems.get(i);
            if (item.getTrinketID() == body.getID() && item.getCmdId() == body.getCommandID())
            {
                HistoryItem databaseHistoryItem = localService.getHistoryItem(item.getId());

                // 1 - command executed successfully
                databaseHistoryItem.setStatus(1);
                databaseHistoryItem.setDate((new Date()).getTime());
                databaseHistoryItem.setPushRecieved(true);
                databaseHistoryItem.setUpdated(true);
                // The save returns an ID and the record is reloaded by it, so the rebuild that
                // follows works on what was stored.
                long itemID = localService.saveHistoryItem(databaseHistoryItem);
                databaseHistoryItem = localService.getHistoryItem(itemID);
                updateHistoryItemForProgress(databaseHistoryItem, currentState, context);

                // Saves once more after the rebuild, which has already saved the record itself.
                localService.saveHistoryItem(databaseHistoryItem);

                return databaseHistoryItem;
            }
        }

        return null;
    }

    /**
     * Uses the same match as updateHistory, but marks the record failed and stores the push
     * message as its operation description, without rebuilding the detail fields.
     */
    private HistoryItem updateHistoryForError(PushBody body)
    {
        setupLocalService(context);

        List<HistoryItem> historyItems = localService.getHistoryItems();

        for (int i = 0; i < historyItems.size(); i++)
        {
            HistoryItem item = historyItems.get(i);
            if (item.getTrinketID() == body.getID() && item.getCmdId() == body.getCommandID())
            {
                HistoryItem databaseHistoryItem = localService.getHistoryItem(item.getId());

                // 2 - command failed
                databaseHistoryItem.setStatus(2);
                databaseHistoryItem.setDate((new Date()).getTime());
                databaseHistoryItem.setPushRecieved(true);
                databaseHistoryItem.setUpdated(true);
                long itemID = localService.saveHistoryItem(databaseHistoryItem);
                databaseHistoryItem = localService.getHistoryItem(itemID);

                databaseHistoryItem.setOperationDescription(body.getMessage());
                localService.saveHistoryItem(databaseHistoryItem);

                return databaseHistoryItem;
            }
        }

        return null;
    }

    public void addItem(HistoryItem probHistoryItem, List<DetailedHistoryItem> array, String name, String status)
    {
        DetailedHistoryItem item = new DetailedHistoryItem();

        item.setName(name);
        item.setStatus(status);
        // Each detail field keeps a link back to its parent history record.
        item.setHistoryItem(probHistoryItem);

        array.add(item);
    }

    /**
     * Broadcasts a failed status through the local broadcast manager, on an action made from the
     * package name. Before that it sets the trinket's command entry to active state 3 and stores
     * it, which uses localService, so setupLocalService must have run.
     */
    public void sendIntentFalse(Context context, String errorString, HistoryItem historyItem)
    {
        String name = context.getApplicationContext().getPackageName();

        Intent statusIntent = new Intent(name + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", errorString);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);

        if (historyItem != null)
        {
            statusIntent.putExtra("HISTORY_ID", historyItem.getId());
            statusIntent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null)
        {
            statusIntent.putExtra("TRINKET_ID", currentState.getId());
            statusIntent.putExtra("TRINKET_ITEM", currentState);
        }

        TrinketStateCommand trinketStateCommand = commandForOperation();

        if (trinketStateCommand != null)
        {
            trinketStateCommand.setActiveState(3);
            trinketStateCommand.setUpdated(new Date());

            if (historyItem != null)
                trinketStateCommand.setLastHistoryID(historyItem.getId());

            localService.saveTrinketStateCommand(trinketStateCommand);
        }

        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
    }


    /**
     * Success counterpart of sendIntentFalse: it sends the same extras on the same action, but
     * sets active state 2 and the succeeded title status; errorString carries the success message
     * here.
     */
    public void sendIntentOk(Context context, String errorString, HistoryItem historyItem)
    {
        String name = context.getApplicationContext().getPackageName();

        Intent statusIntent = new Intent(name + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", errorString);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);

        if (historyItem != null)
        {
            statusIntent.putExtra("HISTORY_ID", historyItem.getId());
            statusIntent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null)
        {
            statusIntent.putExtra("TRINKET_ID", currentState.getId());
            statusIntent.putExtra("TRINKET_ITEM", currentState);
        }

        TrinketStateCommand trinketStateCommand = commandForOperation();

        if (trinketStateCommand != null)
        {
            trinketStateCommand.setActiveState(2);
            trinketStateCommand.setUpdated(new Date());

            if (historyItem != null)
                trinketStateCommand.setLastHistoryID(historyItem.getId());

            localService.saveTrinketStateCommand(trinketStateCommand);
        }

        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
    }

    /**
     * Returns null when there is no current state; otherwise returns whatever commandForName gives
     * for "Parking".
     */
    public TrinketStateCommand commandForOperation()
    {
        TrinketStateCommand command = null;
        if (currentState != null)
            command = currentState.commandForName(commandName());

        return command;
    }
}
