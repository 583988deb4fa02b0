/*
 * Camera model holding three observable state values (loading message, error text, success flag)
 * and a public Realm that callers have to assign before any query runs. Its one database
 * operation, clearOldCamera, is private and deletes stored camera rows.
 */
package ru.priridex.cesar.home.model;

import com.dravera.android.androidframework.model.base.AbstractModel;

import io.realm.Realm;

import ru.priridex.cesar.home.db.realm.model.CameraModelRealm;
import ru.priridex.cesar.home.util.ValueObservable;

public class CameraModel extends AbstractModel {

    public static String TAG = "CameraModel";

    public Realm mRealm;

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<String>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);


    public CameraModel(){

    }

    public ValueObservable<String> getError() {
        return mError;
    }

    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }

    /**
     * Deletes every CameraModelRealm whose pin contains the given string as a substring, without
     * opening a transaction, so mRealm needs an open transaction and a short pin can match several
     * cameras.
     */
    private void clearOldCamera(String pin){
        mRealm.where(CameraModelRealm.class)
                .contains("pin",pin)
                .findAll()
                .deleteAllFromRealm();
    }


}
