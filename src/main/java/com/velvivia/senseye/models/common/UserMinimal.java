package com.velvivia.senseye.models.common;

/**
 * The e-mail and password hash a new user is registered with.
 */
public class UserMinimal {

    private String email;
    private String password;

    public UserMinimal(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
