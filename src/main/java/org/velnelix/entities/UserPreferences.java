package org.velnelix.entities;

/**
 * What the server answers to a log-in: the session token, the account mode ("gold" or another)
 * and the user name.
 */
public class UserPreferences {
    private String token;
    private String mode;
    private String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
