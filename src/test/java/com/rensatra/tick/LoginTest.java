package com.rensatra.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.kse.tick.R;
import com.rensatra.tick.Component.MainTabActivity;
import com.rensatra.tick.OtherUtils.Logs;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void launcherShowsLoginFields() {
        Activity login = launch();
        assertNotNull(login.findViewById(R.id.uname));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals("com.rensatra.tick.Login.LoginActivity", login.getClass().getName());
    }

    @Test
    public void loginOpensMainTabs() {
        MainTabActivity main = login("user1", "Pass1234");
        assertEquals(7, MainTabActivity.mTabHost.getTabWidget().getTabCount());
        assertEquals(2, Logs.accountList.size());
        assertEquals("HomeActivity", tab(main, "Home").getClass().getSimpleName());
    }
}
