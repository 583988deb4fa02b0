/*
 * Shared keys for push-token registration; TOKEN_STRING equals the literal key that
 * SharedPrefsWorker.getToken reads.
 */
package ru.priridex.cesar.home.util;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "com.cesar.home.registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN_STRING = "gcmToken";
}
