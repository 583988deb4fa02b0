/*
 * Gives the app one shared entry point to its data sources: a lazily created single instance keeps
 * one remote service for its whole life, while local and preferences services are built anew from
 * the given context on every request.
 */
package ru.priridex.cesarcar_home.data.dataprovider;

import android.content.Context;

import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalServiceImpl;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesServiceImpl;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteServiceSecondImpl;

public class DataProvider {

    public enum TrinketCommandType {
        TRINKET_CMD_SIMPLE_PUSH_OK,
        TRINKET_CMD_SIMPLE_REMIND_PASSWORD,
        TRINKET_CMD_SIMPLE_SEND_CALLBACK,
        TRINKET_CMD_DATA_LOGIN,
        TRINKET_CMD_DATA_CONTACTS,
        TRINKET_CMD_DATA_NEWS,
        TRINKET_CMD_DATA_GETPHONE,
        TRINKET_CMD_DATA_CHANGEPHONE,
        TRINKET_CMD_DATA_CHANGEPASSWORD,
        TRINKET_CMD_DATA_HISTORY,
        TRINKET_CMD_DATA_TRINKETS,
        TRINKET_CMD_HISTORY_POSITION,
        TRINKET_CMD_HISTORY_SERVICE,
        TRINKET_CMD_HISTORY_ENGINE,
        TRINKET_CMD_HISTORY_DOORS,
        TRINKET_CMD_HISTORY_DOORSOPENCLOSE,
        TRINKET_CMD_HISTORY_PARKING,
        TRINKET_CMD_DATA_AUTOSTARTSCHEDULE,
        TRINKET_CMD_DATA_AUTOSTART_UPDATE,
        TRINKET_CMD_HISTORY_FINDME,
        TRINKET_CMD_DATA_UPDATE_TRINKET,
        TRINKET_CMD_DATA_FEEDBACK,
        TRINKET_CMD_DATA_PERSONNEL_CABINET
    }

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object, not one whose constructor is still running.
     */
    public static volatile DataProvider instance;
    public RemoteService remoteService;

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two racing threads from each building an instance. Only the context of
     * the first call that creates the instance is used; later contexts are ignored.
     */
    public static DataProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DataProvider.class) {
                if (instance == null) {
                    instance = new DataProvider(context);
                }
            }
        }
        return instance;
    }

    public DataProvider(Context context) {
        this.remoteService = new RemoteServiceSecondImpl(context);
    }

    /**
     * Returns a new LocalServiceImpl on each call; nothing is cached here.
     */
    public LocalService createLocalService(Context context) {
        return new LocalServiceImpl(context);
    }

    public PreferencesService createPreferencesService(Context context) {
        return new PreferencesServiceImpl(context);
    }


    public RemoteService getRemoteService() {
        return remoteService;
    }
}
