/*
 * Refreshes the user's vehicles. sendStartIntent first loads the stored states and broadcasts them
 * as local data. proccesCommand then fetches vehicles from the remote service, and if the list is
 * empty it logs in again once and retries. proccesToLocalStorage reconciles the fetched vehicles
 * with the stored states, proccesHistory records alert entries, and sendResultIntent broadcasts
 * any failure plus the final list. The states, vehicles and op_result fields carry data between
 * these steps, so the steps rely on being called in that order on one instance.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleCommand;
import ru.priridex.cesarcar_home.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarcar_home.model.response.VehicleState;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandGetAllObjects extends TrinketCommandBase
{
    /**
     * Filled from storage by sendStartIntent and changed in place by proccesToLocalStorage; this
     * list is what both the start and the result broadcasts carry.
     */
    private ArrayList<TrinketState> states = new ArrayList<>();
    /**
     * Remote result of proccesCommand; a null or empty value marks the fetch as failed.
     */
    private List<Vehicle> vehicles = new ArrayList<>();

    /**
     * Gates proccesHistory; when false, no alert entries are created.
     */
    private boolean needUpdate = false;
    /**
     * Passed through unchanged to the result broadcast as TRINKETS_DOWNLOADING_FROM_LOGIN.
     */
    private boolean fromLoginScreen = false;
    /**
     * True only during the recursive proccesCommand call made after a relogin, so an empty list on
     * that second attempt does not start another login.
     */
    private boolean reloggedIn = false;

    public TrinketCommandGetAllObjects(boolean needUpdate, boolean fromLoginScreen)
    {

        super();
        this.needUpdate = needUpdate;
        this.fromLoginScreen = fromLoginScreen;
    }

    /**
     * Runs a schedule command for one trinket directly on the caller's thread, calling start,
     * process and result in that order; its local-storage and history steps are not called.
     */
    private void getAutoStartSchedule(String trinketId, Context context) {
        TrinketCommandGetAutoStartSchedule trinketCommand = new TrinketCommandGetAutoStartSchedule(trinketId);

        trinketCommand.sendStartIntent(context);
        trinketCommand.proccesCommand(context);
        trinketCommand.sendResultIntent(context);

    }

    /**
     * Returns the first stored command whose code equals the vehicle command's code. It returns
     * null when either input is null, the list is empty or no code matches.
     */
    private TrinketStateCommand getCommandFromVehicleCmd(VehicleCommand cmd, List<TrinketStateCommand> commands)
    {
        if(commands == null || cmd == null || commands.size() == 0) return null;

        TrinketStateCommand result = null;

        for (TrinketStateCommand command : commands)
        {
            if(command.getCmdCode().equals(cmd.getCommandCode()))
            {
                result = command;
                break;
            }
        }

        return result;
    }

    /**
     * Linear search by id that returns the first matching state. It returns null when states is
     * null or empty or when no state has the vehicle's id.
     */
    private TrinketState getStateForVehicle(Vehicle vehicle)
    {
        if(states == null || states.size() == 0) return null;

        TrinketState result = null;
        for(TrinketState state : states)
        {
            if(state.getId() == vehicle.getId())
            {
                result = state;
                break;
            }
        }
        return result;
    }

    /**
     * Copies only the on/off flag and the button number; the command code and the active state are
     * left as they are.
     */
    private void updateCommandFromVehicleCmd(TrinketStateCommand stateCommand, VehicleCommand cmd)
    {
        stateCommand.setActivated(cmd.isState());
        stateCommand.setButtonNumber(cmd.getButtonNumber());
    }

    /**
     * Reconciles one state's commands with the ones the vehicle reports. Matching commands are
     * updated, stored commands the vehicle no longer lists are removed, and missing ones are
     * created. Example: stored {A, B} and vehicle {B, C} gives B updated, A removed and C created
     * and appended. Finally, every command whose code the vehicle lists as incomplete is marked
     * active state 1.
     */
    private void updateCommandsForStateFromVehicle(TrinketState state, Vehicle vehicle, Context context)
    {
        if(state == null || vehicle == null || vehicle.getCommands() == null) return;

        // A working copy: each matched command is removed from it, so after the loop it holds only
        // the stored commands with no vehicle counterpart.
        ArrayList<TrinketStateCommand> stateCommands = new ArrayList<>();

        if(state.getCommands() != null && state.getCommands().size() > 0)
        {
            stateCommands.addAll(state.getCommands());
        }

        Collection<VehicleCommand> vhclCommands = vehicle.getCommands();
        ArrayList<VehicleCommand> lossCommands = new ArrayList<>();
        TrinketStateCommand tempCommand;

        for (VehicleCommand cmd : vhclCommands)
        {
            tempCommand = getCommandFromVehicleCmd(cmd, stateCommands);

            if(tempCommand != null)
            {
                updateCommandFromVehicleCmd(tempCommand, cmd);
                localService.saveTrinketStateCommand(tempCommand);
                stateCommands.remove(tempCommand);
            }
            else
            {
                lossCommands.add(cmd);
            }
        }

        // commands left here are no longer reported by the vehicle
        localService.removeTrinketStateCommands(stateCommands, state);

        // New commands are linked to the state through setState, saved, and appended to the
        // state's own list, so the incomplete-command pass below can see them.
        for(VehicleCommand cmd : lossCommands)
        {
            tempCommand = new TrinketStateCommand();
            tempCommand.setState(state);
            tempCommand.setCmdCode(cmd.getCommandCode());
            updateCommandFromVehicleCmd(tempCommand, cmd);
            localService.saveTrinketStateCommand(tempCommand);
            state.getCommands().add(tempCommand);
        }

        if(vehicle.getState() != null)
        {

            Collection<VehicleIncompleteCommand> incompleteCommand = vehicle.getState().getIncompleteCommands();

            if(incompleteCommand != null)
            {
                // Each stored command whose code appears among the incomplete codes gets active
                // state 1 and a new timestamp. On a later refresh, updateStateFromVehivcle moves a
                // 1 to 2 when the matching vehicle flag changes.
                for (VehicleIncompleteCommand command : incompleteCommand) {
                    for (TrinketStateCommand command_ : state.getCommands()) {
                        if (command_.getCmdCode().equals(command.getCode())) {
                            command_.setActiveState(1);
                            command_.setUpdated(new Date());

                            localService.saveTrinketStateCommand(command_);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills in missing addresses on stored history items by reverse geocoding each item's
     * coordinates with the app's language string. Each item is saved right after it gets an
     * address, and items that already have a non-empty address are skipped. It makes one remote
     * call per item it updates.
     */
    private void updateHistoryLocaion(Context context)
    {
        setupLocalService(context);

        List<HistoryItem> itemsForUpdate = localService.getHistoryItems();
        if(itemsForUpdate != null && itemsForUpdate.size() > 0)
        {
            RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();

            for (HistoryItem item : itemsForUpdate)
            {
                if(item.getAddressFromGeocoding() == null || item.getAddressFromGeocoding().length() == 0)
                {
                    String address = remoteService.reverseGeocode(item.getLatitude(), item.getLongitude(), context.getString(R.string.language));
                    item.setAddressFromGeocoding(address);

                    localService.saveHistoryItem(item);
                }
            }
        }
    }

    /**
     * Copies vehicle data onto the stored state and returns it; it returns null when either
     * argument is null or the ids differ. For doors, ignition and service state, each flag is
     * compared with the stored value before the new one is written. On a change, the related named
     * command that is in active state 1 moves to 2, so each check must stay ahead of its setter.
     */
    private TrinketState updateStateFromVehivcle(TrinketState state, Vehicle vehicle, Context context)
    {
        if(state == null || vehicle == null || state.getId() != vehicle.getId()) return null;

        // The old position and address are captured before the new coordinates are written, then
        // passed to updateAddress below.
        double oldLatitude = state.getLatitude();
        double oldLongitude = state.getLongitude();
        String oldAddress = state.getAddressFromGeocoding();

        if(vehicle.getState() != null)
        {
            VehicleState vState = vehicle.getState();

            state.setAttention(vState.getAttention());

            if(state.isDoorsOpened() != vState.isDoorsOpened())
            {
                TrinketStateCommand command = state.commandForName("Doors");
                if(command != null && command.getActiveState() == 1)
                {
                    command.setActiveState(2);
                    command.setUpdated(new Date());
                }

                command = state.commandForName("DoorsOpenClose");
                if(command != null && command.getActiveState() == 1)
                {
                    command.setActiveState(2);
                    command.setUpdated(new Date());
                }
            }

            state.setDoorsOpened(vState.isDoorsOpened());

            if(state.isIgnitionEnabled() != vState.isIgnitionEnabled())
            {
                TrinketStateCommand command = state.commandForName("EngineStart");
                if(command != null && command.getActiveState() == 1)
                {
                    command.setActiveState(2);
                    command.setUpdated(new Date());
                }
            }

            state.setIgnitionEnabled(vState.isIgnitionEnabled());
            state.setLatitude(vState.getLatitude());
            state.setLongitude(vState.getLongitude());
            state.setSecurityEnabled(vState.isSecurityEnabled());

            if(state.isServiceStateEnabled() != vState.isServiceState())
            {
                TrinketStateCommand command = state.commandForName("ServiceState");
                if(command != null && command.getActiveState() == 1)
                {
                    command.setActiveState(2);
                    command.setUpdated(new Date());
                }
            }

            state.setServiceStateEnabled(vState.isServiceState());

            state.setServiceStateFrom(vState.getServiceStateFrom());
            state.setServiceStateUntil(vState.getServiceStateUntil());

            state.setSpeed(vState.getSpeed());
            state.setUpdated(vState.getUpdated());
            state.setUpdatedCoordinate(vState.getUpdateCoordinate());
        }

        state.setMark(vehicle.getMark());
        state.setModel(vehicle.getModel());
        state.setPin(vehicle.getPin());
        state.setPlate(vehicle.getPlate());

        // The plate becomes the display name only when no name is set, so an existing name is kept
        // across refreshes.
        if(state.getName() == null || state.getName().length() == 0)
        {
            state.setName(vehicle.getPlate());
        }

        // The stored name for this id is seeded with the pin only when it is empty; an existing
        // stored name is left alone.
        String pinName = preferService.getTrinketName(state.getId());

        if(pinName == null || pinName.length() == 0)
        {
            preferService.setTrinketName(state.getId(), state.getPin());
        }

        // Runs after the new coordinates are set and before the commands are reconciled.
        updateAddress(context, oldLatitude, oldLongitude, oldAddress, state);

        updateCommandsForStateFromVehicle(state, vehicle, context);

        return state;
    }

    /**
     * Appends one detail row holding a title and a value, linked to the given history item; the
     * caller owns the list and attaches it with setFields.
     */
    public void addItem(HistoryItem item, List<DetailedHistoryItem> fields, String title, String value) {
        DetailedHistoryItem f = new DetailedHistoryItem();
        f.setName(title);
        f.setStatus(value);
        f.setHistoryItem(item);
        fields.add(f);
    }

    /**
     * A null or empty vehicle list counts as a failure, described as a connection error when there
     * is no network and as a server error otherwise. With network and on the first attempt, it
     * gets a Firebase instance id and logs in again with the stored credential and that token. On
     * success it calls itself once with reloggedIn set. Any exception on that path is swallowed,
     * leaving the failure result in place.
     */
    @Override
    public void proccesCommand(Context context)
    {
        setupRemoteService(context);

        vehicles = remoteService.getVehicles();

        // Recreated on every call, including the recursive one, so the result of the last attempt
        // is the one later steps see.
        op_result = new OperationResult();
        op_result.setState(true);

        if(vehicles == null || vehicles.size() == 0)
        {
            op_result.setState(false);
            op_result.setDescription(context.getString(R.string.server_error_lowercase));

            if(! Utils.isNetworkAvailable(context))
            {
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            }
            else if(! reloggedIn)
            {
                try
                {
                    setupLocalService(context);

                    Credential credential = preferService.getCredential();
                    Task<InstanceIdResult> instanceIdResult = FirebaseInstanceId.getInstance().getInstanceId();

                    // Blocks until the task finishes; failure is checked through isSuccessful
                    // below. Tasks.await throws when called on the main thread, and the outer
                    // catch would absorb that, so this expects to run on a worker thread.
                    try { Tasks.await(instanceIdResult); } catch (ExecutionException | CancellationException | InterruptedException ignored) { }

                    // The task is read after it completes; only a successful result leads to
                    // the login.
                    if(instanceIdResult.isSuccessful()) {
                        credential.setDeviceToken(instanceIdResult.getResult().getToken());
                        LoginStatus loginStatus = remoteService.login(credential);

                        // A failed or missing login returns here with op_result still marked as
                        // failed.
                        if(loginStatus == null || ! loginStatus.isLoginOk()) return;

                        reloggedIn = true;
                        proccesCommand(context);
                        // Reset after the retry so that a later call on this instance can try a
                        // relogin again.
                        reloggedIn = false;
                    }
                    else {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // When no token is available, the sentTokenToServer flag in the default
                        // preferences is cleared instead of logging in.
                        sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
                    }
                }
                catch(Exception err)
                {
                }

            }
        }
    }

    /**
     * On success, matches each fetched vehicle to a stored state by id. Matched states are updated
     * and saved, states with no vehicle are deleted from storage and from states, and vehicles
     * with no state get a new one. Example: stored ids {1, 2} and fetched {2, 3} gives 2 updated,
     * 1 deleted and 3 created. Schedules and history addresses are refreshed even when the fetch
     * failed.
     */
    @Override
    public void proccesToLocalStorage(Context context)
    {
        setupLocalService(context);

        // Starts as a copy of every state; each matched state is removed from it, so whatever
        // remains was reported by no vehicle.
        ArrayList<TrinketState> localStates = new ArrayList<>(states);
        TrinketState tempState;
        ArrayList<Vehicle> lossVehicle = new ArrayList<>();

        if(op_result.isState())
        {
            if(vehicles != null && vehicles.size() > 0)
            {
                for (Vehicle vhcl : vehicles)
                {
                    tempState = getStateForVehicle(vhcl);

                    if(tempState != null)
                    {
                        tempState = updateStateFromVehivcle(tempState, vhcl, context);

                        localService.updateTrinketState(tempState);
                        localStates.remove(tempState);

                    }
                    else
                    {
                        lossVehicle.add(vhcl);
                    }
                }
            }
            localService.deleteTrinketStates(localStates);

            for(TrinketState state : localStates)
            {
                states.remove(state);
            }

            for (Vehicle vhcl : lossVehicle)
            {
                tempState = new TrinketState();

                tempState.setId(vhcl.getId());

                // The bare state, holding only its id, is saved before it is filled.
                // updateStateFromVehivcle then saves its commands, and the state is saved again
                // with its full data.
                localService.updateTrinketState(tempState);

                updateStateFromVehivcle(tempState, vhcl, context);

                localService.updateTrinketState(tempState);

                states.add(tempState);
            }
        }

        // One schedule command per state, each making a remote call and two broadcasts.
        if(states != null) {
            for (TrinketState item : states) {
                getAutoStartSchedule(Long.toString(item.getId()), context);
            }
        }

        updateHistoryLocaion(context);
    }

    /**
     * Runs only when needUpdate is set and the fetch succeeded with states. For each state with
     * non-empty attention text, it stores an Alert history item with status 1 and a single details
     * row holding that text. It then links the item to the state through lastHistoryID and
     * broadcasts a status view intent carrying both.
     */
    @Override
    public void proccesHistory(Context context)
    {
        setupLocalService(context);

        if(!needUpdate || states == null || states.size() <= 0 || op_result == null || ! op_result.isState())
        {
            return;
        }

        String attention;
        HistoryItem historyItem;
        OperationResult opResult_forHistory;
        long historyItemId;
        ArrayList<DetailedHistoryItem> fields;

        for(TrinketState state : states)
        {
            attention = state.getAttention();

            if(attention == null || attention.length() <= 0) continue;

            opResult_forHistory = new OperationResult(true);
            opResult_forHistory.setDescription(attention);

            setupLocalService(context);

            historyItem = new HistoryItem();
            historyItem.setTrinketID(state.getId());
            historyId = historyItem.getId();
            historyItem.setStatus(1);
            historyItem.setDate(new Date().getTime());
            historyItem.setLastUpdate(historyItem.getDate());
            historyItem.setCommandCode("Alert");
            historyItem.setAction(context.getString(R.string.alert));
            historyItem.setOperationDescription(opResult_forHistory.getDescription());

            // The item is saved, read back by the returned id, deleted, and saved again with its
            // detail fields. The state and the intent use getId() as read after that second save.
            historyItemId = historyId = localService.saveHistoryItem(historyItem);

            historyItem = localService.getHistoryItem(historyItemId);

            localService.deleteHistoryItem(historyItem.getId());

            fields = new ArrayList<>();
            addItem(historyItem, fields, context.getString(R.string.details), opResult_forHistory.getDescription());
            historyItem.setFields(fields);
            localService.saveHistoryItem(historyItem);

            state.setLastHistoryID(historyItem.getId());
            localService.updateTrinketState(state);

            String packageName = context.getApplicationContext().getPackageName();
            // Add state to intent
            Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
            statusIntent.putExtra("STATUS_TEXT", context.getString(R.string.alert));
            statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);

            statusIntent.putExtra("TRINKET_ITEM", state);
            statusIntent.putExtra("TRINKET_ID", state.getId());
            statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

            statusIntent.putExtra("HISTORY_ITEM", historyItem);
            statusIntent.putExtra("HISTORY_ID", historyItem.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        }
    }

    /**
     * When op_result is missing or failed, it first broadcasts a failed status. Its text is the
     * cmd_error string with *c replaced by the refresh label and *e by the lower-cased error
     * description, or by the server error when op_result is null. It then broadcasts the object
     * list marked as not local, with states only when non-empty, and returns true.
     */
    @Override
    public boolean sendResultIntent(Context context)
    {
        // Send Failed status

        if(op_result == null || ! op_result.isState())
        {
            String packageName = context.getApplicationContext().getPackageName();
            Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
            // This first STATUS_TEXT is always overwritten by one of the two puts below.
            statusIntent.putExtra("STATUS_TEXT", statusTextForIntent(context));
            statusIntent.putExtra("IS_STATUS_FOR_COMMAND", false);
            statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());

            if(op_result != null)
                statusIntent.putExtra("STATUS_TEXT", context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.refresh)).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            else
                statusIntent.putExtra("STATUS_TEXT", context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.refresh)).replace("*e", context.getString(R.string.server_error_lowercase)));

            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        }

        // End Send Failed status.

        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":com.cesar.home.dataprovider.getobjects");
        intent.putExtra("TRINKETS_IS_LOCAL_EXTRA", false);
        intent.putExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", fromLoginScreen);

        if(states != null && states.size() > 0)
        {
            intent.putParcelableArrayListExtra("TRINKETS_EXTRA", states);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }

    /**
     * Loads the stored states into states before any remote work and broadcasts them flagged as
     * local. When storage returns nothing, states keeps its previous contents, and an empty list
     * is broadcast with neither extra. proccesToLocalStorage later reconciles against this list.
     */
    @Override
    public boolean sendStartIntent(Context context)
    {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":com.cesar.home.dataprovider.getobjects");

        setupLocalService(context);

        List localData = localService.getTrinketStates();

        if(localData != null)
        {
            states = new ArrayList(localData);
        }

        if(states != null && states.size() > 0)
        {
            intent.putParcelableArrayListExtra("TRINKETS_EXTRA", states);
            intent.putExtra("TRINKETS_IS_LOCAL_EXTRA", true);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }
}
