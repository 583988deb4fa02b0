/*
 * Turns Android Intents into trinket command objects. commandFromIntent reads a type string and
 * builds the matching login, data, callback or history command from further extras.
 * commandFromPushIntent unpacks a PushBody and matches it by command id against locally stored
 * history items to pick a push command. It queues a trinket-list refresh with TrinketStateService2
 * whenever a body is present. commandForErrorIntent rebuilds a history command from a command code
 * string. All three methods are static, keep no state of their own, and return null when nothing
 * matches.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistory;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryDoors;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryDoorsOpenClose;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryEngine;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryFindMe;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryParking;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryPosition;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistoryService;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketcommandHistoryBase;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushDoors;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushDoorsopenClose;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushEngine;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushFindMe;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushOk;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushParking;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushPosition;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushServiceState;
import ru.priridex.cesarcar_home.model.trinketmaket.command.push.TrinketCommandPushServiceStateAutoExit;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class TrinketCommandFactory {
    /**
     * Returns null when the type extra is absent or matches none of the listed types, which
     * includes the remind-password type. The branches are separate ifs, not else-ifs, so every
     * comparison runs, and the command from the last matching branch is the one returned.
     */
    public  static TrinketCommand commandFromIntent(Intent intent) {
        TrinketCommand returnCommand = null;

        // Type strings are compared with the toString output of the DataProvider enum constants,
        // so senders must put that same string under TRINKET_CMD_TYPE.
        String commandTypeStr = intent.getStringExtra("TRINKET_CMD_TYPE");
        if(commandTypeStr != null) {
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_PUSH_OK.toString())) {
                // A missing TRINKET_ID becomes 0 here, and the code extra is passed through as
                // read, null if absent.
                returnCommand = new TrinketCommandPushOk(intent.getLongExtra("TRINKET_ID", 0), intent.getStringExtra("TRINKET_CMD_CODE"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_SEND_CALLBACK.toString())) {
                // The alarm flag defaults to false when the extra is missing.
                returnCommand = new TrinketCommandCallBack(intent.getLongExtra("TRINKET_ID", 0), intent.getBooleanExtra("TRINKET_CMD_IS_ALARM", false));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_REMIND_PASSWORD.toString())) {
                // no command is built for this type
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_LOGIN.toString())) {
                // The credential arrives as a Parcelable extra and is handed to the login command
                // together with the update flag and the UUID string.
                Credential creds = intent.getParcelableExtra("CREDENTIAL_EXTRA");
                returnCommand = new TrinketCommandLogin(creds, intent.getBooleanExtra("NEED_UPDATE_EXTRA", false), intent.getStringExtra("UUID_EXTRA"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString())) {
                ChangePasswordInfo passwords = intent.getParcelableExtra("CHANGE_PASSWORD_INFO_EXTRA");
                returnCommand = new TrinketCommandChangePassword(passwords);
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CONTACTS.toString())) {
                returnCommand = new TrinketCommandGetContacts(intent.getBooleanExtra("NEED_UPDATE_EXTRA", false));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_HISTORY.toString())) {
                returnCommand = new TrinketCommandGetAllHistory();
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_GETPHONE.toString())) {
                returnCommand = new TrinketCommandGetPhone(intent.getBooleanExtra("NEED_UPDATE_EXTRA", false));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_NEWS.toString())) {
                returnCommand = new TrinketCommandGetNews();
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPHONE.toString())) {
                returnCommand = new TrinketCommandChangePhone(intent.getStringExtra("user_number"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString())) {
                // Both flags default to false. This type string and a true NEED_UPDATE_EXTRA are
                // what commandFromPushIntent puts on its refresh intents.
                returnCommand = new TrinketCommandGetAllObjects(intent.getBooleanExtra("NEED_UPDATE_EXTRA", false),intent.getBooleanExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", false));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_UPDATE_TRINKET.toString())) {
                // Unlike the other branches, which default a missing TRINKET_ID to 0, this one
                // defaults it to -1.
                returnCommand = new TrinketCommandUpdateTrinketState(intent.getLongExtra("TRINKET_ID", -1));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORS.toString())) {
                returnCommand = new TrinketCommandHistoryDoors(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORSOPENCLOSE.toString())) {
                // The DoorsType extra chooses openDoors or closeDoors. Any other value leaves the
                // command as constructed, with neither call made.
                TrinketCommandHistoryDoorsOpenClose command = new TrinketCommandHistoryDoorsOpenClose(intent.getLongExtra("TRINKET_ID", 0));
                if(intent.getStringExtra("DoorsType").equals("DoorsOpen")) {
                    command.openDoors();
                } else if(intent.getStringExtra("DoorsType").equals("DoorsClose")){
                    command.closeDoors();
                }
                returnCommand = command;
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_PARKING.toString())) {
                // Time, latitude, longitude and telephone arrive as strings and are passed on
                // unparsed. commandForErrorIntent reads the same keys for its Parking case.
                returnCommand = new TrinketCommandHistoryParking(intent.getLongExtra("TRINKET_ID", 0), intent.getStringExtra("Parking_Time"), intent.getStringExtra("Parking_Latitude"), intent.getStringExtra("Parking_Longtitude"), intent.getStringExtra("Parking_Telephone"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_ENGINE.toString())) {
                TrinketCommandHistoryEngine command = new TrinketCommandHistoryEngine(intent.getLongExtra("TRINKET_ID", 0));
                // Same pattern as the doors branch: EngineStart or EngineStop picks the call, and
                // any other value makes neither call.
                if(intent.getStringExtra("EngineType").equals("EngineStart")) {
                    command.startEngine();
                } else if(intent.getStringExtra("EngineType").equals("EngineStop")){
                    command.stopEngine();
                }
                returnCommand = command;
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_FINDME.toString())) {
                TrinketCommandHistoryFindMe command = new TrinketCommandHistoryFindMe(intent.getLongExtra("TRINKET_ID", 0));
                // HornLights turns find-me on and HornLightsOff turns it off. Any other value
                // makes neither call.
                if(intent.getStringExtra("HornLightsType").equals("HornLights")) {
                    command.findMeOn();
                } else if(intent.getStringExtra("HornLightsType").equals("HornLightsOff")){
                    command.findMeOff();
                }
                returnCommand = command;
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION.toString())) {
                returnCommand = new TrinketCommandHistoryPosition(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString())) {
                // The service-until date and its message are read as strings, under the same keys
                // commandForErrorIntent uses.
                returnCommand = new TrinketCommandHistoryService(intent.getLongExtra("TRINKET_ID", 0), intent.getStringExtra("TRINKET_SERVICE_UNTIL"), intent.getStringExtra("TRINKET_SERVICE_UNTIL_MSG"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString())) {
                // The old and new schedule records and the edit action come from extras. The casts
                // fix their types, so an extra of another type ends in a ClassCastException.
                returnCommand = new TrinketCommandUpdateAutoStartSchedule((AutoStartRecord)intent.getParcelableExtra("OLD_RECORD")
                        , (AutoStartRecord)intent.getParcelableExtra("NEW_RECORD")
                        , (AutoStartRecord.EDIT_ACTION)intent.getSerializableExtra("ACTION"));
            }
            if (commandTypeStr.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString())) {
                // The six feedback strings are passed in this order: comment, pin, full name,
                // telephone, email, theme. Any that are missing arrive as null.
                returnCommand = new TrinketCommandFeedBack(intent.getStringExtra("feedback_comment"), intent.getStringExtra("feedback_pin"),
                        intent.getStringExtra("feedback_full_name"), intent.getStringExtra("feedback_telephone"), intent.getStringExtra("feedback_email"),  intent.getStringExtra("feedback_theme")
                );
            }
        }

        return returnCommand;
    }
    /**
     * Builds the command for an incoming push. Parking is recognised from the body's own code;
     * every other code is recovered from local history by matching command id. Returns null when
     * the body is missing or nothing matches.
     */
    public  static TrinketCommand commandFromPushIntent(Intent intent, Context context) {
        TrinketCommand returnCommand = null;
        PushBody pushBody = intent.getParcelableExtra("PUSH_BODY_EXTRA");
        TrinketCommandPushParking pushParking  = null;
        TrinketCommandPushEngine pushEngine =null;
        TrinketCommandPushEngine pushEngine2 =null;
        TrinketCommandPushFindMe pushFindMe  = null;
        TrinketCommandPushFindMe pushFindMe2 = null;
        TrinketCommandPushPosition pushPosition = null;
        TrinketCommandPushDoors pushDoors = null;
        TrinketCommandPushDoorsopenClose pushDoorsopenClose = null;
        TrinketCommandPushDoorsopenClose pushDoorsopenClose2 = null;
        TrinketCommandPushServiceState pushServiceState = null;
        TrinketCommandPushServiceStateAutoExit pushServiceStateAutoExit = null;
        Intent getTrinketsIntent = null;
        // With no PUSH_BODY_EXTRA, no refresh is queued and null is returned.
        if(pushBody != null) {
            try {
                // An exception while checking the Parking code is caught and discarded, so the
                // history lookup still runs.
                try {
                    if (pushBody.getCmdCode() != null && pushBody.getCmdCode().equals("Parking")) {
                        pushParking = new TrinketCommandPushParking(pushBody);
                        // Returning from inside the try still runs the finally block, so a parking
                        // push also triggers the trinket refresh.
                        return pushParking;
                    }
                } catch (Exception ex)
                {

                }
                try {
                    // History items are read through a local service created from DataProvider on
                    // each call. Any exception in the lookup or in the auto-exit check is caught
                    // and discarded, and the method then returns null.
                    Iterator<HistoryItem> historyIterator = DataProvider.getInstance(context).createLocalService(context).getHistoryItems().iterator();
                    while (historyIterator.hasNext()) {
                        HistoryItem histItem = historyIterator.next();
                        // Only items not yet marked updated are considered. Example: a push with
                        // command id 42 and an unupdated item with id 42 and code EngineStop, with
                        // isValide("EngineStop") true, yields an engine command whose ignition is
                        // false.
                        if (histItem.getCmdId() == pushBody.getCommandID() && histItem.isUpdated() == false) {
                            String commandCode = histItem.getCommandCode();
                            // The body's code is replaced by the history item's code before
                            // validation. If no branch returns, the loop moves on and the body
                            // keeps that code.
                            pushBody.setCmdCode(commandCode);
                            // Each code needs both an exact string match and a true isValide for
                            // that same code. If validation fails, the scan continues with the
                            // next history item.
                            if (commandCode.equals("EngineStart") && pushBody.isValide("EngineStart")) {
                                pushEngine = new TrinketCommandPushEngine(pushBody);
                                pushEngine.setIgnition(true);
                                return pushEngine;

                            } else if (commandCode.equals("EngineStop") && pushBody.isValide("EngineStop")) {
                                pushEngine2 = new TrinketCommandPushEngine(pushBody);
                                pushEngine2.setIgnition(false);
                                return pushEngine2;
                            } else if (commandCode.equals("HornLights") && pushBody.isValide("HornLights")) {
                                pushFindMe = new TrinketCommandPushFindMe(pushBody);
                                pushFindMe.findMeOn();
                                return pushFindMe;
                            } else if (commandCode.equals("HornLightsOff") && pushBody.isValide("HornLightsOff")) {
                                pushFindMe2 = new TrinketCommandPushFindMe(pushBody);
                                pushFindMe2.findMeOff();
                                return pushFindMe2;
                            } else if (commandCode.equals("Position") && pushBody.isValide("Position")) {
                                // requested here and once more in the finally block below
                                getTrinketsIntent = new Intent(context, TrinketStateService2.class);
                                getTrinketsIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                                getTrinketsIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                                getTrinketsIntent.putExtra("NEED_UPDATE_EXTRA", true);
                                TrinketStateService2.enqueueWorking(context, getTrinketsIntent);
                                pushPosition = new TrinketCommandPushPosition(pushBody);
                                return pushPosition;
                            } else if (commandCode.equals("Doors") && pushBody.isValide("Doors")) {
                                pushDoors = new TrinketCommandPushDoors(pushBody);
                                return pushDoors;
                            } else if (commandCode.equals("DoorsOpen")) {
                                pushDoorsopenClose = new TrinketCommandPushDoorsopenClose(pushBody);
                                pushDoorsopenClose.openDoors();
                                return pushDoorsopenClose;
                            } else if (commandCode.equals("DoorsClose")) {
                                pushDoorsopenClose2 = new TrinketCommandPushDoorsopenClose(pushBody);
                                pushDoorsopenClose2.closeDoors();
                                return pushDoorsopenClose2;
                            } else if (commandCode.equals("ServiceState") && pushBody.isValide("ServiceState")) {
                                pushServiceState = new TrinketCommandPushServiceState(pushBody);
                                return pushServiceState;
                            }
                        }

                    }
                    // Reached only after the scan ends without returning. The auto-exit command
                    // needs both isAutoExit and isValide(null) to be true.
                    if(pushBody.isAutoExit() && pushBody.isValide(null))
                    {
                        pushServiceStateAutoExit = new TrinketCommandPushServiceStateAutoExit(pushBody);
                        return pushServiceStateAutoExit;
                    }
                } catch (Exception ex)
                { }
            }
            finally {
                // the trinket list is refreshed whatever the outcome
                getTrinketsIntent = new Intent(context, TrinketStateService2.class);
                getTrinketsIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                getTrinketsIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                getTrinketsIntent.putExtra("NEED_UPDATE_EXTRA", true);
                // The finally block runs before any return in the try completes. The refresh is
                // therefore queued after the command object is built but before the caller
                // receives it.
                TrinketStateService2.enqueueWorking(context, getTrinketsIntent);
            }
        }

        // Reached only when nothing in the try returned. returnCommand is never assigned, so this
        // path yields null.
        return returnCommand;
    }

    /**
     * Rebuilds a history command from an error intent, keyed by the TRINKET_CMD_CODE extra rather
     * than TRINKET_CMD_TYPE. Returns null for a missing or unlisted code. The codes mirror the
     * push codes, with DoorsOpenClose in place of DoorsOpen and DoorsClose.
     */
    public  static TrinketCommandHistory commandForErrorIntent(Intent intent) {
        // Declared as the base class so every branch can assign to it. Returning it as
        // TrinketCommandHistory relies on the base being assignable to that type.
        TrinketcommandHistoryBase returnc = null;

        String commandTypeStr = intent.getStringExtra("TRINKET_CMD_CODE");
        if(commandTypeStr != null) {
            if (commandTypeStr.equals("Doors")) {
                // TRINKET_ID defaults to 0 in every branch of this method.
                returnc = new TrinketCommandHistoryDoors(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals("DoorsOpenClose")) {
                // Built without openDoors or closeDoors, unlike the DoorsOpenClose branch of
                // commandFromIntent, which reads a DoorsType extra.
                returnc = new TrinketCommandHistoryDoorsOpenClose(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals("Parking")) {
                returnc = new TrinketCommandHistoryParking(intent.getLongExtra("TRINKET_ID", 0), intent.getStringExtra("Parking_Time"), intent.getStringExtra("Parking_Latitude"), intent.getStringExtra("Parking_Longtitude"), intent.getStringExtra("Parking_Telephone"));
            }
            // "EngineStart" and "EngineStop" are listed for the engine. Any other engine code gives null.
            if (commandTypeStr.equals("EngineStart") || commandTypeStr.equals("EngineStop")) {
                TrinketCommandHistoryEngine engine = new TrinketCommandHistoryEngine(intent.getLongExtra("TRINKET_ID", 0));
                // Only EngineStart calls startEngine. For EngineStop the engine command is
                // returned as constructed.
                if (commandTypeStr.equals("EngineStart")) {
                    engine.startEngine();
                }
                returnc = engine;
            }
            // Both find-me codes give the same command, with neither findMeOn nor findMeOff
            // called.
            if (commandTypeStr.equals("HornLights") || commandTypeStr.equals("HornLightsOff")) {
                returnc = new TrinketCommandHistoryFindMe(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals("Position")) {
                returnc = new TrinketCommandHistoryPosition(intent.getLongExtra("TRINKET_ID", 0));
            }
            if (commandTypeStr.equals("ServiceState")) {
                returnc = new TrinketCommandHistoryService(intent.getLongExtra("TRINKET_ID", 0), intent.getStringExtra("TRINKET_SERVICE_UNTIL"), intent.getStringExtra("TRINKET_SERVICE_UNTIL_MSG"));
            }
        }

        // As in commandFromIntent, the branches are independent ifs, and the last match would win.
        return returnc;
    }
}
