package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.kse.tick.R;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void launcherShowsLoginFields() {
        Activity login = launch();
        assertNotNull(login.findViewById(R.id.uname));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals("com.rensatra.tick.Login.LoginActivity", login.getClass().getName());
    }
}
