package ru.priridex.cesar.home.db.realm.model;

import androidx.annotation.Keep;

import io.realm.RealmObject;

import java.util.Date;

import ru.priridex.cesarcar_home.model.response.personalcabinet.PinWithNameWrapper;

/**
 * One pin of the account with its panel. No primary key: rows are made with createObject.
 */
@Keep
public class PinModelRealm extends RealmObject {

    /**
     * Queried as "pin".
     */
    private String pin;

    private String pinName;

    private int typeback;

    private PanelModelRealm panel;

    private Date lastRequest;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinName() {
        return pinName;
    }

    public void setPinName(String pinName) {
        this.pinName = pinName;
    }

    public int getTypeback() {
        return typeback;
    }

    public void setTypeback(int typeback) {
        this.typeback = typeback;
    }

    public PanelModelRealm getPanel() {
        return panel;
    }

    public void setPanel(PanelModelRealm panel) {
        this.panel = panel;
    }

    public Date getLastRequest() {
        return lastRequest;
    }

    public void setLastRequest(Date lastRequest) {
        this.lastRequest = lastRequest;
    }

    /**
     * A pin whose panel has no security areas has only cameras: nothing to arm, refresh or read
     * history for.
     */
    public boolean isCameraOnly() {
        return panel == null || panel.getAreaModels().isEmpty();
    }

    /**
     * The pin and its user name, for titles and pin lists.
     */
    public PinWithNameWrapper getPinNameWrapper() {
        PinWithNameWrapper wrapper = new PinWithNameWrapper();
        wrapper.setPin(pin);
        wrapper.setPinName(pinName);
        return wrapper;
    }
}
