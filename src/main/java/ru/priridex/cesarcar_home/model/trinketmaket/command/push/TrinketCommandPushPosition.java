/*
 * Handles a position push for one trinket, and does nothing if no state is stored for the push ID.
 * When the push reports a state, the new coordinates, a reverse-geocoded address and, if both are
 * sent, two UTC timestamps are put on the stored state, which is then saved. Preferences record
 * the update, the matching history record is marked succeeded and rebuilt from the state, and a
 * success status is broadcast. Otherwise the matching record is marked failed with the push
 * message and a failure status is broadcast. Each broadcast also stores the trinket's "Position"
 * command entry with active state 2 or 3.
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

public class TrinketCommandPushPosition implements TrinketCommand
{
    private PushBody pushBody;
    private Context context;
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;

    /**
     * Filled by proccesCommand and read by updateHistory, both broadcasts and commandForOperation.
     */
    private TrinketState currentState = null;

    public TrinketCommandPushPosition(PushBody body)
    {
        pushBody = body;
    }

    public String commandName() {return "Position";}
    public String actionStringForHistoryItem(Context context) {return context.getString(R.string.position_cmd);}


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
        // Must run first: it creates localService and preferService and stores the context that
        // updateHistory passes on.
        setupLocalService(context);

        currentState = localService.getTrinketState(pushBody.getID());
        if (currentState != null)
        {
            // isState chooses the success path; false means the push reports a failed operation.
            if (pushBody.isState())
            {
                // The coordinates are set before geocoding and before updateHistory, which copies
                // them into the history record.
                currentState.setLatitude(pushBody.getLat());
                currentState.setLongitude(pushBody.getLon());

                setupRemoteService(context);
                // Looks up the address for the pushed coordinates, in the language given by the
                // app's language string.
                String address = remoteService.reverseGeocode(pushBody.getLat(), pushBody.getLon(), context.getString(R.string.language));
                currentState.setAddressFromGeocoding(address);

                String tlUpdateVal;
                String tlUpdateCoord;
                tlUpdateVal = pushBody.getUpdated();
                tlUpdateCoord = pushBody.getUpdateCoordinate();

                SimpleDateFormat formatter;
                // Both push timestamps are read as month/day/year with 24-hour time, in UTC.
                formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Both strings must be non-empty; if either is missing, neither date on the state
                // changes.
                if (tlUpdateVal != null && tlUpdateVal.length() > 0 && tlUpdateCoord != null && tlUpdateCoord.length() > 0)
                {
                    // If the first date parses and the second fails, only the updated date is set;
                    // a parse failure is printed and processing goes on.
                    try {
                        Date updateDate = formatter.parse(tlUpdateVal);
                        currentState.setUpdated(updateDate);

                        updateDate = formatter.parse(tlUpdateCoord);
                        currentState.setUpdatedCoordinate(updateDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Records the current time against the trinket ID, as a string, before the state
                // is saved.
                preferService.setCarLocationUpdateId(new Date().getTime(), Long.toString(currentState.getId()));
                localService.saveTrinketState(currentState);

                setupRemoteService(context);
                // Sends the push ID and command code to the remote service; the earlier setup call
                // already created the service, so the setup call just above creates nothing new.
                remoteService.checkVehicleOwnership(pushBody.getID(), pushBody.getCmdCode());

                String action = actionStringForHistoryItem(context);
                // Runs after the state has been updated and saved, because the rebuilt history
                // fields are read from currentState; returns null when no record matches.
                HistoryItem probHistoryItem = updateHistory(pushBody);

                preferService.setLocationUpdate(currentState.getId(), (new Date()).getTime());
                preferService.setRecentlyUpdate(true);

                // The *c placeholder in the success text is replaced with the action name.
                String message = context.getString(R.string.cmd_ok).replace("*c", action);
                sendIntentOk(context, message, probHistoryItem);
            }
            else
            {
                // выяснена ошибка операции
                String action = actionStringForHistoryItem(context);
                HistoryItem probHistoryItem = updateHistoryForError(pushBody);

                // A null push message falls back to the unknown-error text; the message is
                // lower-cased and put in for *e, and the action name is put in for *c.
                String errorStr = (pushBody.getMessage() != null) ? pushBody.getMessage() : context.getString(R.string.unknown_error);
                String message = context.getString(R.string.cmd_error).replace("*c", action).replace("*e", errorStr.toLowerCase());
                sendIntentFalse(context, message, probHistoryItem);
            }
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
     * Caches the context and creates each service only once; a later call keeps the existing
     * services but replaces the context.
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

    /**
     * Unlike the local services, the remote service is fetched from the provider rather than
     * created, and only on the first call.
     */
    public void setupRemoteService(Context context)
    {
        if (remoteService == null)
        {
            remoteService = DataProvider.getInstance(context).getRemoteService();
        }
    }

    /**
     * Requires a non-null state, since state is read without a check; proccesCommand makes sure of
     * this by stopping early when no state is stored. Deletes the stored copy by ID, then adds the
     * date, security, service, ignition, doors, speed and position fields in that order. It copies
     * the coordinates and address onto the record and saves it again.
     */
    public void updateHistoryItemForProgress(HistoryItem item, TrinketState state, Context context)
    {
        setupLocalService(context);
        localService.deleteHistoryItem(item.getId());

        List<DetailedHistoryItem> itemsArray = new ArrayList<DetailedHistoryItem>();
        addItem(item, itemsArray, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        addItem(item, itemsArray, context.getString(R.string.security), state.isSecurityEnabled() ? context.getString(R.string.security_on_status) : context.getString(R.string.security_off_status));
        addItem(item, itemsArray, context.getString(R.string.service), state.isServiceStateEnabled() ? context.getString(R.string.service_on_status) : context.getString(R.string.service_off_status));
        addItem(item, itemsArray, context.getString(R.string.ignition), state.isIgnitionEnabled() ? context.getString(R.string.ignition_on_status) : context.getString(R.string.ignition_off_status));
        addItem(item, itemsArray, context.getString(R.string.doors), state.isDoorsOpened() ? context.getString(R.string.doors_opened_status) : context.getString(R.string.doors_closed_status));
        // Speed is shown as the raw value, a space and the unit string.
        addItem(item, itemsArray, context.getString(R.string.speed), state.getSpeed() + " " + context.getString(R.string.speed_measurement));

        item.setLatitude((float)state.getLatitude());
        item.setLongitude((float)state.getLongitude());
        item.setAddressFromGeocoding(state.getAddressFromGeocoding());

        String position = state.getAddressFromGeocoding();
        // Falls back to latitude and longitude on two lines when the address is null or empty.
        if (position != null && position.length() > 0)
            addItem(item, itemsArray, context.getString(R.string.position), position);
        else
             addItem(item, itemsArray, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());

        item.setFields(itemsArray);
        localService.saveHistoryItem(item);
    }

    /**
     * Finds the first record matching the push's trinket ID and command ID, marks it succeeded,
     * rebuilds its fields and returns it; returns null with nothing written when none match.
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
                // The save returns an ID and the record is reloaded by it, so the rebuild works on
                // the stored copy.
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
     * Same match as updateHistory, but marks the record failed and does not rebuild its fields. It
     * calls setupLocalService with the cached context, so it relies on proccesCommand having set
     * that context.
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

                // The push message, which may be null, becomes the operation description after the
                // reload.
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
     * Broadcasts a failed status on an action made from the package name. It first sets the
     * "Position" command entry to active state 3, links it to the history record when there is
     * one, and stores it through localService.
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
     * Success counterpart of sendIntentFalse: same extras and action, but active state 2 and the
     * succeeded title status; errorString carries the success message here.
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
     * for "Position".
     */
    public TrinketStateCommand commandForOperation()
    {
        TrinketStateCommand command = null;
        if (currentState != null)
            command = currentState.commandForName(commandName());

        return command;
    }
}
