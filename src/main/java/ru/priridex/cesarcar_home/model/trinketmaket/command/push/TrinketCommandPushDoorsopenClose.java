/*
 * Handles a push reply for a doors open or close command on one trinket; openDoors or closeDoors
 * picks which command entry it updates. proccesCommand loads the stored TrinketState by the push
 * ID and stops if none exists. On a successful push it sets or toggles the doors flag, saves the
 * state, calls the remote service, marks the matching history item done with date and position
 * details, and broadcasts a success status labelled by the new doors flag. On a failed push it
 * marks that history item failed with the push message and broadcasts a failure status labelled by
 * the chosen command. The Context, services and currentState set at the start of proccesCommand
 * are shared by the later helpers.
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

public class TrinketCommandPushDoorsopenClose  implements TrinketCommand {

    /**
     * Push payload given at construction; its ID selects the trinket, and with its command ID it
     * selects the history item.
     */
    private PushBody pushBody;
    /**
     * False by default, so commandName gives DoorsOpen unless closeDoors has been called.
     */
    private boolean openDoor;
    /**
     * Set by setupLocalService; updateHistory passes it on to setupLocalService and
     * updateHistoryItemForProgress.
     */
    private Context context;
    /**
     * The three services are created lazily by the setup methods and kept once set, so a service
     * assigned from outside before the first setup call is used as it is.
     */
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;

    /**
     * Loaded by proccesCommand and null before that, so commandForOperation returns null and the
     * intents leave out their trinket extras if called earlier.
     */
    private TrinketState currentState = null;

    public TrinketCommandPushDoorsopenClose(PushBody push) {
        pushBody = push;
    }

    /**
     * openDoors sets the flag to false and closeDoors sets it to true. Either must be called
     * before proccesCommand, because the command entry, the error label and TRINKET_CMD_CODE all
     * come from commandName.
     */
    public void openDoors() {
        this.openDoor = false;
    }
    public void closeDoors(){
        this.openDoor = true;
    }

    /**
     * False maps to DoorsOpen and true maps to DoorsClose.
     */
    public String commandName(){
        if(openDoor == false)
            return "DoorsOpen";
        return "DoorsClose";

    }

    public void setupLocalService(Context context){
        this.context = context;
        if (localService == null)
            localService = DataProvider.getInstance(context).createLocalService(context);
        if (preferService == null)
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
    }
    /**
     * Within this class it is called only on the success path, so a failed push never creates the
     * remote service.
     */
    public void setupRemoteService(Context context){
        if (remoteService == null)
            remoteService = DataProvider.getInstance(context).getRemoteService();
    }

    public String statusTextForIntent(Context context){
        return null;
    }

    @Override
    public void proccesHistory(Context context) {
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {

        // Must come before the state load: it fills localService and the context field that the
        // history helpers use later.
        setupLocalService(context);
        currentState = localService.getTrinketState(pushBody.getID());
        // With no stored state for this trinket nothing is saved, no history item is updated and
        // no broadcast is sent.
        if (currentState == null)
            return;

        if (pushBody.isState()) {
            String doorsString = pushBody.getDoors();
            // A non-empty doors value sets the flag directly: "close" means closed and any other
            // text means opened. A null or empty value flips the stored flag.
            if (doorsString != null && doorsString.length() > 0) {
                if (doorsString.equals("close"))
                    currentState.setDoorsOpened(false);
                else
                    currentState.setDoorsOpened(true);
            } else {
                if (currentState.isDoorsOpened())
                    currentState.setDoorsOpened(false);
                else
                    currentState.setDoorsOpened(true);
            }

            // The changed state is written back at once; the same object is later put into the
            // broadcast as TRINKET_ITEM.
            localService.saveTrinketState(currentState);

            setupRemoteService(context);
            // Called with the trinket ID and the push's command code; nothing it returns is used
            // here.
            remoteService.checkVehicleOwnership(pushBody.getID(), pushBody.getCmdCode());

            // Null when no history item matches; the broadcast then carries no history extras and
            // the command entry keeps its old last history ID.
            HistoryItem resultItem = updateHistory(pushBody);


            // The label follows the doors flag just set, not commandName; for example, a doors
            // value of "close" gives the close_doors label.
            String actionString = actionStringForHistoryItem(context);
            String text = context.getString(R.string.cmd_ok).replace("*c", actionString);
            sendIntentOk(context, text, resultItem);
        } else {
            // On error the state is unchanged, so the label names the command that failed.
            String actionString = context.getString(commandName().equals("DoorsOpen") ? R.string.open_doors : R.string.close_doors);

            // Marks the matching item failed before the text is built; a null result leaves the
            // history extras out of the broadcast.
            HistoryItem resultItem = updateHistoryForError(pushBody);

            // The message fills *e in lower case; without one the unknown_error text is used,
            // while the history item gets the raw message as its description.
            String errString = pushBody.getMessage();
            if (errString == null)
                errString = context.getString(R.string.unknown_error);

            String text = context.getString(R.string.cmd_error).replace("*c", actionString).replace("*e", errString.toLowerCase());
            sendIntentFalse(context, text, resultItem);
        }
    }


    /**
     * Takes the first history item whose trinket ID and command ID match the push, reloads it,
     * sets status 1, the current time and the push-received and updated flags, saves it, reloads
     * the saved copy, adds the date and position details and saves again. Returns null when
     * nothing matches.
     */
    private HistoryItem updateHistory(PushBody pushBody){
        setupLocalService(context);
        List<HistoryItem> items = localService.getHistoryItems();
        for(HistoryItem item : items){
            if(item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()){
                item = localService.getHistoryItem(item.getId());
                item.setStatus(1); // 1 Успешно
                item.setDate(new Date().getTime());
                item.setPushRecieved(true);
                item.setUpdated(true);
                long savedItemId = localService.saveHistoryItem(item);
                item = localService.getHistoryItem(savedItemId);
                // Uses the state proccesCommand has just changed, so the position detail comes
                // from that state.
                updateHistoryItemForProgress(item, currentState, context);
                localService.saveHistoryItem(item);
                return item;
            }
        }
        return null;
    }

    /**
     * Same lookup as updateHistory, but sets status 2 and stores the push message as the operation
     * description. It makes no setup call of its own and uses the localService created at the
     * start of proccesCommand.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody){
        List<HistoryItem> items = localService.getHistoryItems();
        for(HistoryItem item : items){
            if(item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()){
                item = localService.getHistoryItem(item.getId());
                item.setStatus(2); // 2 Ошибка
                item.setDate(new Date().getTime());
                item.setPushRecieved(true);
                item.setUpdated(true);
                long savedItemId = localService.saveHistoryItem(item);
                item = localService.getHistoryItem(savedItemId);
                item.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(item);
                return item;
            }
        }
        return null;
    }


    /**
     * Fixed answers to the TrinketCommand queries; the result broadcast comes from sendIntentOk or
     * sendIntentFalse instead.
     */
    @Override
    public boolean sendStartIntent(Context context) {
        return true;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return false;
    }

    @Override
    public void proccesToLocalStorage(Context context) {
    }

    /**
     * Looks up the stored command entry by commandName, so the open or close choice decides which
     * entry the intents update.
     */
    public TrinketStateCommand commandForOperation(){
        if (currentState != null)
            return currentState.commandForName(commandName());
        return null;
    }

    /**
     * Returns null when no state is loaded; proccesCommand calls it only after a state exists.
     */
    public String actionStringForHistoryItem(Context context){
        String result = null;
        if (currentState != null) {
            if (currentState.isDoorsOpened()) {
                result = context.getString(R.string.open_doors);
            }
            else {
                result = context.getString(R.string.close_doors);
            }
        }
        return result;
    }

    /**
     * Deletes the stored item, then saves it again with a new detail list: a date row and, when a
     * state is given, a position row, with the state's coordinates (as float) and geocoded address
     * copied onto the item.
     */
    public void updateHistoryItemForProgress(HistoryItem item, TrinketState trinketState, Context context){
        setupLocalService(context);
        localService.deleteHistoryItem(item.getId());

        List<DetailedHistoryItem> dItems = new ArrayList<>();

        // The date row has the time on its first line and day.month.year on its second.
        addItem(item, dItems, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));

        if (trinketState != null) {
            item.setLatitude((float)trinketState.getLatitude());
            item.setLongitude((float)trinketState.getLongitude());
            item.setAddressFromGeocoding(trinketState.getAddressFromGeocoding());

            String addres = trinketState.getAddressFromGeocoding();
            // A non-empty geocoded address is shown; otherwise latitude and longitude appear on
            // two lines.
            if (addres != null && addres.length() > 0) {
                addItem(item, dItems, context.getString(R.string.position), addres);
            }
            else {
                addItem(item, dItems, context.getString(R.string.position), String.valueOf(trinketState.getLatitude()) + "\n" + String.valueOf(trinketState.getLongitude()));
            }
        }

        item.setFields(dItems);
        localService.saveHistoryItem(item);
    }

    /**
     * Each detail row points back to its history item before it is added to the list.
     */
    public void addItem(HistoryItem item, List<DetailedHistoryItem> items, String name, String status){
        DetailedHistoryItem dItem = new DetailedHistoryItem();
        dItem.setName(name);
        dItem.setStatus(status);
        dItem.setHistoryItem(item);
        items.add(dItem);
    }

    /**
     * Sends the success status inside the app through LocalBroadcastManager under the action made
     * of the package name plus :view.SHOW_STATUS_VIEW, and records active state 2 on the entry
     * chosen by commandName first.
     */
    public void sendIntentOk(Context context, String text, HistoryItem item) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", text);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);

        if(item != null) {
            intent.putExtra("HISTORY_ID", item.getId());
            intent.putExtra("HISTORY_ITEM", item);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", currentState);
        }

        // The command entry is saved before the broadcast goes out; when no entry matches, only
        // the intent is sent.
        TrinketStateCommand command = commandForOperation();
        if (command != null){
            command.setActiveState(2); //TitleStatusSuccesed
            command.setUpdated(new Date());
            if(item != null) {
                command.setLastHistoryID(item.getId());
            }
            localService.saveTrinketStateCommand(command);
        }

        intent.putExtra("TRINKET_CMD_CODE", commandName());

        intent.putExtra("STATUS_FOR_COMMAND",  TitleManager.TitleStatus.TitleStatusSuccesed.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as sendIntentOk, except that it sets active state 3 and sends the failed title status.
     */
    public void sendIntentFalse(Context context, String text, HistoryItem item) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", text);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);

        if(item != null) {
            intent.putExtra("HISTORY_ID", item.getId());
            intent.putExtra("HISTORY_ITEM", item);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", currentState);
        }

        TrinketStateCommand command = commandForOperation();
        if (command != null){
            command.setActiveState(3); //TitleStatusFailed
            command.setUpdated(new Date());
            if(item != null) {
                command.setLastHistoryID(item.getId());
            }
            localService.saveTrinketStateCommand(command);
        }

        // Sends DoorsOpen or DoorsClose according to the flag set by openDoors or closeDoors.
        intent.putExtra("TRINKET_CMD_CODE", commandName());

        intent.putExtra("STATUS_FOR_COMMAND",  TitleManager.TitleStatus.TitleStatusFailed.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
