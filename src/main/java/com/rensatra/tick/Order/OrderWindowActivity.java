/*
 * Collects the order fields and sends one PlaceOrder request for each Buy or Sell press, with the
 * encrypted user, the PIN and the next order number taken from the shared Logs session. The scrip
 * and price-step dialogs report back through onDialogPositiveClick, and the +/- buttons move the
 * price by the step stored in shared preferences. The server reply either shows an error dialog,
 * sends an expired session back to login, or shows the reply text in a centered toast and closes
 * the window.
 */
package com.rensatra.tick.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.rensatra.tick.OtherUtils.NoticeDialogListener;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.rensatra.tick.Settings.GetPassCodeActivity;
import com.kse.tick.R;

import java.net.URLEncoder;

/**
 * Order window: scrip, market, volume, price and PIN; Buy or Sell places the order.
 * Opened with extras "Scrip" and "Market".
 */
public class OrderWindowActivity extends Activity implements NoticeDialogListener {

	private TextView txtScrip, txtMarket;
	private EditText txtVolume, txtPrice, txtPin;
	private String scrip, market;
	private static Utilities utilities = new Utilities();
	private Toast toast;
	private TextView toastText;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_window);
		txtScrip = (TextView) findViewById(R.id.txtScrip);
		txtMarket = (TextView) findViewById(R.id.txtMarket);
		txtVolume = (EditText) findViewById(R.id.txtVolume);
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		txtPin = (EditText) findViewById(R.id.txtPin);

		// These fields, not the text views, are what placeOrder sends; the scrip dialog updates
		// both.
		scrip = getIntent().getStringExtra("Scrip");
		market = getIntent().getStringExtra("Market");
		txtScrip.setText(scrip);
		txtMarket.setText(market);

		// One custom toast is built here and reused; orderProcess and logout only change its text.
		View layout = getLayoutInflater().inflate(R.layout.toast_warning,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		toastText = (TextView) layout.findViewById(R.id.toastText);
		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("").setTitle("Message").setIcon(R.drawable.message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PingPongCallResultProcess.context = this;
	}

	public void onScripClick(View v) {
		new OrderScripSettingsDialog(this, scrip, market).show(getFragmentManager(), "OrderScrip");
	}

	public void onPriceSettingsClick(View v) {
		new OrderPriceSettingsDialog(this).show(getFragmentManager(), "OrderPrice");
	}

	/**
	 * The scrip dialog's choice becomes the window's scrip and market. The price dialog saves its
	 * step itself after this call; the +/- buttons read it when pressed.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment fragment) {
		// Only the scrip dialog is read here; a positive click in any other dialog changes nothing
		// in this window.
		if (fragment instanceof OrderScripSettingsDialog) {
			OrderScripSettingsDialog d = (OrderScripSettingsDialog) fragment;
			scrip = d.txtScrip.getText().toString().trim();
			market = (String) d.spinnerMarket.getSelectedItem();
			txtScrip.setText(scrip);
			txtMarket.setText(market);
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment fragment) {
	}

	public void onPricePlusClick(View v) {
		movePrice(1);
	}

	public void onPriceMinusClick(View v) {
		movePrice(-1);
	}

	private void movePrice(int sign) {
		try {
			// Commas are stripped first, so "1,234.5" parses as 1234.5; an empty field counts as
			// 0.
			String text = txtPrice.getText().toString().replaceAll("\\,", "");
			double val = text.length() == 0 ? 0 : Double.parseDouble(text);
			// The step is read on every press, so a value the price dialog saved applies at once;
			// 0.01 is used when none is stored.
			double step = getSharedPreferences("iTick_STORAGE_FILE_NAME", MODE_PRIVATE).getFloat("DEFAULT_PRICE_INCREMENT", 0.01f);
			// Example: 1234.5 plus a 0.01 step gives 1234.51. A minus press at 0 would go below
			// zero and is held at 0, which a double prints as "0.0".
			txtPrice.setText("" + Math.max(0, Utilities.round(val + sign * step, 2)));
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	public void onBuyClick(View v) {
		placeOrder("B");
	}

	public void onSellClick(View v) {
		placeOrder("S");
	}

	private void placeOrder(String side) {
		String volume = txtVolume.getText().toString().replaceAll("\\,", "").trim();
		String price = txtPrice.getText().toString().replaceAll("\\,", "").trim();
		// Only an empty volume or price is refused before sending; the PIN may be sent empty.
		if (volume.length() == 0 || price.length() == 0) {
			showDialog("Please enter volume and price!");
			return;
		}
		HttpCall client = new HttpCall(getApplicationContext(), new OrderCallResultProcess());
		try {
			// Orders always go to the first account from login. Logs.MaxOrder++ sends the current
			// count and then raises it, so with MaxOrder 5 this order is numbered 5 and the next
			// one 6.
			String call = AppConfig.serverURL + "PlaceOrder?userid=" + Logs.UserNameEncrypt
					+ "&account=" + URLEncoder.encode(Logs.accountList.get(0).getAccountNo(), "UTF-8")
					+ "&scrip=" + URLEncoder.encode(scrip, "UTF-8")
					+ "&market=" + URLEncoder.encode(market, "UTF-8")
					+ "&side=" + side + "&volume=" + URLEncoder.encode(volume, "UTF-8")
					+ "&price=" + URLEncoder.encode(price, "UTF-8")
					+ "&orderno=" + URLEncoder.encode(utilities.Encrypt("" + Logs.MaxOrder++), "UTF-8")
					+ "&pin=" + URLEncoder.encode(utilities.Encrypt(txtPin.getText().toString()), "UTF-8")
					+ "&SESSION_ID=" + Logs.SessionID
					+ "&GUID=" + URLEncoder.encode(utilities.Encrypt(Logs.GUID), "UTF-8");
			client.execute(call);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private class OrderCallResultProcess implements CallReturn {
		public String onCallCompleted(String result) {
			try {
				// HttpCall's error markers get a dialog, "logout" means the session ended, and
				// anything else is the server's order reply.
				if (result.equalsIgnoreCase("NoInterNet")
						|| result.equalsIgnoreCase("ClientProtocolException")
						|| result.equalsIgnoreCase("IOException")
						|| result.equalsIgnoreCase("Exception")
						|| result.equalsIgnoreCase("ENDUP")) {
					showDialog(result);
				} else if (result.equalsIgnoreCase("logout")) {
					logout();
				} else {
					orderProcess(result);
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	}

	/**
	 * Success|message or Fail|message: the message is shown and the window closes, as
	 * CancelActivity does. Without a PIN the user goes to get a pass code first.
	 */
	private void orderProcess(String result) {
		// The text after the first bar is shown: "Success|Order placed" shows "Order placed", and
		// a reply with no bar is shown whole because indexOf returns -1.
		toastText.setText(result.substring(result.indexOf('|') + 1));
		toast.show();
		// The window closes either way; when no PIN exists, the pass code screen opens first and
		// receives the scrip and market.
		if (result.contains("PIN not created")) {
			Intent intent = new Intent(this, GetPassCodeActivity.class);
			intent.putExtra("id", "OrderWindow");
			intent.putExtra("Scrip", scrip);
			intent.putExtra("Market", market);
			startActivity(intent);
		}
		finish();
	}

	private void logout() {
		toastText.setText("Your Session has been expired.");
		toast.show();
		// The login screen opens and this window closes, so Back does not return to an order of
		// the ended session.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * ClientProtocolException is tested before the general contains("Exception") branch, so it
	 * keeps its own message.
	 */
	private void showDialog(String result) {
		if (result.equalsIgnoreCase("NoInterNet")) {
			dialog.setMessage("You are not connected to Internet !");
		} else if (result.equalsIgnoreCase("ClientProtocolException")) {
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
	}
}
