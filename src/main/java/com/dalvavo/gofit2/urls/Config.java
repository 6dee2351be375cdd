package com.dalvavo.gofit2.urls;

public class Config
{

    public static  String URL_ADDRESS_LOGIN               = "http://service.example/iBag/TagLogin/";
    public static  String URL_ADDRESS_REGISTER            = "http://service.example/iBag/TagRegistration/";
    public static  String URL_ADDRESS_CHANGEPASSWORD      = "http://service.example/iBag/TagChangePassword/";
    public static  String URL_ADDRESS_FORGOTPASSWORD      = "http://service.example/iBag/TagForgotPassword/";
    public static String URL_ADDRESS_REGISTER_AUTHENTICATION = "http://service.example/iBag/TagRegistrationVerification/";
    public static String URL_ADDRESS_AUTHENTICATION_RESEND = "http://service.example/iBag/TagResendPin/";

}
