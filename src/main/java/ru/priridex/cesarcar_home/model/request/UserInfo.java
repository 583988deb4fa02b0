package ru.priridex.cesarcar_home.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the password reminder: the login plus an e-mail and/or a phone to send the
 * password to.
 */
@SuppressWarnings({"unused"})
public class UserInfo {

    @SerializedName("login")
    private String login;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    public UserInfo() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
