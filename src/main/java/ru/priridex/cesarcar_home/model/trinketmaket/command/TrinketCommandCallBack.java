/*
 * Sends the trinket's call-back request as an alarm-on or alarm-off command, chosen by the alarm
 * flag, and reports each stage to the status view. sendStartIntent broadcasts either a connection
 * error or a "sent" loading status, and returns whether the network is up. proccesCommand then
 * runs the remote command and broadcasts success or failure itself. The storage and history stages
 * do nothing, and sendResultIntent is overridden to stay silent, so no second failure message
 * follows. Every broadcast here carries HISTORY_ID and TRINKET_ID.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CommandFactory;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandCallBack extends TrinketCommandBase {

    public static final String TRINKET_CMD_IS_ALARM = "TRINKET_CMD_IS_ALARM";

    private long trinketId = 0;
    private boolean alarm = false;

    /**
     * isAlarmCmd decides whether proccesCommand builds an alarmOn or an alarmOff request for this
     * trinket.
     */
    public TrinketCommandCallBack(long trinketId, boolean isAlarmCmd) {
            this.trinketId = trinketId;
            alarm = isAlarmCmd;
    }

    @Override
    public void proccesCommand (Context context){
        // Takes the remote service straight from DataProvider into a local variable, leaving the
        // inherited remoteService field untouched.
        RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
        if( alarm ) {
            op_result = remoteService.executeCommand(context,
                    CommandFactory.alarmOn(trinketId));
        }
        else {
            op_result = remoteService.executeCommand(context,
                    CommandFactory.alarmOff(trinketId));
        }

        // A null reply becomes a connection-error failure, so the branches below can read
        // op_result without a null check.
        if( op_result == null ) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
        }

        if( !op_result.isState() ) {

            String strPackage = context.getApplicationContext().getPackageName();
            Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
            // Fills the cmd_error template: *c becomes the call-back request label and *e the
            // lowercased error description. The second argument of getDescription is passed as
            // true here, as on every failure path in these commands.
            intentShowStatus.putExtra("STATUS_TEXT", context.getString(R.string.cmd_error).
                    replace("*c", statusTextForIntent(context)).
                    replace("*e",
                            op_result.getDescription(context, true).toLowerCase()
                    )
            );
            intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
            intentShowStatus.putExtra("HISTORY_ID", historyId);
            intentShowStatus.putExtra("TRINKET_ID", trinketId);

            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString()); //это UI с ошибкой

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);

        } else {
            //кадр [Команда выполнена]
            String strPackage = context.getApplicationContext().getPackageName();
            Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
            // The success text uses cmd_ok, which is filled only through its *c placeholder.
            intentShowStatus.putExtra("STATUS_TEXT", context.getString(R.string.cmd_ok).replace("*c", statusTextForIntent(context)));
            intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
            intentShowStatus.putExtra("HISTORY_ID", historyId);
            intentShowStatus.putExtra("TRINKET_ID", trinketId);

            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
        }


    }
    @Override
    public void proccesHistory (Context context) {

    }
    @Override
    public void proccesToLocalStorage (Context context) {


    }

    @Override
    public boolean sendResultIntent(Context context){
        // Returns false without broadcasting, because proccesCommand has already reported the
        // outcome.
        return false;
    }

    @Override
    public boolean sendStartIntent(Context context) {
        Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
        if( !isNetworkConnected ) {

            // Offline, op_result gets the same connection-error description that proccesCommand
            // would set for a null reply.
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));

            //кадр ошибок
            String strPackage = context.getApplicationContext().getPackageName();
            Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
            intentShowStatus.putExtra("STATUS_TEXT", context.getString(R.string.cmd_error).replace("*c", statusTextForIntent(context)).replace("*e", op_result.getDescription(context, true).toLowerCase()));
            intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
            intentShowStatus.putExtra("HISTORY_ID", historyId);
            intentShowStatus.putExtra("TRINKET_ID", trinketId);

            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
        } else {

            //next frame
            String strPackage = context.getApplicationContext().getPackageName();
            Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
            intentShowStatus.putExtra("STATUS_TEXT", context.getString(R.string.cmd_sent).replace("*c", statusTextForIntent(context)));
            intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
            intentShowStatus.putExtra("HISTORY_ID", historyId);
            intentShowStatus.putExtra("TRINKET_ID", trinketId);
            intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

            LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);

        }

        // Returns false exactly when the error broadcast above was sent.
        return isNetworkConnected;
    }


    @Override
    public String statusTextForIntent(Context context){ return context.getString(R.string.call_back_request); }



    public long getTrinketId() {
        return trinketId;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.alarm = isAlarm;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }
}
