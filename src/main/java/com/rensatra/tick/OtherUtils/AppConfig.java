package com.rensatra.tick.OtherUtils;

/**
 * Application settings. The server address is read from the system property "tick.serverURL",
 * so runs and tests point it at the server on this machine.
 */
public class AppConfig {
    public static String serverURL = System.getProperty("tick.serverURL", "http://localhost:8088/");
    // Key of the AES encoding that the server shares for the values sent in URLs.
    public static final String encryptionKey = "TickKseMobile#16";
    public static boolean isAllowMboMbp = false;
    public static int indicesMinimumTimer = 1000;
    public static int indicesMaximumTimer = 10000;
    public static int pingPongTimer = 10000;
}
