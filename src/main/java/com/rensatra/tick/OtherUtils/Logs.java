/*
 * Holds the state of one logged-in session as public static fields that screens read and write
 * directly, with no accessors. The identity values (GUID, SessionID, UserNameEncrypt) are
 * concatenated into request URLs by the screens and the ping loop. The lists and maps carry the
 * profile, the scrip and sector lists, broker messages and index data. The two formats render
 * prices and volumes.
 */
package com.rensatra.tick.OtherUtils;

import com.rensatra.tick.Beans.AccountBean;
import com.rensatra.tick.Beans.IndicesBean;
import com.rensatra.tick.Beans.MessageBean;
import com.rensatra.tick.Beans.ScripBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * State of the logged-in session that the screens share.
 */
public class Logs {
    /**
     * Generated once when the class loads. Each call encrypts it and sends it as the GUID
     * parameter.
     */
    public static String GUID = UUID.randomUUID().toString();
    public static String SessionID = "";
    public static String UserNameNormal = "";
    // URL-encoded encrypted values, appended to calls as they are.
    public static String UserNameEncrypt = "";
    public static String UserCodeEncrypt = "";
    public static String Password = "";
    public static int Identifier;
    public static String BrokerCode = "";
    public static int MaxOrder;
    public static String LoginTime = "";
    public static Date LoginDateTime = new Date();
    /**
     * Gates the ping loop: startPingPong sets it true, logout sets it false, and replies that
     * arrive while it is false are dropped.
     */
    public static boolean isPingPongToCall;

    public static ArrayList<AccountBean> accountList = new ArrayList<>();
    // Profile scrips as "SCRIP:MARKET".
    public static ArrayList<String> userSubscribeList = new ArrayList<>();
    // Scrips picked in the sector lists, moved into the profile by HomeActivity.
    public static ArrayList<ScripBean> tempUserList = new ArrayList<>();
    public static ArrayList<ScripBean> scripListAll = new ArrayList<>();
    public static LinkedHashMap<String, ArrayList<ScripBean>> marketScrip = new LinkedHashMap<>();
    public static LinkedHashMap<String, ArrayList<ScripBean>> sectorScrip = new LinkedHashMap<>();
    /**
     * Keyed by the first field of each ping message. A key already present is never overwritten,
     * and LinkedHashMap keeps arrival order.
     */
    public static LinkedHashMap<String, MessageBean> messageMap = new LinkedHashMap<>();
    public static HashMap<String, IndicesBean> indicesBeanMap = new HashMap<>();

    /**
     * For example, 1234.5 gives "1,234.50"; volumeFormat turns 1234567 into "1,234,567".
     */
    public static DecimalFormat priceFormat = new DecimalFormat("#,##0.00");
    public static DecimalFormat volumeFormat = new DecimalFormat("#,##0");
}
