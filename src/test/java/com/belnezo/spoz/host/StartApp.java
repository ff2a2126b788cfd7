package com.belnezo.spoz.host;

import android.app.Activity;
import android.webkit.WebView;

import com.belnezo.spoz.GuideActivity;
import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.standin.SpozSensor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Starts the program: the backend and sensor stand-ins, and the app launched from LogoActivity in its
 * Robolectric host, through the guide (skipped) and the login page (account and password typed) to the
 * home screen. Prints the screen reached and writes target/screen.png.
 * Arguments (or system properties spoz.account / spoz.password): account and password; the default is
 * the area account of the stand-in's data file.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        JsonObject area = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("spoz.standin.data", "stubs/server/data"), "store.json")), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("areas").get(0).getAsJsonObject();
        System.setProperty("spoz.account", args.length > 0 ? args[0] : System.getProperty("spoz.account", area.get("account").getAsString()));
        System.setProperty("spoz.password", args.length > 1 ? args[1] : System.getProperty("spoz.password", area.get("password").getAsString()));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures())
            System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            AppHost host = new AppHost();
            for (int i = 1; i <= 3; i++)
                new SpozSensor("00:11:22:33:44:0" + i, "SP0" + i).startAdvertising(1000);
            try {
                host.launch();
                Activity screen = host.runUntil(15000, GuideActivity.class, LoginActivity.class);
                if (screen instanceof GuideActivity) {
                    screen.findViewById(R.id.next_tv).performClick();    // the user skips the guide
                    screen = host.runUntil(15000, LoginActivity.class);
                }
                WebView web = screen.findViewById(R.id.web);
                host.openPage(web);
                host.submitForm(web, Map.of("account", System.getProperty("spoz.account"),
                        "password", System.getProperty("spoz.password")));
                Activity home = host.runUntil(30000, TopicMenuActivity.class);
                // the first day's sync: its overlay goes when the topics are in
                for (long end = System.currentTimeMillis() + 60000; home.findViewById(R.id.progressBar_ll).isShown()
                        && System.currentTimeMillis() < end; )
                    host.runFor(300);
                host.runFor(1000);
            } finally {
                host.print();
                host.writePng("target/screen.png");
                System.out.println("Screen written to target/screen.png");
            }
        }
    }
}
