package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class AppStartTest extends DeviceTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity first = device.launch();
        assertTrue(first.getApplication() instanceof GlobalAppData);
        assertTrue(first instanceof LoginViewController);
        View loginButton = first.findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
    }
}
