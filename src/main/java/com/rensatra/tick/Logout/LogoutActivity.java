/*
 * Hosts the logout fragments in fragment_place and points PingPongCallResultProcess.context at
 * itself while it is in front.
 */
package com.rensatra.tick.Logout;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rensatra.tick.OtherUtils.PingPongCallResultProcess;
import com.kse.tick.R;

/**
 * Logout tab: holds LogoutFragmentOne (the question), on which LogoutFragmentTwo is added.
 */
public class LogoutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        // On re-creation the fragment manager restores the fragment, so adding it only on a fresh
        // start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_place, new LogoutFragmentOne()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PingPongCallResultProcess.context = this;
    }
}
