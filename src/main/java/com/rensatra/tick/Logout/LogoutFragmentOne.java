/*
 * Shows the logout confirmation screen inside the tab host. No switches back to the first tab. Yes
 * hides the tab bar, stretches the tab content to the stored screen size, clears the
 * Logs.isPingPongToCall flag and sends a LogOut request built from the session values in Logs.
 * HttpCall runs the request and passes the result to LogoutCallResultProcess, which slides
 * LogoutFragmentTwo into fragment_place without reading the response text.
 */
package com.rensatra.tick.Logout;

import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class LogoutFragmentOne extends Fragment  {

	private View rootView;
	/**
	 * One shared instance for the class, used here only to encrypt the GUID before it is sent.
	 */
	private static Utilities utilities = new Utilities();

    private Button btnNo;
    private Button btnYes;
    private ImageView logo;
    private TextView logoutTextView;

    public static LogoutFragmentOne newInstance(String text, String nameTapText) {
		LogoutFragmentOne mFragment = new LogoutFragmentOne();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The permit-all policy applies to the thread running onCreateView. It lifts StrictMode
		// checks for everything that thread does afterwards, not just this fragment.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() .permitAll().build();
		StrictMode.setThreadPolicy(policy);

		rootView = inflater.inflate(R.layout.logout_fragment_one, container, false);
	return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

        // Views are looked up in onStart, so rootView must already be inflated. The listeners are
        // set again on every start.
        logo = (ImageView) rootView.findViewById(R.id.houseImage);
        logoutTextView = (TextView) rootView.findViewById(R.id.text);

        String logoutText = "Do you want to close ";
        logoutTextView.setText(Html.fromHtml(logoutText + "<i><font color=\"" + getResources().getColor(R.color.orange) + "\">KiTS Mobile App</i></font>?"));



        btnYes = (Button)rootView.findViewById(R.id.btnYes);
        btnNo = (Button)rootView.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tab bar is hidden and the content area resized to MainTabActivity.size, so
                // the next screen fills the whole display.
                MainTabActivity.mTabHost.getTabWidget().setVisibility(View.INVISIBLE);
                MainTabActivity.mTabHost.getTabContentView().setLayoutParams(new RelativeLayout.LayoutParams(MainTabActivity.size.x, MainTabActivity.size.y));
                Logs.isPingPongToCall = false;
                logout();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainTabActivity.mTabHost.setCurrentTab(0);
            }
        });

        logo.setImageResource(R.drawable.house_logo);

	}

	private void logout(){
		logoutFromServer();
	}


	//==========================Asynch call Web Handler implementation
	private class LogoutCallResultProcess implements CallReturn {
		/**
		 * The result string is ignored and null is always returned. Any exception while building
		 * the transaction goes to Utilities.handleException instead of propagating.
		 */
		@Override
		public String onCallCompleted (String result)
		{
			try
			{
				LogoutFragmentTwo f = new LogoutFragmentTwo();
				FragmentTransaction ft = getFragmentManager().beginTransaction();

                // The arguments are enter, exit, popEnter and popExit. The new fragment slides up
                // on entry and slides down when popped, with no animation in the other two slots.
                ft.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down);

				// add rather than replace, so whatever is already in fragment_place stays
				// underneath the summary screen.
				ft.add(R.id.fragment_place, f);

				ft.commit();

			}
			catch (Exception e)
			{
				Utilities.handleException(e);
			}
			return null;
		}
	}
	//==========================Asynch call Web Handler implementation


	private void logoutFromServer() {
		HttpCall client = new HttpCall(getActivity(),
				new LogoutCallResultProcess());

		try {
			Date date = Calendar.getInstance().getTime();
			// Date.toString contains spaces and colons, so it is URL-encoded before going into the
			// query string.
			String strDate = URLEncoder.encode(date.toString(), "UTF-8");
			final String guidEnc = URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
			// Only the date and the encrypted GUID are encoded here; UserNameEncrypt and SessionID
			// are appended exactly as stored in Logs.
			final String call = AppConfig.serverURL + "LogOut?date="+ strDate+ "&userid="+ Logs.UserNameEncrypt +"&SESSION_ID=" + Logs.SessionID + "&GUID="
					+ guidEnc;

			client.execute(call);

		} catch (Exception e) {
			// If encoding or encryption throws, execute is never reached and no request is sent.
			Utilities.handleException(e);
		}

	}



}
