package com.lansalio.printx;

import android.app.Activity;

import com.lansalio.printx.activities.LoginActivity;

import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The README's start command, not a test: brings the app up under Robolectric against the stub backend and
 * prints what its first screen shows; given -Dmobile and -Dpassword it signs in and prints the home screen.
 */
@Config(qualifiers = "h1200dp")
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(launcher.isFinishing() ? next(LoginActivity.class) : home(launcher));
        if (System.getProperty("mobile") != null) {
            print(signIn(System.getProperty("mobile"), System.getProperty("password")));
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + text(screen.getWindow().getDecorView()));
        ViewFlipper banners = screen.findViewById(R.id.viewFlipper);
        if (banners != null) {
            System.out.println("banners in the flipper: " + banners.getChildCount());
        }
    }
}
