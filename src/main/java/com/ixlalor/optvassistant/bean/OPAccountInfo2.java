package com.ixlalor.optvassistant.bean;

/**
 * The signed-in user: the account server's user data (parsed by Gson) plus the token and the
 * login state that AccountUtils sets.
 */
public class OPAccountInfo2 {
    private boolean login;
    private String authToken;
    private String userName;
    private String email;
    private String avatar;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
