package com.dalvavo.gofit2.DB;

/**
 * One row of Database's User table. isParentUser is 1 for the account's parent user.
 */
public class User {

    String Email,
            Password,
            RegisterType;
    public int isParentUser;

    public void setEmail(String email) {
        Email = email;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setRegisterType(String registerType) {
        RegisterType = registerType;
    }

    public void setIsParentUser(int isParentUser) {
        this.isParentUser = isParentUser;
    }
}
