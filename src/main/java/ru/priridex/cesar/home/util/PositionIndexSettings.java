/*
 * Defines seven distinct int constants, 0 through 6, each naming one position in the settings
 * list, from PIN change to logout.
 */
package ru.priridex.cesar.home.util;

public class PositionIndexSettings {
    public static final int CHANGE_PIN = 0;
    public static final int CHANGE_PIN_NAMES = 1;
    public static final int NOTIFICATIONS = 2;
    public static final int REQUEST_PASSWORD_STARTUP = 3;
    public static final int CALLBACK = 4;
    public static final int CHANGE_PANEL_CODE = 5;
    public static final int LOGOUT = 6;

}
