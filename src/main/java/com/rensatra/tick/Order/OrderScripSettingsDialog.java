package com.rensatra.tick.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.NoticeDialogListener;
import com.kse.tick.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Orders custom dialog to pick up scrip and market
 */
public class OrderScripSettingsDialog extends DialogFragment {

	/** 
	 * For auto filling scrip
	 * @see AutoCompleteTextView
	 */
	public AutoCompleteTextView txtScrip;

	/** 
	 * For selecting market
	 * @see Spinner
	 */
	public Spinner spinnerMarket;

	private NoticeDialogListener mListener;
	String scrip;
	String market;

	/**
	 * Used by the framework to re-create the dialog, after a rotation for example. onAttach sets
	 * the listener, and the dialog's saved state brings back the scrip text and market.
	 */
	public OrderScripSettingsDialog() {
	}

	/**
	 * Create the dialog with its listener and initial scrip and market
	 */
	public OrderScripSettingsDialog(NoticeDialogListener mListener, String scrip, String market) {
		// scrip fills the text box and market picks the starting spinner entry. The listener is
		// replaced in onAttach by the host activity.
		this.mListener = mListener;
		this.scrip = scrip;
		this.market = market;
	}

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
	 * Inflate the custom layout for dialog
	 *
	 * @param Bundle
	 * @return Dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.order_scrip_settings, null);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);

		// Find other items from view
		txtScrip = (AutoCompleteTextView) view.findViewById(R.id.txtScripInput);
		spinnerMarket = (Spinner) view.findViewById(R.id.spinnerMarket);
		// Suggestions start after the first typed character.
		txtScrip.setThreshold(1);
		txtScrip.setFocusable(true);
		txtScrip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		txtScrip.setText(scrip);

		// The spinner is filled after the scrip text is set. Its initial selection fires
		// onItemSelected, which loads that market's scrips for auto-complete.
		addItemsOnSpinnerMarket();

		// Add action buttons
		builder.setMessage(R.string.order_change_scrip)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The chosen scrip and market are not passed; the listener gets this
						// fragment, whose txtScrip and spinnerMarket are public.
						mListener.onDialogPositiveClick(OrderScripSettingsDialog.this);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						mListener.onDialogNegativeClick(OrderScripSettingsDialog.this);

					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Show the soft keyboard
		txtScrip.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtScrip, InputMethodManager.SHOW_IMPLICIT);
	}

	private void setScripAutoFill(String selectedMarket) {
		// Collect the market's scrips, sorted, for auto-complete
		TreeSet<String> scripSet = new TreeSet<String>();
		ArrayList<ScripBean> all = Logs.marketScrip.get(selectedMarket);
		System.out.print(all);
		for (int i = 0; i < all.size(); i++) {
			scripSet.add(all.get(i).getScrip());
		}
		txtScrip.setAdapter(null);
		ArrayAdapter<String> dataAdapterScrip = new ArrayAdapter<String>(getActivity(), R.layout.my_auto_search_list_item,
				new ArrayList<String>(scripSet));
		txtScrip.setAdapter(dataAdapterScrip);
	}

	/**
	 * Add all markets to the spinner
	 */
	private void addItemsOnSpinnerMarket() {
		// The listener is set before the adapter and selection, so the initial selection below
		// also reaches setScripAutoFill.
		spinnerMarket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
				String selectedMarket = (String) adapterView.getItemAtPosition(index);
				setScripAutoFill(selectedMarket);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		List<String> listMarket = new ArrayList<String>();
		// Spinner order follows the key iteration order of Logs.marketScrip.
		listMarket.addAll(Logs.marketScrip.keySet());
		ArrayAdapter<String> dataAdapterMarket = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner_default,
				listMarket);
		dataAdapterMarket.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerMarket.setAdapter(dataAdapterMarket);
		// ArrayAdapter.getPosition gives -1 when market is not one of the keys.
		spinnerMarket.setSelection(dataAdapterMarket.getPosition(market));
	}
}
