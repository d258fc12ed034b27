package com.lormeno.mobileapp;

import com.lormeno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: with the stand-in server running, launches the app as a phone does, goes through the
 * first-start tour, prints the texts of the home screen and of the flyout menu and saves them as
 * target/screen.png and target/flyout.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This class does not extend StubServerTest, so it starts the server itself. The finally
        // block closes it even when a step fails.
        StubServer server = StubServer.start();
        try {
            AppDriver app = AppDriver.launch();
            System.out.println("first start, with the tour of the configuration: " + app.texts());
            app.click("Next").click("Done");
            System.out.println("home screen:");
            for (String text : app.texts()) {
                System.out.println(text);
            }
            // The screenshot is taken before the flyout opens, so screen.png shows the home screen
            // without the drawer.
            app.screenshot("target/screen.png");
            app.openFlyout();
            System.out.println("flyout menu: " + app.texts());
            app.screenshot("target/flyout.png");
            // The app is finished inside the try, before the server is closed.
            app.finish();
        } finally {
            server.close();
        }
    }
}
