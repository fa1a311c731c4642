package com.pritedex.flextour4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity first = device.launch();
        assertTrue(first.getApplication() instanceof GlobalAppData);
        assertTrue(first instanceof LoginViewController);
        View loginButton = first.findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
    }
}
