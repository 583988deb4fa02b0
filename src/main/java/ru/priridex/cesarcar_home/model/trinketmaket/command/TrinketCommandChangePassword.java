/*
 * Changes the account password on the server and, on success, in the stored credential.
 * sendStartIntent first broadcasts a loading status, then an error if the network is down, and
 * returns whether it is up. proccesCommand calls the server and broadcasts only failures.
 * proccesToLocalStorage saves the new password and only then broadcasts success, so it must run
 * after proccesCommand. The three send helpers build the same status intent and differ in status
 * value and text; only the error one carries HISTORY_ID.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandChangePassword extends TrinketCommandBase {


    private ChangePasswordInfo passwordInfo = null;


    public TrinketCommandChangePassword(ChangePasswordInfo passwInfo)
    {
        passwordInfo = passwInfo;
    }


    @Override
    public void proccesCommand (Context context){
        // Without password info no request is sent and op_result keeps its earlier value, so
        // nothing is broadcast from here.
        if( passwordInfo != null ) {
            setupRemoteService(context);
            op_result = remoteService.changePassword( passwordInfo );
            // A null reply becomes a failure whose text depends on connectivity: a connection
            // error when offline, a server error otherwise.
            if (op_result == null) {

                Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
                op_result = new OperationResult(false);

                if( !isNetworkConnected ) {
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                }
                else {
                    op_result.setDescription(context.getString(R.string.server_error_lowercase));
                }
            }

            if (!op_result.isState()) {
                sendIntentError(context,
                        context.getString(R.string.cmd_error).
                                replace("*c", statusTextForIntent(context)).
                                replace("*e", op_result.getDescription(context, true).toLowerCase()));
            }

        }
    }
    @Override
    public void proccesHistory (Context context) {

    }
    @Override
    public void proccesToLocalStorage (Context context) {

        // Runs only after the server accepted the change. The stored credential is read, only its
        // password is replaced, and the credential is saved back before the success broadcast.
        if( op_result != null && op_result.isState() ) {
            setupLocalService(context);
            Credential credent =  preferService.getCredential();
            credent.setPassword( passwordInfo.getNewPassword() );
            preferService.saveCredential( credent );

            sendIntentOk(context, context.getString(R.string.cmd_ok).replace("*c", statusTextForIntent(context)));
        }
    }

    @Override
    public boolean sendResultIntent(Context context){
        // Returns true without broadcasting; proccesCommand and proccesToLocalStorage have already
        // reported the outcome.
        return true;
    }


    /**
     * Sends a failed status with the given text and historyId.
     */
    public void sendIntentError(Context context, String str_msg)
    {
        String strPackage = context.getApplicationContext().getPackageName();
        Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");

        intentShowStatus.putExtra("STATUS_TEXT", str_msg);

        intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
        intentShowStatus.putExtra("HISTORY_ID", historyId);
        intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString()); //это UI с ошибкой

        LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
    }


    /**
     * Sends a succeeded status with the given text and no history id.
     */
    public void sendIntentOk(Context context, String strIntentTextOk)
    {
        String strPackage = context.getApplicationContext().getPackageName();
        Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
        intentShowStatus.putExtra("STATUS_TEXT", strIntentTextOk);
        intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
        intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
    }

    /**
     * Sends a loading status with the given text.
     */
    public void sendIntentSetInProgress(Context context, String strIntent)
    {

        //next frame
        String strPackage = context.getApplicationContext().getPackageName();
        Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
        intentShowStatus.putExtra("STATUS_TEXT", strIntent);

        intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);

        intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
    }


    @Override
    public boolean sendStartIntent(Context context) {

        // The in-progress status goes out before the network check, so when offline the error
        // broadcast follows it.
        sendIntentSetInProgress(context,  context.getString(R.string.cmd_sent).
                replace("*c", statusTextForIntent(context)) );

        Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
        if( !isNetworkConnected ) {

            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));


            sendIntentError(context,
                    context.getString(R.string.cmd_error).
                            replace("*c", statusTextForIntent(context)).
                            replace("*e", op_result.getDescription(context, true).toLowerCase()));

        }

        return isNetworkConnected;
    }

    @Override
    public String statusTextForIntent(Context context){return context.getString(R.string.change_password);}

}
