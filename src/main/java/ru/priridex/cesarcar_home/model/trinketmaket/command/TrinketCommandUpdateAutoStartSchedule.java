/*
 * Adds, edits, deletes or toggles one auto-start schedule record on the remote service, mirrors a
 * successful change into local storage and broadcasts the outcome. The remote and local services
 * and op_result are inherited from TrinketCommandBase, while the remote reply lands in this
 * class's own opResult field. An add or edit is refused before any remote call when another local
 * record has the same start time.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.AutoStartRecord.EDIT_ACTION;
import ru.priridex.cesarcar_home.model.response.EditScheduleOperationResult;
import ru.priridex.cesarcar_home.model.response.OperationResult;

public class TrinketCommandUpdateAutoStartSchedule extends TrinketCommandBase {

	private AutoStartRecord oldStart;
	private AutoStartRecord newStart;
	private EDIT_ACTION action = EDIT_ACTION.AutoStartRecordAdd;
	public EditScheduleOperationResult opResult = null;
	/**
	 * Taken from oldStart when present, otherwise from newStart; e.g. oldStart null and newStart
	 * with trinket id 12 gives "12", and both null gives null.
	 */
	private String trinketId;

	public TrinketCommandUpdateAutoStartSchedule(
			AutoStartRecord oldStart,
			AutoStartRecord newStart,
			EDIT_ACTION action) {
		this.trinketId = oldStart != null
				? Long.toString(oldStart.getTrinketId())
				: newStart != null ? Long.toString(newStart.getTrinketId())
						: null;

		this.action = action;
		this.oldStart = oldStart;
		this.newStart = newStart;
	}

	@Override
	public void proccesCommand(Context context) {
		setupRemoteService(context);
		setupLocalService(context);
		
		// check duplicate record edior
		if ((this.action == EDIT_ACTION.AutoStartRecordAdd) || (this.action == EDIT_ACTION.AutoStartRecordEdit)) {
			List<AutoStartRecord> localRecords = localService.getAutoStartRecords();
			for (AutoStartRecord autoStartRecord : localRecords) {
				if (autoStartRecord.getTime().equals(this.newStart.getTime())) {
					// A record with the same time and the same id is the one being edited, so it
					// does not count as a duplicate.
					if (autoStartRecord.getId() != this.newStart.getId()) {
						// The refusal goes into the inherited op_result while opResult stays null,
						// so the later steps treat the command as failed.
						op_result = new OperationResult(false);
						op_result.setDescription(context.getString(R.string.AlreadyHasSuchAutostart));
						return;
					}
				}
			}
		}
		
		switch (this.action)
		{
			case AutoStartRecordActiveState:
				// Toggling sends oldStart together with only newStart's enabled flag.
				opResult = remoteService.toggleAutoStartSchedule(trinketId, oldStart, newStart.isEnabled());
				break;
			case AutoStartRecordAdd:
				opResult = remoteService.addAutoStartSchedule(trinketId, newStart);
				break;
			case AutoStartRecordDelete:
				opResult = remoteService.removeAutoStartSchedule(trinketId, oldStart);
				break;
			case AutoStartRecordEdit:
				opResult = remoteService.replaceAutoStartSchedule(trinketId, oldStart, newStart);
				break;
			default:
				break;
		
		}
	}

	@Override
	public void proccesToLocalStorage(Context context) {		
		
		setupLocalService(context);
		// Local storage changes only after the remote service reports success.
		if (opResult == null || !opResult.isStatus())
			return;
		
		switch (this.action)
		{
			case AutoStartRecordActiveState:
			case AutoStartRecordEdit:
				localService.updateAutoStartRecord(newStart);
				break;
			case AutoStartRecordAdd:
				long id = localService.saveAutoStartRecord(newStart);
				// The local id returned by the save is written back, so the NEW_RECORD broadcast
				// carries it.
				newStart.setId(id);
				break;
			case AutoStartRecordDelete:
				localService.deleteAutoStartRecord(oldStart.getId());
				break;
			default:
				break;
		
		}
		
	}

	@Override
	public boolean sendResultIntent(Context context) {
		String broadCName = "com.cesar.home.subaruconnect:UPDATE_AUTOSTART_RECORD";
		Intent intent = new Intent(broadCName);
		setupLocalService(context);		
			
		if (oldStart != null) {
			intent.putExtra("OLD_RECORD", oldStart);
		}	
		
		if (newStart != null) {
			intent.putExtra("NEW_RECORD", newStart);
		}			

		// ERROR_MESSAGE comes from the inherited op_result, which in this class only the duplicate
		// check sets.
		if (op_result != null) {
			if (!op_result.isState()) {				
				intent.putExtra("ERROR_MESSAGE", op_result.getDescription());
			}
		}
		
		// True whenever the remote reply is missing or unsuccessful, including the duplicate case
		// where no remote call was made.
		intent.putExtra("ERROR", (opResult == null || !opResult.isStatus()));		
		intent.putExtra("ACTION", this.action);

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
