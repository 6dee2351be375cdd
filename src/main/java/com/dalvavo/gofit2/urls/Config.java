/*
 * Holds the server endpoint strings for login, registration, password change and reset,
 * registration verification and PIN resend. None of them is final, so code can reassign one at
 * runtime and every later reader sees the new value.
 */
package com.dalvavo.gofit2.urls;

public class Config
{

    public static  String URL_ADDRESS_LOGIN               = "https://service.example/iBag/TagLogin/";
    public static  String URL_ADDRESS_REGISTER            = "https://service.example/iBag/TagRegistration/";
    public static  String URL_ADDRESS_CHANGEPASSWORD      = "https://service.example/iBag/TagChangePassword/";
    public static  String URL_ADDRESS_FORGOTPASSWORD      = "https://service.example/iBag/TagForgotPassword/";
    public static String URL_ADDRESS_REGISTER_AUTHENTICATION = "https://service.example/iBag/TagRegistrationVerification/";
    public static String URL_ADDRESS_AUTHENTICATION_RESEND = "https://service.example/iBag/TagResendPin/";

}
