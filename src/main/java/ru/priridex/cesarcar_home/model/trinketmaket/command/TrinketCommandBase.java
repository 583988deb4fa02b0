/*
 * Gives trinket commands shared state and default status broadcasts. Each status message goes
 * through LocalBroadcastManager as an intent whose action is the package name plus
 * ":view.SHOW_STATUS_VIEW", with STATUS_TEXT, IS_STATUS_FOR_COMMAND and STATUS_FOR_COMMAND extras.
 * The op_result field links the stages: sendStartIntent may record a failure before any remote
 * call, subclasses fill it from the server, and sendResultIntent reads it. Services are fetched
 * lazily from DataProvider and kept in fields for later stages.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public abstract class TrinketCommandBase implements TrinketCommand {

    public static final long ERROR_STATE_TIMER_TIME = 1000 * 60;
    public static final long OK_STATE_TIMER_TIME = 1000 * 60;
    public static final int LOADING_STATE_TIMER_TIME = 1000 * 60 * 5;

    /**
     * Outcome shared between stages. sendResultIntent reports a null value as a server error.
     */
    public OperationResult op_result = null;
    /**
     * Subclasses attach this to their status broadcasts so receivers can tie a message to a
     * history entry. It stays 0 until something assigns it.
     */
    public long historyId = 0;
    public LocalService localService = null;
    public RemoteService remoteService = null;
    public PreferencesService preferService = null;

    @Override
    public boolean sendResultIntent(Context context){
        String strPackage = context.getApplicationContext().getPackageName();
        Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
        intentShowStatus.putExtra("STATUS_TEXT",
                statusTextForIntent(context));
        intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
        boolean isOperationOk = op_result != null && op_result.isState();

        if( !isOperationOk ) {
            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
            if( op_result != null ) {
                intentShowStatus.putExtra("STATUS_TEXT", op_result.getDescription());
            }
            else {
                intentShowStatus.putExtra("STATUS_TEXT", context.getString(R.string.server_error_lowercase));
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
        }

        return true;
    }
    @Override
    public boolean sendStartIntent(Context context) {
        Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
        if( !isNetworkConnected ) {
            String strPackage = context.getApplicationContext().getPackageName();
            Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
            intentShowStatus.putExtra("STATUS_TEXT",
                    statusTextForIntent(context));
            intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", true);
            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
        }

        return true;
    }
    /**
     * Creates each service only while its field is still null, so repeated calls reuse the same
     * instances.
     */
    public void setupLocalService(Context context) {
        if( localService == null ) {
            localService = DataProvider.getInstance(context).createLocalService(context);
        }
        if( preferService == null ) {
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
        }
    }
    public void setupRemoteService(Context context) {
        if( remoteService == null ) {
            remoteService = DataProvider.getInstance(context).getRemoteService();
        }
    }

    /**
     * Reverse-geocodes the trinket's current coordinates in the app's language and stores the
     * address on trinketState. Doubles are compared exactly, so any change in either coordinate
     * triggers a new remote lookup.
     */
    public void updateAddress(Context context, double old_lat, double old_long, String strAddr, TrinketState trinketState ) {

       // re-geocode only when the position moved or no address is known yet
       if(trinketState.getLatitude() != old_lat || trinketState.getLongitude() != old_long || ( strAddr == null || strAddr.length() == 0 ) ) {

           setupRemoteService(context);
           String strAddrNew = remoteService.reverseGeocode(trinketState.getLatitude(), trinketState.getLongitude(), context.getString(R.string.language));
           trinketState.setAddressFromGeocoding(strAddrNew);
       }
    }
}
