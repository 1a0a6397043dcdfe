/*
 * Shared static helpers for logging, rounding, reply handling and market lookup, plus instance
 * Encrypt and Decrypt. Screens turn a server reply into text with replyMessage, or into a dialog
 * with showReply, which runs a follow-up only on success. Encrypt and Decrypt both go through
 * crypt with the key in AppConfig, and callers URL-encode the Base64 result before adding it to a
 * request.
 */
package com.rensatra.tick.OtherUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.kse.tick.R;

import com.rensatra.tick.Beans.ScripBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {

    public static void println(String text) {
        Log.d("Tick", text);
    }

    public static void handleException(Exception e) {
        Log.e("Tick", "Exception", e);
    }

    /**
     * Rounds half-up from the exact binary value of the double; for example, round(1.125, 2) gives
     * 1.13.
     */
    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The text to show for a Success|text or Fail|text reply, or for an HttpCall error marker.
     */
    public static String replyMessage(String result) {
        // A null reply is treated the same as the "Exception" marker.
        if (result == null || result.equalsIgnoreCase("Exception")) {
            return "Some exception occurred. Please refresh or try again later !";
        } else if (result.equalsIgnoreCase("NoInterNet")) {
            return "You are not connected to Internet !";
        } else if (result.equalsIgnoreCase("IOException")) {
            return "Server is not responding. Please refresh or try again later !";
        } else if (result.equalsIgnoreCase("ENDUP")) {
            return "You are disconnected from server. Please re-login the App !";
        } else if (result.startsWith("Success|") || result.startsWith("Fail|")) {
            // Cuts at the first '|', so "Success|Order placed" gives "Order placed", and later
            // bars stay in the text.
            return result.substring(result.indexOf('|') + 1);
        }
        // Any other text, including a reply without either prefix, gets the time-out message.
        return "Request time out. Please check your internet connection and try again later!";
    }

    /**
     * Shows the reply's text in a message dialog; after Ok, onSuccess runs when the reply was
     * Success|text.
     */
    public static void showReply(Context context, String result, final Runnable onSuccess) {
        // Success is decided from the raw reply, so a "Fail|" reply or an error marker only shows
        // the text.
        final boolean success = result != null && result.startsWith("Success|");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage(replyMessage(result)).setTitle("Message").setIcon(R.drawable.message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (success) {
                    onSuccess.run();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Market of the scrip as given by the scrip list, or "" when the scrip is unknown.
     */
    public static String GetMarketFromSymbol(String symbol) {
        // Linear scan of the full scrip list; the first case-insensitive match wins.
        for (ScripBean bean : Logs.scripListAll) {
            if (bean.getScrip().equalsIgnoreCase(symbol)) {
                return bean.getMarket();
            }
        }
        return "";
    }

    // AES with the key shared with the server, as Base64 text.
    public String Encrypt(String text) {
        // The standard Base64 alphabet can contain '+', '/' and '=', which is why callers
        // URL-encode the result.
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String Decrypt(String text) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            // A new Cipher is created on each call, so there is no cipher state shared between
            // calls.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(AppConfig.encryptionKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any cipher failure, such as bad padding, becomes an unchecked exception. Invalid
            // Base64 already fails in Decrypt's decoder with IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
