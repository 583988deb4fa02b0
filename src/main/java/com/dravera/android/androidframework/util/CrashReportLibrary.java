package com.dravera.android.androidframework.util;

/**
 * Fabric library which is used in a project (for example Crashlytics) should use here
 * to send log's info
 */

public final class CrashReportLibrary {

    private CrashReportLibrary() {
        // Класс содержащий только статические методы
    }

    /**
     * The arguments follow the priority, tag and message order used by android.util.Log.
     */
    public static void log(int priority, String tag, String message) {
        // Сделать отправку отчета в библиотеку(например,в Crashlytics)

    }

    public static void logError(Throwable throwable) {
        // Сделать отправку отчета в библиотеку(например,в Crashlytics)
    }

    public static void logWarning(Throwable throwable) {
        // Сделать отправку отчета в библиотеку(например,в Crashlytics)
    }
}
