package com.lormeno.mobileapp;

import com.lormeno.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tests that drive the app: each runs on the same screen with the stand-in server started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class StubServerTest {

    /**
     * Subclasses can reach the running server through this field.
     */
    protected StubServer mServer;

    @Before
    public void startServer() throws Exception {
        // This runs before any subclass @Before, and the server closes after every subclass
        // @After.
        mServer = StubServer.start();
    }

    @After
    public void closeServer() {
        mServer.close();
    }
}
