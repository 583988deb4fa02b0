/*
 * Fetches the user's phone number from the remote service, stores a non-empty one in preferences
 * and broadcasts it under the userphone response action with the user_number extra.
 * sendStartIntent first broadcasts the number already held in preferences, if any, and then
 * returns the constructor's needUpdate flag. TrinketCommandLogin runs proccesCommand and
 * proccesToLocalStorage on an instance of this class to refresh the stored number after a
 * successful login.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;

public class TrinketCommandGetPhone implements TrinketCommand {
    /**
     * Created once by setupLocalService and reused by every later step.
     */
    private PreferencesService preferService;
	
	private String phoneNumber = null;
	private boolean needUpdate = false;
	
	public TrinketCommandGetPhone(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	
	//MARK: - TrinketCommand
	@Override
	public void proccesCommand(Context context) {
		RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
		phoneNumber = remoteService.getPhoneNumber();		
	}

	@Override
	public void proccesToLocalStorage(Context context) {
		// A null or empty number leaves the stored one untouched.
		if (phoneNumber == null || phoneNumber.length() <= 0)
			return;
		setupLocalService(context);
		preferService.setUserNumber(phoneNumber);
	}

	@Override
	public boolean sendResultIntent(Context context) {		
		
		String broadcastName = "ru.priridex.cesarcar.subaruconnect.datarequest.response.userphone";
		Intent intent = new Intent(broadcastName);
		if (phoneNumber != null) {
			if (phoneNumber.length() > 0) {				
				// The extra is present only for a non-empty number, so a failed fetch sends the
				// action without it.
				intent.putExtra("user_number", phoneNumber);
			}
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
		
		return false;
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
		
		setupLocalService(context);
		// Reads the cached number into the same field that proccesCommand writes later.
		phoneNumber = preferService.getUserNumber();
		if (phoneNumber != null) {
			if (phoneNumber.length() > 0) {				
				String broadcastName = "ru.priridex.cesarcar.subaruconnect.datarequest.response.userphone";
				Intent intent = new Intent(broadcastName);
	
				intent.putExtra("user_number", phoneNumber);
				
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);				
			}
		}		
		// Cleared after the cached broadcast so proccesToLocalStorage and sendResultIntent act
		// only on what proccesCommand fetches and never re-save the cached value.
		phoneNumber = null;
		return needUpdate;		
	}
	
    public void setupLocalService(Context context) {
    	if (preferService == null) {
    		preferService = DataProvider.getInstance(context).createPreferencesService(context);
    	}
    }	

}
