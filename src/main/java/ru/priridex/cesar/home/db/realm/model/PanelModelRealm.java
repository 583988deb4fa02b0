/*
 * A Realm row for one panel: plain getters and setters over its fields, plus a list of area rows
 * that Realm keeps as a to-many link.
 */
package ru.priridex.cesar.home.db.realm.model;

import androidx.annotation.Keep;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The security panel of a pin, with its areas. Filled from the "panels" and "areas" JSON of a pin.
 */
@Keep
public class PanelModelRealm extends RealmObject {

    private String blockType;

    private String blockNumber;

    private String decodedCode;

    /**
     * Queried as "imei".
     */
    private long imei;

    /**
     * Starts as an empty list, so on a new object it is not null before any setAreaModels call.
     * PinModelRealm.isCameraOnly calls isEmpty on it.
     */
    private RealmList<AreaModelRealm> areaModels = new RealmList<>();

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getDecodedCode() {
        return decodedCode;
    }

    public void setDecodedCode(String decodedCode) {
        this.decodedCode = decodedCode;
    }

    public long getImei() {
        return imei;
    }

    public void setImei(long imei) {
        this.imei = imei;
    }

    public RealmList<AreaModelRealm> getAreaModels() {
        return areaModels;
    }

    public void setAreaModels(RealmList<AreaModelRealm> areaModels) {
        this.areaModels = areaModels;
    }
}
