package com.dalvavo.gofit2.LOGIN;

public class Config {

    public static String URL_ADDRESS_LOGIN = "http://api.backend.example/iBag/TagLogin/";
    public static String URL_ADDRESS_REGISTER = "http://api.backend.example/iBag/TagRegistration/";
    public static String URL_ADDRESS_CHANGEPASSWORD = "http://api.backend.example/iBag/TagChangePassword/";
    public static String URL_ADDRESS_FORGOTPASSWORD = "http://api.backend.example/iBag/TagForgotPassword/";
    public static String URL_ADDRESS_REGISTER_AUTHENTICATION = "http://api.backend.example/iBag/TagRegistrationVerification/";
    public static String URL_ADDRESS_AUTHENTICATION_RESEND = "http://api.backend.example/iBag/TagResendPin/";

}
