/*
 * Changes the user's phone number on the server and, on success, in preferences. It follows the
 * same stage order and broadcast pattern as the password command. sendStartIntent shows a loading
 * status and, when offline, an error. proccesCommand reports only failures. proccesToLocalStorage
 * stores the number and then reports success.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

public class TrinketCommandChangePhone extends TrinketCommandBase {


    private String phoneNumber = null;


    public TrinketCommandChangePhone(String strPhone)
    {
        phoneNumber = strPhone;
    }


    @Override
    public void proccesCommand (Context context){
        // A null or empty number skips the server call, so op_result keeps its earlier value and
        // nothing is broadcast from here.
        if( phoneNumber != null && phoneNumber.length() > 0 ) {
            setupRemoteService(context);
            op_result = remoteService.setPhoneNumber(phoneNumber);
            // A null reply becomes a failure: a connection error when the network is down, a
            // server error otherwise.
            if (op_result == null) {

                Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
                op_result = new OperationResult(false);

                if (!isNetworkConnected) {
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                } else {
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

        // The number is written to preferences only after the server accepted it, and the success
        // message is sent after that write.
        if( op_result != null && op_result.isState() ) {
            setupLocalService(context);

            preferService.setUserNumber(  phoneNumber );

            sendIntentOk(context, context.getString(R.string.cmd_ok).replace("*c", statusTextForIntent(context)));
        }
    }

    @Override
    public boolean sendResultIntent(Context context){
        // Returns true without broadcasting, because the other stages report the result
        // themselves.
        return true;
    }


    /**
     * Failure status carrying historyId; the success and loading helpers below leave it out.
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


    public void sendIntentOk(Context context, String strIntentTextOk)
    {
        String strPackage = context.getApplicationContext().getPackageName();
        Intent intentShowStatus = new Intent(strPackage + ":view.SHOW_STATUS_VIEW");
        intentShowStatus.putExtra("STATUS_TEXT", strIntentTextOk);
        intentShowStatus.putExtra("IS_STATUS_FOR_COMMAND", false);
        intentShowStatus.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowStatus);
    }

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

        // Loading status is broadcast before connectivity is checked, so an offline start shows it
        // and then the error.
        sendIntentSetInProgress(context,  context.getString(R.string.cmd_sent).
                replace("*c", statusTextForIntent(context)) );

        Boolean isNetworkConnected = Utils.isNetworkAvailable(context);
        if( !isNetworkConnected ) {

            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));


            sendIntentError(context,
                    context.getString(R.string.cmd_error).
                            replace("*c", statusTextForIntent(context)).
                            replace("*e", op_result.getDescription().toLowerCase()));

        }

        // Returns false exactly when the error broadcast above was sent.
        return isNetworkConnected;
    }

    @Override
    public String statusTextForIntent(Context context){return context.getString(R.string.change_phone);}

}
