/*
 * Runs a repeating ping on the main thread and handles each reply. startPingPong sets the session
 * flag and schedules the ping Runnable. Each run sends a PingPong request through HttpCall with
 * this class as the callback, then reposts itself. onCallCompleted adds unseen broker messages to
 * Logs.messageMap, or calls logout on "logout", which clears the flag and so ends the loop. The
 * static context set by each screen's onResume supplies the Context for requests, the toast and
 * the login intent.
 */
package com.rensatra.tick.OtherUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kse.tick.R;
import com.rensatra.tick.Beans.MessageBean;
import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Login.LoginActivity;

import java.net.URLEncoder;

/**
 * Pings the server every AppConfig.pingPongTimer ms while Logs.isPingPongToCall, and handles each
 * reply: new broker messages go into Logs.messageMap, "logout" ends the session.
 */
public class PingPongCallResultProcess implements CallReturn {
    // The screen in front; each screen sets it in onResume.
    public static Context context;
    /**
     * Bound to the main looper, so every ping, and the HttpCall it starts, begins on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Utilities utilities = new Utilities();

    private static final Runnable ping = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop until startPingPong runs again.
            if (!Logs.isPingPongToCall || context == null) {
                return;
            }
            try {
                String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
                new HttpCall(context, new PingPongCallResultProcess()).execute(AppConfig.serverURL + "PingPong?userid="
                        + Logs.UserNameEncrypt + "&SESSION_ID=" + Logs.SessionID + "&GUID=" + guidEnc);
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            // Reposted even after an exception, so one failed request does not stop later pings.
            handler.postDelayed(this, AppConfig.pingPongTimer);
        }
    };

    public static void startPingPong() {
        Logs.isPingPongToCall = true;
        // Clears any pending run first, so calling startPingPong twice still leaves a single loop.
        handler.removeCallbacks(ping);
        handler.post(ping);
    }

    @Override
    public String onCallCompleted(String result) {
        // Replies landing after logout are ignored.
        if (result == null || !Logs.isPingPongToCall) {
            return null;
        }
        if (result.equalsIgnoreCase("logout")) {
            logout();
            return null;
        }
        // HttpCall's error markers carry no messages and are skipped; the next ping retries.
        if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("IOException")
                || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
            return null;
        }
        // A reply such as "7;A;B|8;C;D" yields entries "7" and "8". The limit of 3 keeps any
        // further ';' inside the third field, and a part with fewer than three fields is skipped.
        for (String message : result.split("\\|")) {
            String[] fields = message.split(";", 3);
            if (fields.length == 3 && !Logs.messageMap.containsKey(fields[0])) {
                Logs.messageMap.put(fields[0], new MessageBean(fields[1], fields[2]));
            }
        }
        return null;
    }

    private void logout() {
        // Cleared before anything else, so the pending ping stops and replies still in flight are
        // dropped.
        Logs.isPingPongToCall = false;
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_warning, null);
        TextView toastText = (TextView) layout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired.");
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("Login", 1);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The task-clearing flags remove every open screen, so the user cannot navigate back into
        // the expired session.
        context.startActivity(i);
    }
}
