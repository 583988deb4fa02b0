/*
 * Reads the cameras stored in Realm for one pin and maps each into a CameraItemModel, sorted by
 * nameVendor ascending. The pin is fixed at construction; the caller supplies and owns the Realm
 * instance, which must be open and used on the thread it belongs to for every query.
 */
package ru.priridex.cesar.home.util;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.db.realm.model.CameraModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.model.CameraItemModel;

public class CameraLoader {
    private final String TAG = CameraLoader.class.getSimpleName();
    private String pin;

    public Realm mRealm;

    public CameraLoader(PinModelRealm pinModel, Realm realm) {
        pin = pinModel.getPin();
        mRealm = realm;
    }

    /**
     * An empty search lists every camera for the pin; otherwise only cameras whose nameVendor
     * contains the text, ignoring case. A null search throws NullPointerException at isEmpty.
     */
    public List<CameraItemModel> getData(String search) {
        List<CameraItemModel> data = new ArrayList<>();
        RealmResults<CameraModelRealm> cameras = search.isEmpty() ? getCameras() : getCameras(search);
        for (CameraModelRealm camera: cameras) {
            data.add(new CameraItemModel(pin,
                    camera.getSysVednor(),
                    camera.getNameVendor(),
                    camera.getNameUser(),
                    camera.getCameraId(),
                    camera.getCameraType(),
                    camera.getScreenshot()));
        }
        return data;
    }

    public RealmResults<CameraModelRealm> getCameras() {
        // The pin filter is a substring match, so a camera whose pin field merely contains this
        // pin is returned too.
        return mRealm.where(CameraModelRealm.class)
                .contains("pin", pin)
                .sort("nameVendor", Sort.ASCENDING)
                .findAll();
    }

    public RealmResults<CameraModelRealm> getCameras(String search) {
        return mRealm.where(CameraModelRealm.class)
                .contains("pin", pin)
                .contains("nameVendor", search,  Case.INSENSITIVE)
                .sort("nameVendor", Sort.ASCENDING)
                .findAll();
    }
}
