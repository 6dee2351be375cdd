/*
 * Builds GET URLs for the account backend and sends them with Volley, passing the caller's
 * listeners straight through. Each public method formats its endpoint from Config with URL-encoded
 * query values and hands the URL to UrlCall. UrlCall logs the URL and queues a JsonObjectRequest.
 * Results arrive only through the given listeners; no method returns a value or keeps state
 * between calls.
 */
package com.dalvavo.gofit2.LOGIN;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginAPI {

    private static final String  TAG = LoginAPI.class.getSimpleName();

    /**
     * Copied from Config when this class is first loaded, so later changes to the Config fields
     * are not seen here.
     */
    private static final String  URL_LOGIN = Config.URL_ADDRESS_LOGIN;
    private static final String  URL_REGISTER = Config.URL_ADDRESS_REGISTER;
    private static final String  URL_CHANGE_PASSWORD =  Config.URL_ADDRESS_CHANGEPASSWORD;
    private static final String  URL_FORGOT_PASSWORD = Config.URL_ADDRESS_FORGOTPASSWORD;
    private static final String  URL_RESEND_PIN = Config.URL_ADDRESS_AUTHENTICATION_RESEND;
    private static final String  URL_PIN_VALIDATION = Config.URL_ADDRESS_REGISTER_AUTHENTICATION;

    // Encodes a value for use as a query parameter; null stays "null" as before
    private static String Encode(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }

    // Hides password values before a URL is written to the log
    private static String MaskPasswords(String url) {
        // The pattern also matches inside oldpassword= and newpassword=, so
        // "oldpassword=abc&email=e" becomes "oldpassword=***&email=e"; each value ends at the next
        // ampersand.
        return url.replaceAll("password=[^&]*", "password=***");
    }

    private  static  void  UrlCall(Context context, String url, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
       Log.e(TAG, MaskPasswords(url));
        // A GET request with no body; the reply must parse as a JSON object, and Volley calls the
        // listener or the error listener on the main thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // A new queue is created from the given context for each request.
        RequestQueue rQueue = Volley.newRequestQueue(context);
        rQueue.add(jsonObjReq);
    }

    public static void Login(Context context,
                             String account,
                             String password,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener){

        String url = String.format("%s?username=%s&password=%s", URL_LOGIN, Encode(account), Encode(password));
        Log.e(TAG,"=========LoginAPI=====Login===run==activity.State:"+MaskPasswords(url));
        UrlCall(context, url, listener, errorListener);
    }

    public  static void ForgotPassword(Context context,
                                       String st_email,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener){

        String url = String.format("%s?email=%s", URL_FORGOT_PASSWORD, Encode(st_email));
        UrlCall(context, url, listener, errorListener);
    }

    /**
     * Register to backend.
     */
    public static void Register(Context context,
                                String account,
                                String password,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener)
    {
        // The account value fills both username and email, name and surname are sent as the text
        // "null", and nationality, region and phone number are fixed in the format string.
        String url = String.format("%s?username=%s&email=%s&name=%s&surname=%s&nationality=TW&region=886&phoneno=0000000000&password=%s",
                URL_REGISTER, Encode(account), Encode(account), "null", "null", Encode(password));
        UrlCall(context, url, listener, errorListener);
    }

    public static void ReSendPinCode(Context context,
                                     String st_email,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener)
    {
        // The email is sent as both username and email; the URL holds no password, so it is logged
        // as is.
        String url = String.format("%s?username=%s&email=%s", URL_RESEND_PIN, Encode(st_email), Encode(st_email));

        Log.e(TAG, "=========LoginAPI=====ReSendPinCode=====:"+url);
        UrlCall(context, url, listener, errorListener);
    }

    public static void PinCodeValidation(Context context,
                                         String st_email,
                                         String pinCode,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener)
    {
        String url = String.format("%s?username=%s&email=%s&verification=%s", URL_PIN_VALIDATION, Encode(st_email), Encode(st_email), Encode(pinCode));
        Log.e(TAG, "=========LoginAPI=====PinCodeValidation=====:"+url);
        UrlCall(context, url, listener, errorListener);
    }

    public static void ChangePassword(Context context,
                                      String st_email,
                                      String oldpsw,
                                      String newpsw,
                                      Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener)
    {
        // Both the old and new passwords go in the query string; MaskPasswords hides both in the
        // log line below.
        String url = String.format("%s?username=%s&oldpassword=%s&email=%s&newpassword=%s", URL_CHANGE_PASSWORD, Encode(st_email), Encode(oldpsw), Encode(st_email), Encode(newpsw));
        Log.e(TAG, "=========LoginAPI=====ChangePassword=====:"+MaskPasswords(url));
        UrlCall(context, url, listener, errorListener);
    }
}
