/*
 * Logs in with a given credential through the remote service and, on success, saves the credential
 * in preferences and refreshes the stored phone number. The needUpdate flag picks one of two
 * modes: with false, sendStartIntent returns false and sendResultIntent only broadcasts the stored
 * credential; with true, a network check gates the run and the result is broadcast on the login
 * action along with the operation identifier. proccesCommand fills op_result, which
 * proccesToLocalStorage and sendResultIntent read afterwards.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.utils.Utils;

public class TrinketCommandLogin implements TrinketCommand {
    private PreferencesService preferService;
	
	private Credential credential = null;
	/**
	 * Null until proccesCommand gets a reply, and it stays null when no credential was given.
	 */
	private LoginStatus op_result = null;
	private boolean needUpdate = false;
	/**
	 * Caller-supplied identifier, echoed back in each login-result broadcast as UUID_EXTRA.
	 */
	private String operationIdentifier = null;
	
	public TrinketCommandLogin(Credential credential, boolean needUpdate, String UUID) {
		this.credential = credential;
		this.needUpdate = needUpdate;
		this.operationIdentifier = UUID;
	}
	
	//MARK: - TrinketCommand
	@Override
	public void proccesCommand(Context context) {		
		
		// With no credential, no remote call is made, so op_result stays null and nothing is
		// saved.
		if (this.credential == null)
		{			
			return;
		}
			
		RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
		op_result = remoteService.login(credential);
		
	}

	@Override
	public void proccesToLocalStorage(Context context) {
		if (op_result == null) {
			return;
		}
		// Only a successful login is saved; a failed one leaves the stored credential and phone as
		// they were.
		if (op_result.isLoginOk() == false) {
			return;
		}
		setupLocalService(context);
		preferService.saveCredential(credential);
		
		//load phone number
		TrinketCommandGetPhone getPhone = new TrinketCommandGetPhone(true);
		// The phone command is run only for its fetch and save; its broadcasts are not sent from
		// here.
		getPhone.proccesCommand(context);
		getPhone.proccesToLocalStorage(context);		
	}

	@Override
	public boolean sendResultIntent(Context context) {
		if (needUpdate == false) {
			setupLocalService(context);
			// Reads the stored credential instead of the one given to the constructor and
			// overwrites the field with it.
			credential = preferService.getCredential();
			
			Intent intent = new Intent("com.cesar.home.LoginScreen.credential");
			if (credential != null) {				
				intent.putExtra("CREDENTIAL_EXTRA", credential);
			}
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return false;
		}


		
		Intent intent = new Intent("com.cesar.home.LoginScreen.login");		
		if (op_result != null) {
			
			intent.putExtra("LOGIN_RESULT_EXTRA", op_result);
		}		
		// Always attached, even when op_result is null because the login call was skipped.
		intent.putExtra("UUID_EXTRA", operationIdentifier);		
		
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
		if (needUpdate == false)
		{
			return false;
		}
		
		// With no network, a login broadcast without extras goes out at once and false is
		// returned; otherwise true is returned.
		Boolean avaliableNetwork = Utils.isNetworkAvailable(context);
		if (avaliableNetwork == false) {
			String broadcastName = "com.cesar.home.LoginScreen.login";
			Intent intent = new Intent(broadcastName);
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
		}
		return avaliableNetwork;
	}
	
    public void setupLocalService(Context context) {
    	if (preferService == null) {
    		preferService = DataProvider.getInstance(context).createPreferencesService(context);
    	}
    }	

}
