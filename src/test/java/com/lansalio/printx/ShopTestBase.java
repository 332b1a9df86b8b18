/*
 * Base for the app's Robolectric tests. freshApp runs before each test: it starts the backend once
 * per JVM and resets statics that would otherwise carry one test's state into the next. The
 * helpers drive the app as a user would: signIn goes through LoginActivity, next turns the most
 * recently started intent into a running activity, waitFor pumps the main looper while background
 * replies arrive, and list and text lay out and read what the screens show. Each next() consumes
 * one started intent, so tests call it once per activity start, in the order the app started them.
 */
package com.lansalio.printx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.printx.activities.LoginActivity;
import com.lansalio.printx.activities.ProductDisplayActivity;
import com.lansalio.printx.database.AppDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub backend and gives each test a fresh app: no stored user, an empty database, no badges.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    public static final String CUSTOMER = "9000000001", CUSTOMER_PASSWORD = "asha123";
    public static final String DEALER = "9000000002", DEALER_PASSWORD = "vikram123";

    @Before
    public void freshApp() throws Exception {
        // A repeated call finds the port in use and returns. One backend therefore serves every
        // test in the JVM and keeps the orders and profile changes made by earlier tests.
        ShopBackend.start();
        // setStatic hands back the old INSTANCE, which is closed so that no database opened by an
        // earlier test is reused. Before the first test the field is null and nothing is closed.
        AppDatabase database = (AppDatabase) setStatic(AppDatabase.class, "INSTANCE", null);
        if (database != null) {
            database.close();
        }
        // A cart count cached on ProductDisplayActivity and the selected nav index are static as
        // well, so they are cleared too.
        setStatic(ProductDisplayActivity.class, "cartCount1", null);
        MainActivity.nav_index = 0;
        // Registers Picasso's content provider, which is how Picasso gets its context, so that the
        // app's image loading can start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Reads and writes a private static field by reflection and returns its previous value. The
     * null passed to get and set stands for the absent instance of a static field.
     */
    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    public static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for the replies of the stub backend. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms of looper time plus 10 ms of real sleep, about 5 s of
        // wall time. The real sleep gives the backend's server thread and the app's network
        // threads time to answer, and the looper step delivers their results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The activity that the app started last, brought up as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        // This is null when nothing was started, and the next line then fails with a
        // NullPointerException instead of an assertion message.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as Android does
        // for a newly started activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's start signed in through LoginActivity, with the catalogue loaded and the home screen shown. */
    public static MainActivity signIn(String mobile, String password) throws InterruptedException {
        // With no stored user, MainActivity starts LoginActivity, and next() then checks that
        // start.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // LoginActivity finishes only once the backend has accepted the credentials, and it then
        // starts MainActivity again.
        waitFor("sign-in", login::isFinishing);
        return home(next(MainActivity.class));
    }

    public static MainActivity home(MainActivity main) throws InterruptedException {
        // The home list exists only once the home screen is attached, which can take several
        // looper turns after setup.
        waitFor("the home screen", () -> main.findViewById(R.id.homeRecyclerView) != null);
        return main;
    }

    public static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measuring and a fixed 1000 × 4000 layout make the RecyclerView bind its holders. Without
        // them, findViewHolderForAdapterPosition returns null for every position, and rows beyond
        // 4000 pixels stay unbound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    public static String text(View root) {
        StringBuilder text = new StringBuilder();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            TextView view = (TextView) root;
            // Empty text falls back to the hint, if there is one: a blank field with the hint
            // Mobile gives "Mobile" followed by a newline. Only the view's own visibility is
            // checked, so visible TextViews inside an invisible group are still read.
            text.append(view.getText().length() > 0 || view.getHint() == null ? view.getText() : view.getHint()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                text.append(text(((ViewGroup) root).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
