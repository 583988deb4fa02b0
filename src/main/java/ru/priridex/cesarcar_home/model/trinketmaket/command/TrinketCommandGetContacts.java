/*
 * Fetches the office list from the remote service, strips dashes from each phone, saves the list
 * locally and broadcasts it under the offices-update action. sendStartIntent first broadcasts
 * whatever offices are cached in local storage and then returns the needUpdate flag given to the
 * constructor. proccesCommand fills the offices field that proccesToLocalStorage and
 * sendResultIntent read afterwards, so it has to run before them. After saving, if no contact
 * center is stored yet, the first office of a nearest-first sort is stored as the contact center.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.utils.GpsCalculator;

public class TrinketCommandGetContacts implements TrinketCommand {
	/**
	 * Shared by every step and null until one is set: proccesCommand fills it from the remote
	 * service, and sendStartIntent fills it from local storage.
	 */
	private ArrayList<OfficeItem> offices = null;
	private boolean needUpdate = false;
	/**
	 * Public and created lazily by setupLocalService, which keeps any instance already assigned
	 * here.
	 */
	public LocalService localService = null; 
	
	public TrinketCommandGetContacts(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	//MARK: - to center
	private void updateCurrentContact(Context context) {
		PreferencesService service = DataProvider.getInstance(context).createPreferencesService(context);
		long preferenceOfficeId = service.getContactCenter();										   
		// A center is picked only when the stored id is -1, so a center already chosen is never
		// overwritten, and a null or empty list changes nothing.
		if (offices != null && offices.size() > 0 && preferenceOfficeId == -1) {

			// This local name shadows the field; the identity check below compares the sorted
			// result against the field itself.
			List<OfficeItem> offices = GpsCalculator.sortOfficesNearby(context, this.offices);
			// When the nearby sort hands back the very same list object, the offices are instead
			// ordered by distance from the fixed coordinate below.
			if (offices == this.offices) {
				//get location
				Location location = new Location("customprovider");
				location.setLatitude(55.740109840091);
				location.setLongitude(37.524061203003);

				offices = GpsCalculator.sortOfficesByDistance(context, this.offices, location);
			}

			// The list is non-empty here, so index 0 exists and is the first office after sorting.
			OfficeItem nearestOffice = offices.get(0);
			service.setContactCenter(nearestOffice.getId());
		}
	}
	
	//MARK: - TrinketCommand
	@Override
	public void proccesCommand(Context context) {
		RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
		this.offices = (ArrayList<OfficeItem>) remoteService.getOffices();
		if (this.offices != null) {
			for (OfficeItem item : this.offices) {
			    // Dashes are removed from each phone, e.g. "123-45-67" becomes "1234567".
			    item.setPhone(item.getPhone().replace("-", ""));
			}				
		}
	}

	@Override
	public void proccesToLocalStorage(Context context) {
		setupLocalService(context);		
		// With no offices, nothing is saved and no contact center is chosen.
		if (this.offices == null || this.offices.size() <= 0) {
			return;
		}
		
		// Repeats the dash removal; on phones already stripped it changes nothing.
		for (OfficeItem item : this.offices) {
		    item.setPhone(item.getPhone().replace("-", ""));
		}			
				
		localService.saveOffices(this.offices);
		// The nearest office is chosen once saving has given the offices their ids.
		updateCurrentContact(context);
	}

	@Override
	public boolean sendResultIntent(Context context) {
		Intent intent = new Intent("com.cesar.home.offices.update");
		if (this.offices != null) {
			if (this.offices.size() > 0) {
				// The extra is attached only for a non-empty list; otherwise the broadcast still
				// goes out, carrying no offices.
				intent.putParcelableArrayListExtra("OFICES_EXTRA", this.offices);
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
		
		// Cached offices replace the field only when local storage returns a list; a null result
		// keeps whatever the field held.
		List<OfficeItem> itemList = localService.getOffices();
		
		if (itemList != null)
			this.offices = new ArrayList<OfficeItem>(itemList);
		
		if (this.offices != null) {
			if (this.offices.size() > 0) {
				for (OfficeItem item : this.offices) {
				    item.setPhone(item.getPhone().replace("-", ""));
				}				

				// Uses the same action and extra key as sendResultIntent, so receivers handle
				// cached and fetched offices alike.
				Intent intent = new Intent("com.cesar.home.offices.update");
				intent.putParcelableArrayListExtra("OFICES_EXTRA", this.offices);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
			}
		}
		
		// The result is the flag passed to the constructor and does not depend on whether any
		// cache was found.
		return needUpdate;
	}

    public void setupLocalService(Context context) {
    	if (localService == null) {
    		localService = DataProvider.getInstance(context).createLocalService(context);
    	}
    }
	
}
