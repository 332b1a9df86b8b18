/*
 * Checks the login screen and what signing in leaves behind: the stored user fields, the product
 * and image tables and the banner list. Refusals and empty fields are checked on LoginActivity
 * itself, and the last test shows that a stored user id bypasses the login screen.
 */
package com.lansalio.printx;

import android.widget.EditText;

import com.lansalio.printx.activities.LoginActivity;
import com.lansalio.printx.database.AppDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in, and the catalogue loaded at start. */
public class SignInTest extends ShopTestBase {

    /**
     * With no stored user, MainActivity sends the app to LoginActivity, and next() asserts that
     * start.
     */
    private LoginActivity loginScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return next(LoginActivity.class);
    }

    @Test
    public void signInKeepsTheUserAndLoadsTheCatalogueAndBanners() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        // The backend's reply is stored field by field, without the password that the reply also
        // carries.
        assertEquals("1", user().getString("id", ""));
        assertEquals("Rao Stationers", user().getString("shopName", ""));
        assertFalse(user().contains("password"));
        // The catalogue has five products, and P1 has two images in the tables filled at sign-in.
        assertEquals(5, AppDatabase.getAppDatabase(main).productDAO().getAllData().size());
        assertEquals(2, AppDatabase.getAppDatabase(main).productDAO().getImages("P1").size());
        assertEquals(2, new JSONArray(user().getString("banner", "")).length());
        assertEquals("HOME", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.mobile)).setText(CUSTOMER);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The backend answers Failed and the screen shows that text. No id is stored.
        waitFor("the refusal", () -> text(login.getWindow().getDecorView()).contains("Failed"));
        assertFalse(login.isFinishing());
        assertEquals("", user().getString("id", ""));
    }

    @Test
    public void emptyFieldsAreRequired() {
        LoginActivity login = loginScreen();
        EditText mobile = login.findViewById(R.id.mobile), password = login.findViewById(R.id.password);
        // These checks happen on the screen before any request is sent. With both fields empty,
        // the mobile field is flagged, and only once it is filled does the password field get its
        // error.
        login.findViewById(R.id.login).performClick();
        assertEquals("required", String.valueOf(mobile.getError()));
        mobile.setText(CUSTOMER);
        login.findViewById(R.id.login).performClick();
        assertEquals("required", String.valueOf(password.getError()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aStoredUserSkipsSignIn() throws Exception {
        // Any stored id skips the login screen, and the catalogue is still loaded into the
        // database.
        user().edit().putString("id", "1").commit();
        MainActivity main = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(main.isFinishing());
        assertTrue(AppDatabase.getAppDatabase(main).productDAO().getAllData().size() > 0);
    }
}
