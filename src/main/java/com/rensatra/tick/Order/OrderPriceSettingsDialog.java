package com.rensatra.tick.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rensatra.tick.OtherUtils.NoticeDialogListener;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

/**
 * Orders custom dialog for the price increment setting
 */	
public class OrderPriceSettingsDialog extends DialogFragment {
	
	/**
	 * Used by the framework to re-create the dialog, after a rotation for example. onAttach
	 * sets the listener.
	 */
	public OrderPriceSettingsDialog() {
	}

	/**
	 * Create the dialog with its listener
 	*/
	
	public OrderPriceSettingsDialog(NoticeDialogListener mListener) {
	    // This listener is replaced in onAttach by the host activity, which must implement
	    // NoticeDialogListener or onAttach throws ClassCastException.
	    this.mListener = mListener;
	}

	/**
	 * The listener that is passed from the calling activity
 	*/

	private NoticeDialogListener mListener;

	/**
	 * Get shared preference value
 	*/
	
	SharedPreferences settings;

	public EditText txtPriceInput;
	private Button btnPricePlus;
	private Button btnPriceMinus;
	private double priceUpDown = 0.01;

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	        mListener = (NoticeDialogListener) activity;
	    } catch (ClassCastException e) {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
	    }
	}
	
	/**
	 * Inflate the custom dialog layout defined in XML file.
	 * @param savedInstanceState
	 * @return Dialog
 	*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    View view = inflater.inflate(R.layout.order_price_settings, null);

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    builder.setView(view);
	    
	    // Find other items from view
	    txtPriceInput = (EditText)view.findViewById(R.id.txtPriceInput);
	    btnPricePlus = (Button)view.findViewById(R.id.btnPricePlus);
	    btnPriceMinus = (Button)view.findViewById(R.id.btnPriceMinus);
	    
	    //Set some default value
	    txtPriceInput.setText("" + 0.99);
	    // Get the value from preferences and assign
		try {
			settings = getActivity().getSharedPreferences("iTick_STORAGE_FILE_NAME", Context.MODE_PRIVATE);
			// If no increment was ever saved, 0.01 is used.
			float price = settings.getFloat("DEFAULT_PRICE_INCREMENT", 0.01f);
			txtPriceInput.setText("" + price);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	    
	    // Add action buttons
	    builder.setMessage(R.string.order_price_setting_title)
	           .setPositiveButton(R.string.ok,
	                      new DialogInterface.OnClickListener() {
	                           @Override
							public void onClick(DialogInterface dialog, int id) {
	            				   // The listener runs before the new value is committed, so
	            				   // during this callback the stored preference still holds the
	            				   // previous increment.
	            				   mListener.onDialogPositiveClick(OrderPriceSettingsDialog.this);
	                        	   // Save Data to Preference
	                        	   SharedPreferences.Editor editor = settings.edit();
								   // Commas are stripped: "1,000.5" is stored as 1000.5. An empty
								   // or non-numeric entry keeps the previous increment.
								   try {
									   editor.putFloat("DEFAULT_PRICE_INCREMENT", Float.parseFloat(txtPriceInput.getText().toString().replaceAll("\\,", "")));
									   editor.commit();
								   } catch (Exception e) {
									   Utilities.handleException(e);
								   }
	            		   }
	                   })
	           .setNegativeButton(R.string.cancel,
	                      new DialogInterface.OnClickListener() {
	                           @Override
							public void onClick(DialogInterface dialog, int id) {
	                               // User cancelled the dialog
	            				   mListener.onDialogNegativeClick(OrderPriceSettingsDialog.this);
	            				   
	                           }
	                   });

	    btnPricePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPricePlusClick(view);
			}
		});
	    
	    btnPriceMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPriceMinusClick(view);
			}
		});

	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	/**
	 * Orders custom dialog text input box focus
	 */
	@Override
	public void onStart() {
	    super.onStart();

	    // Show the soft keyboard
	    txtPriceInput.requestFocus();
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(txtPriceInput, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Price plus set up
	 * @param View
	 */
	public void onPricePlusClick(View v) {
		try {
			double val = Double.parseDouble(txtPriceInput.getText().toString().replaceAll("\\,", ""));
			// Double addition can drift, for example 0.1 + 0.01 = 0.11000000000000001; the sum
			// goes through Utilities.round with 2 before display.
			txtPriceInput.setText("" + Utilities.round(val + priceUpDown, 2));
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
	
	/**
	 * Price minus set up
	 * @param View
	 */

	public void onPriceMinusClick(View v) {
		try {
			double val = Double.parseDouble(txtPriceInput.getText().toString().replaceAll("\\,", ""));
			// Values at or below zero are left unchanged: 0.02 goes to 0.01, then 0.0, and minus
			// then does nothing.
			if (val > 0) {
				val -= priceUpDown;
				txtPriceInput.setText("" + Utilities.round(val, 2));
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
}
