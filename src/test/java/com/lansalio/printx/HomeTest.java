/*
 * Exercises the home screen after sign-in: the banner flipper, the special-products list and its
 * add-to-cart button, and the links to product detail, search and categories. Images and product
 * data come from the backend, so the tests wait for them with waitFor.
 */
package com.lansalio.printx;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lansalio.printx.activities.ProductDisplayActivity;
import com.lansalio.printx.activities.SearchActivity;
import com.lansalio.printx.fragments.CategoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen. */
public class HomeTest extends ShopTestBase {

    @Test
    public void homeShowsTheBannersAndTheSpecialProducts() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        // The flipper has one child per banner, and the backend serves two banners.
        assertEquals(2, flipper.getChildCount());
        // A bitmap 1000 pixels wide shows that the banner image from the backend has replaced
        // whatever the view showed at first.
        waitFor("a banner image from the backend", () -> ((ImageView) flipper.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) flipper.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 1000);
        RecyclerView home = list(main, R.id.homeRecyclerView);
        // The home list shows 3 of the 5 catalogue products, and none of the shown text contains
        // Drum.
        assertEquals(3, home.getAdapter().getItemCount());
        String shown = text(home);
        assertTrue(shown, shown.contains("Toner 88A") && shown.contains("Rs.2400") && !shown.contains("Drum"));
    }

    @Test
    public void theCartButtonAddsAProductOnceAndRaisesTheBadge() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        RecyclerView home = list(main, R.id.homeRecyclerView);
        TextView badge = main.findViewById(R.id.count);
        // The badge counts distinct products. A second click on the same row is refused with a
        // toast and leaves the badge at 1. A new product raises it to 2, and the same count is
        // stored in the user preferences.
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addToCart).performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge.getText().toString());
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addToCart).performClick();
        assertEquals("Already in Cart", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge.getText().toString());
        home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.addToCart).performClick();
        assertEquals("2", badge.getText().toString());
        assertEquals("2", user().getString("count", ""));
    }

    @Test
    public void homeOpensTheDetailTheSearchAndTheCategories() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        list(main, R.id.homeRecyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductDisplayActivity detail = next(ProductDisplayActivity.class);
        assertEquals("Black Ink Cartridge 680", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The search button starts SearchActivity, and next() only checks and builds it.
        main.findViewById(R.id.search).performClick();
        next(SearchActivity.class);
        main.findViewById(R.id.category).performClick();
        // The category button swaps a fragment into the container instead of starting an activity.
        // The test therefore waits for that transaction, then checks the nav index and the title
        // it sets.
        waitFor("the categories", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        assertEquals(1, MainActivity.nav_index);
        assertEquals("CATEGORY", main.getSupportActionBar().getTitle());
    }
}
