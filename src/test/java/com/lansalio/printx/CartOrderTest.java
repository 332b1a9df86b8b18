/*
 * Drives the cart, the order sheet and the address lookup through Robolectric, against the backend
 * that ShopTestBase starts. cartWith signs in, adds home products by list position and opens the
 * cart. row and shown read the cart's rows and totals after list() has laid them out. orderSheet
 * opens the BottomSheetPostOrder fragment, whose dialog the order tests fill and confirm; waitFor
 * then pumps the looper until the backend's reply arrives. The geocoder test installs
 * AnsweringGeocoder as a shadow and sets its static answer before each call.
 */
package com.lansalio.printx;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lansalio.printx.activities.OrderActivity;
import com.lansalio.printx.activities.OrderHistoryActivity;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.BottomSheetPostOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, placing an order, an address to a map point. */
public class CartOrderTest extends ShopTestBase {

    /** Signs in, adds the home screen's products at these positions and opens the cart from the menu. */
    private OrderActivity cartWith(int... positions) throws Exception {
        // Repeating a position adds nothing more, because the home screen's cart button refuses a
        // product that is already in the cart (see HomeTest).
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        for (int position : positions) {
            // list() lays the home list out first. Without that layout,
            // findViewHolderForAdapterPosition gives null and this line throws.
            list(main, R.id.homeRecyclerView).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.addToCart).performClick();
        }
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        // The menu click only queues the cart's intent. next() checks that the intent targets
        // OrderActivity and then builds that activity.
        return next(OrderActivity.class);
    }

    /**
     * Callers read a row again after each click, because removing or rebinding a row moves the
     * others and changes their holders.
     */
    private static View row(OrderActivity cart, int position) {
        return list(cart, R.id.cartRecyclerView).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String shown(OrderActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    @Test
    public void theCartStepsQuantitiesAndPricesAndEmptiesRowByRow() throws Exception {
        // The product at position 0 costs 650 and the one at position 1 (id P3) costs 2400, so the
        // total is 650 + 2400 = 3050.
        OrderActivity cart = cartWith(0, 1);
        assertEquals(2, list(cart, R.id.cartRecyclerView).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.fillLayout).getVisibility());
        assertEquals("3050.0", shown(cart, R.id.total));

        // The plus click doubles P3's line to 2 × 2400 = 4800, which gives 650 + 4800 = 5450. The
        // quantity 2 is written to the database as well as shown on screen.
        row(cart, 1).findViewById(R.id.cart_plus_img).performClick();
        assertEquals("2", ((TextView) row(cart, 1).findViewById(R.id.quantity)).getText().toString());
        assertEquals("4800.0", ((TextView) row(cart, 1).findViewById(R.id.price)).getText().toString());
        assertEquals("5450.0", shown(cart, R.id.total));
        assertEquals("2", AppDatabase.getAppDatabase(cart).orderDAO().selectQuantity("P3"));

        // A minus click on a row with quantity 1 removes the product instead of showing 0. The
        // total drops to 4800, and the badge count in the user preferences drops to 1.
        row(cart, 0).findViewById(R.id.cart_minus_img).performClick();
        assertEquals(1, list(cart, R.id.cartRecyclerView).getAdapter().getItemCount());
        assertEquals("4800.0", shown(cart, R.id.total));
        assertEquals("1", user().getString("count", ""));
        // The row that moved up is bound again and keeps its stepped quantity and price.
        assertEquals("2", ((TextView) row(cart, 0).findViewById(R.id.quantity)).getText().toString());
        assertEquals("4800.0", ((TextView) row(cart, 0).findViewById(R.id.price)).getText().toString());

        // Two minus clicks on P3: going from 2 to 1 leaves 2400. Going from 1 to removal empties
        // the cart, swaps fillLayout (made INVISIBLE, not GONE) for emptyLayout, and clears both
        // the database and the count.
        row(cart, 0).findViewById(R.id.cart_minus_img).performClick();
        assertEquals("2400.0", shown(cart, R.id.total));
        row(cart, 0).findViewById(R.id.cart_minus_img).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.fillLayout).getVisibility());
        assertTrue(AppDatabase.getAppDatabase(cart).orderDAO().getAllOrder().isEmpty());
        assertEquals("0", user().getString("count", ""));
    }

    /**
     * The click commits the sheet fragment asynchronously, and idling the main looper runs that
     * commit so that findFragmentByTag finds it. The dialog is returned because the fields live in
     * its window.
     */
    private static Dialog orderSheet(OrderActivity cart) {
        cart.findViewById(R.id.placeOrder).performClick();
        shadowOf(cart.getMainLooper()).idle();
        return ((BottomSheetPostOrder) cart.getSupportFragmentManager().findFragmentByTag("postOrder")).getDialog();
    }

    @Test
    public void anOrderPlacedFromTheCartReachesTheBackendAndEmptiesTheCart() throws Exception {
        // Position 2 costs 280, the total that later shows in the history.
        OrderActivity cart = cartWith(2);
        Dialog sheet = orderSheet(cart);
        // The sheet fills the mobile field in advance with the signed-in customer's number.
        assertEquals(CUSTOMER, ((EditText) sheet.findViewById(R.id.mobile)).getText().toString());
        ((EditText) sheet.findViewById(R.id.deliveryLocation)).setText("12 MG Road, Bengaluru");
        sheet.findViewById(R.id.confirm).performClick();
        // The cart finishes only after the backend replies with an order id. The toast, the
        // emptied database and the zero count all follow from that reply.
        waitFor("the order", cart::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Order Has been successfully placed"));
        assertTrue(AppDatabase.getAppDatabase(cart).orderDAO().getAllOrder().isEmpty());
        assertEquals("0", user().getString("count", ""));
        // Brings up the MainActivity that the cart started on finishing and waits for its home
        // screen. next() fails if the cart went anywhere else.
        home(next(MainActivity.class));

        // Clears the starts that are still queued, then builds the history screen directly instead
        // of through its menu.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // The backend stores each new order with the status Active. text() puts each visible
        // TextView on its own line, which is why a newline separates the total from the status.
        waitFor("the order history", () -> text(list(history, R.id.historyRecyclerView)).contains("Total Amount : 280.0\nActive"));
    }

    @Test
    public void aMissingDeliveryLocationIsRequired() throws Exception {
        // A confirm with the location left empty is rejected on the sheet before any request is
        // sent. No waitFor is needed, the sheet stays open and the cart keeps its one product.
        OrderActivity cart = cartWith(0);
        Dialog sheet = orderSheet(cart);
        sheet.findViewById(R.id.confirm).performClick();
        assertEquals("required", String.valueOf(((EditText) sheet.findViewById(R.id.deliveryLocation)).getError()));
        assertTrue(sheet.isShowing());
        assertEquals(1, AppDatabase.getAppDatabase(cart).orderDAO().getAllOrder().size());
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aReplyWithoutAnOrderIdKeepsTheCart() throws Exception {
        OrderActivity cart = cartWith(0);
        // Id 99 matches no user, so the backend answers the order with Failed instead of an order
        // id.
        user().edit().putString("id", "99").commit();
        Dialog sheet = orderSheet(cart);
        ((EditText) sheet.findViewById(R.id.deliveryLocation)).setText("Nowhere");
        sheet.findViewById(R.id.confirm).performClick();
        // The refusal shows inside the sheet's own window, while the cart stays open and keeps its
        // product.
        waitFor("the refusal on the sheet", () -> text(sheet.getWindow().getDecorView()).contains("Something went wrong!"));
        assertFalse(cart.isFinishing());
        assertEquals(1, AppDatabase.getAppDatabase(cart).orderDAO().getAllOrder().size());
    }

    /**
     * Robolectric's own geocoder shadow answers only the listener form of getFromLocationName on this SDK, not the
     * blocking form that the sheet calls; this one answers that form with what the test sets.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * This is static because Robolectric creates the shadow instance itself. The value carries
         * over between tests, so each test sets it before calling the sheet.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Returned as it is, whatever the name and maxResults are. An empty list models an
            // address that cannot be found.
            return answer;
        }
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void anAddressBecomesTheGeocodersFirstPointOrNull() {
        // Only the first Address counts. The second one has no coordinates, so a point taken from
        // it would fail the asserts.
        Address address = new Address(Locale.getDefault());
        address.setLatitude(12.9716);
        address.setLongitude(77.5946);
        AnsweringGeocoder.answer = Arrays.asList(address, new Address(Locale.getDefault()));
        LatLng point = new BottomSheetPostOrder().getLocationFromAddress(RuntimeEnvironment.getApplication(), "12 MG Road");
        assertEquals(12.9716, point.latitude, 1e-9);
        assertEquals(77.5946, point.longitude, 1e-9);
        // An empty answer makes getLocationFromAddress return null instead of throwing.
        AnsweringGeocoder.answer = Collections.emptyList();
        assertNull(new BottomSheetPostOrder().getLocationFromAddress(RuntimeEnvironment.getApplication(), "nowhere"));
    }
}
