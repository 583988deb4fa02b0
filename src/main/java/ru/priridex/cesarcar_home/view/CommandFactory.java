package ru.priridex.cesarcar_home.view;

import com.google.gson.JsonObject;

import ru.priridex.cesarcar_home.model.request.ExecuteCommandInfo;

/**
 * Builds the ExecuteCommandInfo for each key-fob command. CmdCode is the command name the server
 * and the pushes use; CmdOptions, when a command has any, is a JSON object (the service-state keys
 * are the ones CmdOptionsFromPushBody reads back).
 */
public class CommandFactory {

    public static ExecuteCommandInfo alarmOn(long trinketId) {
        return new ExecuteCommandInfo(trinketId, "Alarm", null);
    }

    public static ExecuteCommandInfo alarmOff(long trinketId) {
        return new ExecuteCommandInfo(trinketId, "AlarmOff", null);
    }

    public static ExecuteCommandInfo engineStart(long trinketId, boolean start) {
        return new ExecuteCommandInfo(trinketId, start ? "EngineStart" : "EngineStop", null);
    }

    public static ExecuteCommandInfo doors(long trinketId) {
        return new ExecuteCommandInfo(trinketId, "Doors", null);
    }

    public static ExecuteCommandInfo doorsOpen(long trinketId) {
        return doorsOpenClose(trinketId, true);
    }

    public static ExecuteCommandInfo doorsClose(long trinketId) {
        return doorsOpenClose(trinketId, false);
    }

    /**
     * One command code for both directions; state true opens, false closes.
     */
    private static ExecuteCommandInfo doorsOpenClose(long trinketId, boolean open) {
        JsonObject options = new JsonObject();
        options.addProperty("state", open);
        return new ExecuteCommandInfo(trinketId, "DoorsOpenClose", options.toString());
    }

    public static ExecuteCommandInfo hornLights(long trinketId, boolean on) {
        return new ExecuteCommandInfo(trinketId, on ? "HornLights" : "HornLightsOff", null);
    }

    /**
     * time is the parking duration in hours, lat/lon the parking place, phone the number to
     * notify.
     */
    public static ExecuteCommandInfo parking(long trinketId, String plate, String time, String phone, String lat, String lon) {
        JsonObject options = new JsonObject();
        options.addProperty("plate", plate);
        options.addProperty("time", time);
        options.addProperty("phone", phone);
        options.addProperty("lat", lat);
        options.addProperty("lon", lon);
        return new ExecuteCommandInfo(trinketId, "Parking", options.toString());
    }

    public static ExecuteCommandInfo position(long trinketId) {
        return new ExecuteCommandInfo(trinketId, "Position", null);
    }

    /**
     * until is "MM/dd/yyyy HH:mm" in UTC.
     */
    public static ExecuteCommandInfo serviceOn(long trinketId, String until) {
        JsonObject options = new JsonObject();
        options.addProperty("state", true);
        options.addProperty("until", until);
        return new ExecuteCommandInfo(trinketId, "ServiceState", options.toString());
    }

    public static ExecuteCommandInfo serviceOff(long trinketId) {
        JsonObject options = new JsonObject();
        options.addProperty("state", false);
        return new ExecuteCommandInfo(trinketId, "ServiceState", options.toString());
    }

    /**
     * One digit standing for a history command name, appended to the trinket id to build the alarm
     * request code of its timeout check; one digit each keeps the codes of different trinkets
     * apart. Other names add nothing.
     */
    public static String commandCode(String commandName) {
        switch (commandName) {
            case "EngineStart":
                return "1";
            case "EngineStop":
                return "2";
            case "DoorsOpen":
                return "3";
            case "DoorsClose":
                return "4";
            case "Doors":
                return "5";
            case "HornLights":
                return "6";
            case "HornLightsOff":
                return "7";
            case "Position":
                return "8";
            case "ServiceState":
                return "9";
            case "Parking":
                return "0";
            default:
                return "";
        }
    }
}
