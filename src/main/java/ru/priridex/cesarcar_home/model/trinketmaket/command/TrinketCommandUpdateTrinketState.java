/*
 * Fetches the vehicle state of one trinket from the remote service, merges it into the stored
 * trinket state and broadcasts the merged state. The merge runs only when latitude or longitude
 * differ from the stored values, and a change in doors, ignition or service state moves the
 * matching command from active state 1 to 2. op_result, inherited from TrinketCommandBase along
 * with the services, carries the outcome between steps: when it is null or not in an ok state,
 * nothing is broadcast.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.response.VehicleState;

public class TrinketCommandUpdateTrinketState extends TrinketCommandBase {

	private long trinketId;
	private TrinketState state;
	private VehicleState vehicleState;

	public TrinketCommandUpdateTrinketState(long trinketId) {
		this.trinketId = trinketId;
	}

	@Override
	public void proccesCommand(Context context) {
		setupRemoteService(context);
		setupLocalService(context);		
		// A null reply marks the operation failed; otherwise op_result becomes a success unless
		// one was already set.
		vehicleState = remoteService.getVehicleState(trinketId);
		if (vehicleState == null) {
			op_result = new OperationResult(false);
		}

		if (op_result == null) {
			op_result = new OperationResult(true);
		}
	}

	@Override
	public void proccesToLocalStorage(Context context) {
		setupLocalService(context);		

		try {
			state = localService.getTrinketState(trinketId);
			// Exact equality on both coordinates counts as no change: op_result is cleared so
			// sendResultIntent broadcasts nothing, and nothing is saved.
			if (state.getLatitude() == vehicleState.getLatitude()
					&& state.getLongitude() == vehicleState.getLongitude()) {
				op_result = null;
			} else {				 
				//fill
				state.setAttention(vehicleState.getAttention());
				// E.g. stored doors closed, fetched doors open and a "Doors" command at state 1:
				// that command moves to 2 with the current time, while a command at any other
				// state is left alone.
				if (state.isDoorsOpened() != vehicleState.isDoorsOpened()) {
					TrinketStateCommand command = state
							.commandForName("Doors");
					if (command != null) {
						if (command.getActiveState() == 1) {
							command.setActiveState(2);
							command.setUpdated(new Date());
						}
					}				
					// "DoorsOpenClose" gets the same treatment on its own, whatever happened to
					// "Doors".
					command = state
							.commandForName("DoorsOpenClose");
					if (command != null) {
						if (command.getActiveState() == 1) {
							command.setActiveState(2);
							command.setUpdated(new Date());
						}
					}				
				}
				// Assigned only after the comparison above, which needs the stored value.
				state.setDoorsOpened(vehicleState.isDoorsOpened());

				if (state.isIgnitionEnabled() != vehicleState.isIgnitionEnabled()) {
					TrinketStateCommand command = state
							.commandForName("EngineStart");
					if (command != null) {
						if (command.getActiveState() == 1) {
							command.setActiveState(2);
							command.setUpdated(new Date());
						}
					}
				}
				state.setIgnitionEnabled(vehicleState.isIgnitionEnabled());
				state.setLatitude(vehicleState.getLatitude());
				state.setLongitude(vehicleState.getLongitude());
				state.setSecurityEnabled(vehicleState.isSecurityEnabled());
				if (state.isServiceStateEnabled() != vehicleState.isServiceState()) {
					TrinketStateCommand command = state
							.commandForName("ServiceState");
					if (command != null) {
						if (command.getActiveState() == 1) {
							command.setActiveState(2);
							command.setUpdated(new Date());
						}
					}
				}
				state.setServiceStateEnabled(vehicleState.isServiceState());
				state.setServiceStateFrom(vehicleState.getServiceStateFrom());
				state.setServiceStateUntil(vehicleState.getServiceStateUntil());
				state.setSpeed(vehicleState.getSpeed());
				state.setUpdated(vehicleState.getUpdated());
				state.setUpdatedCoordinate(vehicleState.getUpdateCoordinate());
				// The address is looked up from the new coordinates, in the language named by the
				// language string resource.
				String geocoding = remoteService.reverseGeocode(
						state.getLatitude(), 
						state.getLongitude(), 
						context.getString(R.string.language));
				
				state.setAddressFromGeocoding(geocoding);
				localService.saveTrinketState(state);
			}
		} catch (Exception e) {
			// Any exception, such as the one thrown when the fetched vehicle state or the stored
			// state is null, clears op_result, so nothing is broadcast.
			op_result = null;
		}

	}

	@Override
	public boolean sendResultIntent(Context context) {
		// Returns true whether or not anything is broadcast.
		if (op_result == null || !op_result.isState())
			return true;

		String packageName = context.getApplicationContext().getPackageName();
		// The action is the app's package name plus this fixed suffix, e.g. package "a.b" gives
		// "a.b:com.cesar.home.dataprovider.updateobject".
		String broadCName = packageName.concat(
				":com.cesar.home.dataprovider.updateobject");
		
		Intent intent = new Intent(broadCName);
		intent.putExtra("TRINKET_ID", trinketId);
		intent.putExtra("TRINKET_STATE", state);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		return true;
	}

	@Override
	public void proccesHistory(Context context) {
	}

	@Override
	public String statusTextForIntent(Context context) {
		return null;
	}

	@Override
	public boolean sendStartIntent(Context context) {
		return true;
	}

}
