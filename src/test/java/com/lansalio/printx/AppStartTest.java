/*
 * Checks that MainActivity, launched with no stored user id, finishes at once and that the next
 * activity started is the sign-in screen, whose text includes Sign in.
 */
package com.lansalio.printx;

import com.lansalio.printx.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class AppStartTest extends ShopTestBase {

    @Test
    public void theLauncherComesUpWithTheSignInScreen() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        LoginActivity login = next(LoginActivity.class);
        assertTrue(text(login.getWindow().getDecorView()).contains("Sign in"));
    }
}
