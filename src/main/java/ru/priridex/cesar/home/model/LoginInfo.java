package ru.priridex.cesar.home.model;

/**
 * Login and password kept while the FCM token is fetched, for the login request that follows.
 */
public class LoginInfo {

    private String login;

    private String password;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
