package com.pritedex.flextour4;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets a device with the app and a fresh Flex stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    protected Device device;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
    }

    @After
    public void stopDevice() {
        device.close();
    }
}
