package com.dalvavo.gofit2.LOGIN;

public class Config {

    // Base address of the account backend; the system property "gofit2.api" overrides it (runs and tests)
    public static String URL_BASE = System.getProperty("gofit2.api", "https://api.backend.example/iBag/");

    public static String URL_ADDRESS_LOGIN = URL_BASE + "TagLogin/";
    public static String URL_ADDRESS_REGISTER = URL_BASE + "TagRegistration/";
    public static String URL_ADDRESS_CHANGEPASSWORD = URL_BASE + "TagChangePassword/";
    public static String URL_ADDRESS_FORGOTPASSWORD = URL_BASE + "TagForgotPassword/";
    public static String URL_ADDRESS_REGISTER_AUTHENTICATION = URL_BASE + "TagRegistrationVerification/";
    public static String URL_ADDRESS_AUTHENTICATION_RESEND = URL_BASE + "TagResendPin/";

}
