package ru.priridex.cesarcar_home.model;

import java.util.HashMap;

/**
 * User feedback with the device description. It is sent as a flat map whose keys are the ones the
 * rate-app dialog uses for the same call.
 */
@SuppressWarnings({"unused"})
public class FeedBack {

    private String comment;
    private String login;
    private String tem;
    private String tlf;
    private String foi;
    private String pin;
    private String mail;
    private String deviceModel;
    private String systemName;
    private String systemVersion;
    private int appVersion;
    private String appBuild;

    public FeedBack() {
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Theme of the message.
     */
    public void setTem(String tem) {
        this.tem = tem;
    }

    /**
     * Contact phone.
     */
    public void setTlf(String tlf) {
        this.tlf = tlf;
    }

    /**
     * Full name of the sender.
     */
    public void setFoi(String foi) {
        this.foi = foi;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }

    /**
     * The version code goes as decimal text. Unset fields are put as null and are left out of the
     * JSON body.
     */
    public HashMap<String, String> getMapFromFields() {
        HashMap<String, String> map = new HashMap<>();
        map.put("comment", comment);
        map.put("login", login);
        map.put("tem", tem);
        map.put("tlf", tlf);
        map.put("foi", foi);
        map.put("pin", pin);
        map.put("mail", mail);
        map.put("deviceModel", deviceModel);
        map.put("systemName", systemName);
        map.put("systemVersion", systemVersion);
        map.put("appVersion", Integer.toString(appVersion));
        map.put("appBuild", appBuild);
        return map;
    }
}
