/*
 * Checks the order history list, its detail screen and the profile update against the backend.
 * Each test signs in as CUSTOMER and opens its screen from the main menu. order() and
 * statusColour() read history rows after list() has laid them out. The profile tests edit fields,
 * press the register button and, where a request goes out, wait for the reply with waitFor.
 */
package com.lansalio.printx;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalio.printx.activities.OrderHistoryActivity;
import com.lansalio.printx.activities.OrderHistoryDisplayActivity;
import com.lansalio.printx.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history and profile. */
public class HistoryProfileTest extends ShopTestBase {

    /**
     * Finds a row by its order id anywhere in the row's visible text. The rows must have been laid
     * out by list() first, or their holders are null. If no row matches, the test fails with an
     * AssertionError.
     */
    private static View order(RecyclerView orders, String orderId) {
        for (int i = 0; i < orders.getAdapter().getItemCount(); i++) {
            View row = orders.findViewHolderForAdapterPosition(i).itemView;
            if (text(row).contains(orderId)) {
                return row;
            }
        }
        throw new AssertionError(orderId + " is not listed");
    }

    private static int statusColour(View row) {
        return ((TextView) row.findViewById(R.id.deliveryStatus)).getCurrentTextColor();
    }

    @Test
    public void theHistoryListsTheUsersOrdersInTheirColoursAndOpensOne() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_order_history);
        OrderHistoryActivity history = next(OrderHistoryActivity.class);
        // Waits for at least the three orders PTX901 to PTX903 that are checked below. The backend
        // returns only the orders whose userId matches the request.
        waitFor("the orders", () -> list(history, R.id.historyRecyclerView).getAdapter().getItemCount() >= 3);
        RecyclerView orders = list(history, R.id.historyRecyclerView);
        // PTX904 must not appear among this customer's orders.
        assertFalse(text(orders).contains("PTX904"));
        assertEquals(ContextCompat.getColor(main, R.color.colorGreen), statusColour(order(orders, "PTX901")));
        // Each order is coloured by its delivery status. PTX902 is the cancelled order, as the
        // detail screen confirms below, and it shows in red.
        assertEquals(ContextCompat.getColor(main, R.color.colorRed), statusColour(order(orders, "PTX902")));
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark), statusColour(order(orders, "PTX903")));

        // Opening a row passes that order to the detail screen, which then loads the order's two
        // products from the backend.
        order(orders, "PTX902").performClick();
        OrderHistoryDisplayActivity display = next(OrderHistoryDisplayActivity.class);
        waitFor("the order's products", () -> list(display, R.id.historyProductRecyclerView).getAdapter().getItemCount() == 2);
        String products = text(list(display, R.id.historyProductRecyclerView));
        assertTrue(products, products.contains("Toner 88A") && products.contains("A4 Copier Paper 75 gsm"));
        assertEquals("Delivery Status : Cancelled", ((TextView) display.findViewById(R.id.status)).getText().toString());
    }

    private static ProfileActivity profile() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        return next(ProfileActivity.class);
    }

    @Test
    public void anUpdatedProfileIsStoredFromTheBackendsReply() throws Exception {
        ProfileActivity profile = profile();
        // On opening, the profile screen is filled from the stored user.
        assertEquals("Rao Stationers", ((EditText) profile.findViewById(R.id.companyName)).getText().toString());
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        ((EditText) profile.findViewById(R.id.remark)).setText("Deliver before noon");
        profile.findViewById(R.id.register).performClick();
        waitFor("the update", profile::isFinishing);
        // The backend replies with the whole user record, password included. The app stores the
        // record's fields but not the password.
        assertEquals("Profile Update Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Deliver before noon", user().getString("remark", ""));
        assertFalse(user().contains("password"));
    }

    @Test
    public void anEmptyRequiredFieldStopsTheUpdate() throws Exception {
        ProfileActivity profile = profile();
        EditText gstNumber = profile.findViewById(R.id.gstNumber);
        // An empty required field is caught before any request is sent. The check is therefore
        // synchronous, and the screen stays open.
        gstNumber.setText("");
        profile.findViewById(R.id.register).performClick();
        assertEquals("required", String.valueOf(gstNumber.getError()));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void anUnknownUserIsRefused() throws Exception {
        ProfileActivity profile = profile();
        // The id is changed after the screen has opened, so the request goes out with an id that
        // no user has, and the backend answers Failed.
        user().edit().putString("id", "99").commit();
        profile.findViewById(R.id.register).performClick();
        waitFor("the refusal", () -> text(profile.getWindow().getDecorView()).contains("Failed"));
        assertFalse(profile.isFinishing());
        // A refused update leaves the stored id unchanged.
        assertEquals("99", user().getString("id", ""));
    }
}
