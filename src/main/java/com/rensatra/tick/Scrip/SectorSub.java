/*
 * Shows the scrips of one sector, named by the "sector" fragment argument, as a list that the user
 * can filter by typing and tap to queue a scrip for the profile. onCreateView inflates the layout
 * and reads the argument. onStart binds the views, runs LoadSector to build the adapter from
 * Logs.sectorScrip and attach it under a progress dialog, and wires the search box and row taps. A
 * tap goes to addingItemToProfile, which checks the 50-scrip cap and duplicates against
 * Logs.userSubscribeList and Logs.tempUserList before appending to Logs.tempUserList.
 */
package com.rensatra.tick.Scrip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensatra.tick.Adapter.ScripCustomBaseAdapter;
import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.Component.NxGEditText;
import com.rensatra.tick.OtherUtils.Logs;
import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.rensatra.tick.OtherUtils.Utilities;
import com.kse.tick.R;

import java.util.ArrayList;

public class SectorSub extends Fragment {
    View view;
    ListView listView;
    ScripCustomBaseAdapter adapter;
    String sector;
    NxGEditText searchBar;
    Bundle bundle;
    private ProgressDialog pDialog;
    /**
     * Declared and initialised here, but nothing in this class reads or fills it.
     */
    ArrayList<ScripBean> tempList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so addingItemToProfile can pass the same saved state to getLayoutInflater when it
        // builds its toasts.
        bundle = savedInstanceState;
        view = inflater.inflate(
                R.layout.sector_list, container, false);
        // The sector string is the key into Logs.sectorScrip in LoadSector and is handed to the
        // adapter again before each filter.
        sector = getArguments().getString("sector");
        ScripTabsFragmentActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared static context is reset on every resume so that it refers to whichever screen
        // is currently visible.
        PingPongCallResultProcess.context = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are bound in onStart rather than onCreateView, so each start binds them again,
        // reruns LoadSector and replaces the adapter.
        listView = view.findViewById(R.id.sectorList);
        listView.setFastScrollEnabled(true);
        searchBar = view.findViewById(R.id.sectorSearch);
        searchBar.setDefault();
        // The adapter is assigned only inside this task, so it can still be null when the first
        // key is typed; the text watcher guards against that.
        new LoadSector().execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row view is passed on, and the symbol is read from its text rather
                // than from the adapter's data.
                addingItemToProfile(view);
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit hands the sector over again and then filters on the whole current
                // text. With no scrips loaded there is no adapter and nothing to filter.
                if (adapter == null) {
                    return;
                }
                adapter.setSector(sector);
                adapter.getFilter().filter(editable);
            }
        });
    }

    /**
     * Queues the tapped row's scrip for the profile and reports the outcome in a custom centred
     * toast, one of three messages: added, already present, or limit reached.
     */
    public void addingItemToProfile(View view) {
        View toastLayout;
        TextView text;
        Toast toast;
        LayoutInflater inflater;
        // Only the size of Logs.userSubscribeList counts toward the 50 cap, so scrips already
        // queued in Logs.tempUserList do not count.
        if (Logs.userSubscribeList.size() < 50) {
            TextView txtScrip = view.findViewById(R.id.symbol);
            TextView marketNameView = view.findViewById(R.id.market_name);
            String scrip = txtScrip.getText().toString().trim();
            // The market is derived from the symbol text itself, not from the row's market_name
            // view.
            String market = Utilities.GetMarketFromSymbol(scrip);
            final ScripBean sb = new ScripBean(scrip, market);
            // Subscribed entries are matched by their "scrip:market" string, so scrip ABC in
            // market M is "ABC:M". Pending entries are matched by the same key.
            if (!Logs.userSubscribeList.contains(scrip + ":" + market) && Logs.tempUserList.stream().noneMatch(b -> b.getKey().equals(sb.getKey()))) {
                // The scrip is only queued in the pending list; Logs.userSubscribeList itself is
                // not changed here.
                Logs.tempUserList.add(sb);
                inflater = getLayoutInflater(bundle);
                toastLayout = inflater.inflate(R.layout.toast_warning,
                        (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
                text = toastLayout.findViewById(R.id.toastText);
                text.setText(scrip + " added to your Profile!");
                toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastLayout);
                toast.show();
            } else {
                inflater = getLayoutInflater(bundle);
                toastLayout = inflater.inflate(R.layout.toast_warning,
                        (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
                text = toastLayout.findViewById(R.id.toastText);
                text.setText(scrip + " already exists in Profile!");
                toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastLayout);
                toast.show();
            }
        } else {
            inflater = LayoutInflater.from(view.getContext());
            toastLayout = inflater.inflate(R.layout.toast_warning,
                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
            text = toastLayout.findViewById(R.id.toastText);
            text.setText("You can't add more than 50 scrips!");
            toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            // The limit message uses the long duration, whereas the added and duplicate messages
            // use the short one.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();
        }
    }

    /**
     * Builds the sector's adapter off the UI thread while a non-cancelable spinner blocks the
     * screen.
     */
    private class LoadSector extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog = null;
            }
            pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait!");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            Thread.currentThread().setName("Loading Sector");
            // When Logs.scripListAll is empty, no new adapter is made, so the list is set to the
            // previous adapter, or to null on the first run, which leaves it empty.
            if (!Logs.scripListAll.isEmpty()) {
                adapter = new ScripCustomBaseAdapter(getActivity(), Logs.sectorScrip.get(sector), "Sector");
            }
            // The adapter is attached through runOnUiThread because views may only be changed on
            // the UI thread.
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    }
            );
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is created in onPreExecute, so it is non-null by the time this runs.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
}
