// Stand-in for the account backend of LOGIN/LoginAPI (https://api.backend.example/iBag/...):
// a small HTTP server on 127.0.0.1 that keeps accounts in memory and answers the six GET calls
// (TagRegistration, TagRegistrationVerification, TagResendPin, TagLogin, TagForgotPassword,
// TagChangePassword) with {"state": ..., "message": ...}. Point the app at it with the system
// property "gofit2.api" (see LOGIN/Config), set to baseUrl().
package com.dalvavo.gofit2.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    static class Account {
        String password, pin;
        boolean verified;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean down;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/iBag/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free port). */
    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    /** The base address to put into the system property "gofit2.api". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/iBag/";
    }

    /** The current PIN of an unverified account (what the mail would carry), or null. */
    public String pinOf(String email) {
        Account a = accounts.get(email);
        return a == null ? null : a.pin;
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, every call gets a server error (503) and changes nothing. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private String newPin() {
        return String.format("%04d", random.nextInt(10000));
    }

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String call = ex.getRequestURI().getPath().replaceAll("^/iBag/|/$", "");
        String email = q.containsKey("email") ? q.get("email") : q.get("username");
        String[] r;
        synchronized (this) {
            Account a = email == null ? null : accounts.get(email);
            switch (call) {
                case "TagRegistration":             // 0 new account, 1 still unverified (new PIN), 2 taken
                    if (a != null && a.verified) { r = answer("2", "Email already registered"); break; }
                    r = answer(a == null ? "0" : "1", "Verification PIN sent to " + email);
                    if (a == null) accounts.put(email, a = new Account());
                    a.password = q.get("password");
                    a.pin = newPin();
                    break;
                case "TagRegistrationVerification": // 0 verified, 1 wrong PIN, 2 no such unverified account
                    if (a == null || a.verified) r = answer("2", "No account waits for verification");
                    else if (!a.pin.equals(q.get("verification"))) r = answer("1", "Wrong PIN");
                    else { a.verified = true; a.pin = null; r = answer("0", "Account verified"); }
                    break;
                case "TagResendPin":                // 0 new PIN sent, 1 unknown email, 6 already verified
                    if (a == null) r = answer("1", "Email not registered");
                    else if (a.verified) r = answer("6", "Account already verified, please log in");
                    else { a.pin = newPin(); r = answer("0", "New PIN sent to " + email); }
                    break;
                case "TagLogin":                    // 0 good, 1 wrong email or password, 2 not verified
                    if (a == null || !a.password.equals(q.get("password"))) r = answer("1", "Wrong email or password");
                    else if (!a.verified) r = answer("2", "Account not verified");
                    else r = answer("0", "Login successful");
                    break;
                case "TagForgotPassword":           // 0 mail sent, 1 unknown email
                    r = a == null ? answer("1", "Email not registered") : answer("0", "Password sent to " + email);
                    break;
                case "TagChangePassword":           // 0 changed, 1 wrong email or old password
                    if (a == null || !a.password.equals(q.get("oldpassword"))) r = answer("1", "Wrong old password");
                    else { a.password = q.get("newpassword"); r = answer("0", "Password changed"); }
                    break;
                default:
                    r = null;
            }
        }
        respond(ex, r);
    }

    private static String[] answer(String state, String message) {
        return new String[]{state, message};
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static void respond(HttpExchange ex, String[] r) throws IOException {
        byte[] body;
        int code = 200;
        if (r == null) {
            code = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            body = ("{\"state\":\"" + r[0] + "\",\"message\":\"" + r[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** For the app's start command: java ... AccountServer [port]; serves until killed. */
    public static void main(String[] args) throws Exception {
        AccountServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
