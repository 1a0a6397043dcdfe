/*
 * Shows the closing summary after logout: the stored login time, the current clock time as the
 * logout time, and the elapsed session time as HH:MM:SS. The elapsed time is measured from
 * Logs.LoginDateTime. The figures are worked out once per fragment instance, guarded by
 * diffInMilliSec. The OK button returns to LoginActivity and finishes the hosting activity.
 */
package com.rensatra.tick.Logout;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.Logs;
import com.kse.tick.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LogoutFragmentTwo extends Fragment {

	private View rootView;


    private Button btnOk;
    private ImageView logo;
    private TextView logoutTextView;
    private TextView loginTime;
    private TextView duration;
    private TextView logoutTime;
    /**
     * Zero means not yet computed. After the first onStart it holds the session length in
     * milliseconds, which stops the times from being recomputed later.
     */
    private long diffInMilliSec = 0;

    //==========================View override methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets a permit-all StrictMode policy on the thread running onCreateView, as the
		// confirmation screen does.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() .permitAll().build();
		StrictMode.setThreadPolicy(policy);

		rootView = inflater.inflate(R.layout.logout_fragment_two, container, false);

	return rootView;}

	  @Override
      public void onStart() {
	    super.onStart();

        logoutTextView = (TextView) rootView.findViewById(R.id.textLogout);
        loginTime = (TextView) rootView.findViewById(R.id.label1Value);
        logoutTime = (TextView) rootView.findViewById(R.id.label2Value);
        duration = (TextView) rootView.findViewById(R.id.label3Value);
        btnOk = (Button) rootView.findViewById(R.id.btnLogoutOk);
        logo = (ImageView)rootView.findViewById(R.id.houseImageTwo);
        logo.setImageResource(R.drawable.house_logo);

        String logoutText = "Thank you for using! ";
        logoutTextView.setText(Html.fromHtml(logoutText));

        // Logs.LoginTime is shown as an already formatted string, while the duration below uses
        // Logs.LoginDateTime.
        loginTime.setText(Logs.LoginTime);

        // Later onStart calls skip this block, so the logout time and duration keep the values
        // from the first start.
        if(diffInMilliSec == 0){
            Calendar now = Calendar.getInstance();

            int hour = now.get(Calendar.HOUR_OF_DAY);
            int min = now.get(Calendar.MINUTE);
            int sec = now.get(Calendar.SECOND);
            String curr_sec = String.valueOf(sec);
            String curr_min = String.valueOf(min);
            String curr_hr = String.valueOf(hour);

            // Single-digit fields get a leading zero, so 9:5:7 becomes 09:05:07.
            if (curr_sec.length() == 1) {
                curr_sec = "0" + curr_sec;
            }
            if (curr_min.length() == 1) {
                curr_min = "0" + curr_min;
            }
            if (curr_hr.length() == 1) {
                curr_hr = "0" + curr_hr;
            }

            logoutTime.setText(curr_hr + ":" + curr_min + ":" + curr_sec);

            //milliseconds
            diffInMilliSec =  System.currentTimeMillis() - Logs.LoginDateTime.getTime();

            // Example: 3,723,000 ms gives 3723 s, 62 min and 1 h. After the modulo steps the
            // minutes are 2 and the seconds 3, shown as 01:02:03.
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec);
            long diffMinutes = diffSeconds / 60;
            long diffHours = diffMinutes / 60;

            // The modulo steps run after the totals are taken, so minutes and seconds keep only
            // their own remainder. Hours are not wrapped, so a session over a day shows 26:03:01.
            diffMinutes  = diffMinutes % 60;
            diffSeconds = diffSeconds % 60;

            String strSec = String.valueOf(diffSeconds);
            String strMin = String.valueOf(diffMinutes);
            String strHr  = String.valueOf(diffHours);

            if (strSec.length() == 1) {
                strSec = "0" + strSec;
            }
            if (strMin.length() == 1) {
                strMin = "0" + strMin;
            }
            if (strHr.length() == 1) {
                strHr = "0" + strHr;
            }

            duration.setText(strHr + ":" + strMin + ":" + strSec);
        }

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                logout();
            }
        });
	}
	//==========================View override methods
	

	//==========================customized control events methods	
	private void logout(){
		Intent i = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task, so that
		// instance is brought forward.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra "Login" = 1 is read by LoginActivity.
		i.putExtra("Login", 1);
		startActivity(i);
		// The hosting activity is finished, so Back does not return to the logged-out tabs.
		getActivity().finish();
	}
	
}
