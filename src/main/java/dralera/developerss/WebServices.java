package dralera.developerss;

/**
 * Addresses of the app's web server endpoints. The base address is held once, here; a test can
 * point it at its own server.
 */
public class WebServices {

    public static String baseUrl = "http://localhost:8080/";

    public static String isUserPresent() {
        return baseUrl + "is-user-present";
    }

    public static String alldatalink() {
        return baseUrl + "all-data";
    }

    public static String alltasklink() {
        return baseUrl + "all-task";
    }

    public static String adcodedisplay() {
        return baseUrl + "ad-code-display";
    }

    public static String unblocktasklink() {
        return baseUrl + "unblock-task";
    }

    public static String hidetasks() {
        return baseUrl + "hide-tasks";
    }
}
