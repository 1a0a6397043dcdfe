package com.rensatra.tick.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.tick.Component.HttpCall;
import com.rensatra.tick.Login.LoginActivity;
import com.rensatra.tick.OtherUtils.AppConfig;
import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

/**
 * Cancel Order
 * @see Activity
 */
public class CancelActivity extends Activity {
	
	// Instance Variable
	private EditText txtBuySell;
	private EditText txtMarket;
	private EditText txtOrderType;
	private EditText txtScrip;
	private EditText txtVolume;
	private EditText txtPrice;
	private EditText txtAccount;
	private EditText txtOrderNo;
	private static Utilities utilities = new Utilities();
	private String orderNo = "";
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel);
		
		// Set Value
		txtOrderNo = (EditText) findViewById(R.id.txtOrderNo);
		txtBuySell = (EditText) findViewById(R.id.txtBuySell);
		txtMarket = (EditText) findViewById(R.id.txtMarket);
		txtOrderType = (EditText) findViewById(R.id.txtOrderType);
		txtScrip = (EditText) findViewById(R.id.txtScrip);
		txtVolume = (EditText) findViewById(R.id.txtVolume);
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		txtAccount = (EditText) findViewById(R.id.txtAccount);
		
		// The starting intent must carry the "OrderNumber" extra; both the info and the cancel
		// requests send this value.
		orderNo = getIntent().getStringExtra("OrderNumber");
		txtOrderNo.setText(orderNo);
		
		// Inflate toast template.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_warning,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		
		// Set the text for toast.
		toastText = (TextView) layout.findViewById(R.id.toastText);
		toastText.setText("Your Session has been expired!");
		
		// Prepare toast.
		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		// Set alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		// Add the buttons
		builder.setMessage("")
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked OK button
		        	   dialog.dismiss();
		           }
		       });
		// Create the AlertDialog object
		dialog = builder.create();
		
		// Order details are fetched once per creation; the reply is handled by
		// OrderInfoCallResultProcess.
		getOrderInfo();
	}

	/** 
	 * Apply changes when this page appears on screen
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PingPongCallResultProcess.context = this;
	}

	/** 
	 * Apply menu items on options
	 *
	 * @param Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel, menu);
		return true;
	}

	/** 
	 * Handle action bar item clicks here. The action bar will
	 * automatically handle clicks on the Home/Up button, so long
	 * as you specify a parent activity in AndroidManifest.xml.
	 *
	 * @param item
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Go back to previous page when back button is clicked
	 *
	 * @param View
	 */
	public void onBtnBackClick(View v) {
		CancelActivity.this.finish();
	}
	
	/**
	 * Execute CancelOrderProcessRequest when cancel button is clicked
	 *
	 * @param View
	 */
	public void onBtnCancelClick(View v) {
		new CancelOrderProcessRequest().execute();
	}

	/** 
	 * Route back key presses to onBackPressed
	 *
	 * @param int
	 * @param KeyEvent
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed, which does nothing, so the screen closes only through
		// onBtnBackClick, a cancel reply or logout.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 
	 * Back button is disabled
	 */	
	@Override
	public void onBackPressed() {
		return;
	}
	
	/**
	 * GET Order Information
	 */	
	private void getOrderInfo() {
		// Call result process done
		CallReturn callResultProcess = new OrderInfoCallResultProcess();
		
		// Prepare the Call
		HttpCall client = new HttpCall(getApplicationContext(),
				callResultProcess);
		
		String call;
		try {
			Date date = Calendar.getInstance().getTime();
			String strDate = URLEncoder.encode(date.toString(),
					"UTF-8");
			
			// Encrypted values are URL-encoded so reserved characters in them survive the query
			// string.
			String ord = URLEncoder.encode(utilities.Encrypt(orderNo),
					"UTF-8");
			
			String guidEnc = URLEncoder.encode(
					utilities.Encrypt(Logs.GUID), "UTF-8");

			call = AppConfig.serverURL + "CancelOrderInfoPlain?date="
					+ strDate + "&orderNo=" + ord + "&userid="
					+ Logs.UserNameEncrypt + "&usercode="
					+ Logs.UserCodeEncrypt + "&SESSION_ID=" + Logs.SessionID + "&GUID="+guidEnc;
			
			// Execute the call
			client.execute(call);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
	/**
	 * Logout and Go to Login Page
	 */
	private void logout() {
		// Set the toast.
		toastText.setText("Your Session has been expired.");
		// The text is set again because orderCancelProcess may have left a server reply in
		// toastText.
		toast.show();
		// Go to Login Page
		Intent i = new Intent(CancelActivity.this, LoginActivity.class);
		startActivity(i);
		// Finishing keeps this screen out of the back stack once the login page is open.
		finish();
	}
	
	/**
	 * Created in onCreate and used later by the call result callbacks.
	 */
	private Toast toast;
	private TextView toastText;
	private AlertDialog dialog;

	/**
	 * Implementation of Call Result Process
	 * 
	 * @see CallReturn
	 */	
	private class OrderInfoCallResultProcess implements CallReturn {
		/**
		 * Handle the Call Result
		 *
		 * @param result
		 * @return String
		 */		
		public String onCallCompleted(String result) {
			try {
				// These five replies count as transport errors and go to the dialog; any other
				// reply is parsed as order details.
				if (result.equalsIgnoreCase("NoInterNet")
						|| result.equalsIgnoreCase("ClientProtocolException")
						|| result.equalsIgnoreCase("IOException")
						|| result.equalsIgnoreCase("Exception")
						|| result.equalsIgnoreCase("ENDUP")) {
					showDialog(result);
				} else if (result.equalsIgnoreCase("logout")) {
					logout();
				} else {
					orderInfoProcess(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.handleException(e);
			}
			return null;
		}
	}
	/**
	 * Fill the order fields from the pipe-separated order information
	 *
	 * @param result
	 */	
	private void orderInfoProcess(String result) {
		// A reply with no "|", or one that starts with "|", is ignored and the fields keep their
		// values.
		if (result.indexOf("|") > 0) {
			// The limit -1 keeps trailing empty fields. Expected order: buy/sell, market, order
			// type, scrip, volume, price, account, encrypted order number. With fewer than eight
			// fields the index throws after the earlier fields are set, and onCallCompleted
			// catches it.
			String[] all = result.split("\\|", -1);
			txtBuySell.setText(all[0]);
			txtMarket.setText(all[1]);
			txtOrderType.setText(all[2]);
			txtScrip.setText(all[3]);
			try {
				// Volume and price are parsed in their own try blocks, so a bad number leaves only
				// that field unset and the rest still fill.
				txtVolume.setText(Logs.volumeFormat.format(Long.parseLong(all[4])));
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			try {
				txtPrice.setText(Logs.priceFormat.format(Double.parseDouble(all[5])));
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			txtAccount.setText(all[6]);
			// Only the field shows the decrypted server value; orderNo keeps the intent value.
			txtOrderNo.setText(utilities.Decrypt(all[7]));
		}
	}	
	/**
	 * Implementation of Call Result Process
	 * 
	 * @see CallReturn
	 */
	private class OrderCancelCallResultProcess implements CallReturn {
		/**
		 * Handle the Call Result
		 *
		 * @param result
		 * @return String
		 */		
		public String onCallCompleted(String result) {
			try {
				if (result.equalsIgnoreCase("NoInterNet")
						|| result.equalsIgnoreCase("ClientProtocolException")
						|| result.equalsIgnoreCase("IOException")
						|| result.equalsIgnoreCase("Exception")
						|| result.equalsIgnoreCase("ENDUP")) {
					showDialog(result);
				} else if (result.equalsIgnoreCase("logout")) {
					logout();
				} else {
					orderCancelProcess(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.handleException(e);
			}
			return null;
		}
	}	
	/**
	 * Order Cancel Result Process
	 *
	 * @param result
	 */	
	private void orderCancelProcess(String result) {
		// The server reply is shown as is, and the screen closes whatever it says.
		toastText.setText(result);
		toast.show();
		CancelActivity.this.finish();
	}
	/**
	 * Show Dialog when some exceptions occur 
	 *
	 * @param result
	 */	
	private void showDialog(String result) {
		// Dismissed first, so changing the message does not show a second copy.
		if (dialog != null) {
			dialog.dismiss();
		}
		// [BEGIN] Show Dialog when some exceptions occur.
		if (result.equalsIgnoreCase("NoInterNet")) {
			dialog.setMessage("You are not connected to Internet !");
		} else if (result
				.equalsIgnoreCase("ClientProtocolException")) {
			dialog.setMessage("Some error occurred. Please re-login the App !");
		} else if (result.equalsIgnoreCase("IOException")) {
			dialog.setMessage("Server is not responding. Please refresh or try again later !");
		} else if (result.contains("Exception")) {
			dialog.setMessage("Some exception occurred. Please refresh or try again later !");
		} else if (result.equalsIgnoreCase("ENDUP")) {
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		} else {
			dialog.setMessage(result);
		}
		dialog.show();
		// [END] Show Dialog when some exceptions occur.
	}
	/**
	 * CANCEL Order Process Request
	 */
	private class CancelOrderProcessRequest extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog = null;
			}
			// Not cancelable, so the user cannot leave the screen while the cancel request is
			// prepared.
			pDialog = new ProgressDialog(CancelActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setCancelable(false);
			pDialog.setMessage("Canceling order!");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Call result process done
			CallReturn callResultProcess = new OrderCancelCallResultProcess();
			
			// Prepare the Call
			HttpCall client = new HttpCall(getApplicationContext(),
					callResultProcess);
			String call;
			try {
				Date date = Calendar.getInstance().getTime();
				String strDate = URLEncoder.encode(date.toString(),
						"UTF-8");
				String ord = URLEncoder.encode(utilities.Encrypt(orderNo),
						"UTF-8");
				// Post-increment sends the current counter and then advances it, so each cancel
				// attempt gets a new order number: MaxOrder 41 sends "41" and leaves 42.
				String maxOrder = URLEncoder
						.encode(utilities.Encrypt("" + Logs.MaxOrder++),
								"UTF-8");
				
				String guidEnc = URLEncoder.encode(
						utilities.Encrypt(Logs.GUID), "UTF-8");

				// origorderno is the order being cancelled; orderno is the new number taken from
				// MaxOrder.
				call = AppConfig.serverURL
						+ "cancelOrder?abc=" + strDate + "&userid="
						+ Logs.UserNameEncrypt + "&usercode="
						+ Logs.UserCodeEncrypt + "&origorderno=" + ord
						+ "&orderno=" + maxOrder + "&pin=&SESSION_ID="
						+ Logs.SessionID + "&GUID="+guidEnc;
				// Execute the call
				client.execute(call);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// [BEGIN] Dismiss Progress Dialog.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// [END] Dismiss Progress Dialog.
		}
	}
}
