/*
 * Each test signs in through the shared base class, then drives the real views with performClick,
 * setQuery and shadowed menu clicks, and follows the screens started next through next(...).
 * Checks read the adapters, the shared database and MainActivity's static badge. Names, counts and
 * prices expected here, such as three categories, three images on the first home product and 1300
 * for two units, follow the catalogue the tests are served, so changing that data changes these
 * numbers.
 */
package com.lansalio.printx;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lansalio.printx.activities.OrderActivity;
import com.lansalio.printx.activities.OrderHistoryActivity;
import com.lansalio.printx.activities.ProductActivity;
import com.lansalio.printx.activities.ProductDisplayActivity;
import com.lansalio.printx.activities.ProfileActivity;
import com.lansalio.printx.activities.SearchActivity;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.fragments.CategoryFragment;
import com.lansalio.printx.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, categories and product lists, product detail, main navigation. */
public class BrowsingTest extends ShopTestBase {

    @Test
    public void typingFiltersAllProductsByNameAndDescriptions() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        main.findViewById(R.id.search).performClick();
        SearchActivity search = next(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.search)).setQuery("refill", false);
        RecyclerView results = list(search, R.id.searchRecyclerView);
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(text(results).contains("Cyan Ink Bottle GT52"));
        ((SearchView) search.findViewById(R.id.search)).setQuery("toner 88", false);
        assertEquals(1, list(search, R.id.searchRecyclerView).getAdapter().getItemCount());
        ((SearchView) search.findViewById(R.id.search)).setQuery("nothing like this", false);
        // A query that matches nothing leaves the list empty rather than showing the whole
        // catalogue.
        assertEquals(0, list(search, R.id.searchRecyclerView).getAdapter().getItemCount());
    }

    /**
     * Opens categories from the menu, waits because the fragment transaction runs asynchronously,
     * expands the group and clicks the child, then returns the ProductActivity that click starts.
     */
    private ProductActivity openSubCategory(MainActivity main, int group, int child) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_category);
        waitFor("the categories", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        ExpandableListView categories = main.findViewById(R.id.category);
        categories.expandGroup(group);
        // performItemClick takes a flat position, so the packed group and child pair is converted
        // first; that lookup only finds the child once the group is expanded.
        categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return next(ProductActivity.class);
    }

    @Test
    public void aSubCategoryListsItsProductsWithPricesToACustomer() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_category);
        waitFor("the categories", () -> main.findViewById(R.id.category) != null);
        ExpandableListView categories = main.findViewById(R.id.category);
        // Three groups, the first Ink with two sub-categories, in the order ExpandableListAdapter
        // gets its headers.
        assertEquals(3, categories.getExpandableListAdapter().getGroupCount());
        assertEquals("Ink", categories.getExpandableListAdapter().getGroup(0));
        assertEquals(2, categories.getExpandableListAdapter().getChildrenCount(0));

        // Group 0, child 1 is Ink's second sub-category, which holds one product.
        ProductActivity products = openSubCategory(main, 0, 1);
        RecyclerView list = list(products, R.id.productRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cyan Ink Bottle GT52", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.price).getVisibility());

        row.findViewById(R.id.addToCart).performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // The main screen's badge, a static view, reads 1 after the add even though another
        // activity is in front.
        assertEquals("1", ((TextView) main.findViewById(R.id.count)).getText().toString());
        row.performClick();
        // A row click passes the product id as the productId extra.
        assertEquals("P2", next(ProductDisplayActivity.class).getIntent().getStringExtra("productId"));
    }

    @Test
    public void aDealerNotYetApprovedSeesNoPrices() throws Exception {
        MainActivity main = signIn(DEALER, DEALER_PASSWORD);
        RecyclerView list = list(openSubCategory(main, 1, 0), R.id.productRecyclerView);
        // For this dealer the price view is INVISIBLE rather than GONE, so the row keeps its
        // space.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price).getVisibility());
    }

    @Test
    public void theDetailPagesItsImagesStepsTheQuantityAndAddsToTheCart() throws Exception {
        MainActivity main = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        list(main, R.id.homeRecyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductDisplayActivity detail = next(ProductDisplayActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewPager);
        LinearLayout dots = detail.findViewById(R.id.slideDots);
        // One pager page and one dot per image, three of each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(1);
        // Drawables are compared by constant state because every getDrawable call returns a new
        // object.
        Object active = ContextCompat.getDrawable(detail, R.drawable.active).getConstantState();
        assertEquals(active, ((ImageView) dots.getChildAt(1)).getDrawable().getConstantState());
        assertFalse(active.equals(((ImageView) dots.getChildAt(0)).getDrawable().getConstantState()));

        TextView quantity = detail.findViewById(R.id.quantity), price = detail.findViewById(R.id.price);
        // Minus at 1 keeps 1, so quantity stays at least one; then 1 + 1 + 1 - 1 gives 2.
        detail.findViewById(R.id.minus).performClick();
        assertEquals("1", quantity.getText().toString());
        detail.findViewById(R.id.plus).performClick();
        detail.findViewById(R.id.plus).performClick();
        detail.findViewById(R.id.minus).performClick();
        assertEquals("2", quantity.getText().toString());
        // The price is quantity times the unit price, with a space after Rs., so 2 units at 650
        // show Rs. 1300.
        assertEquals("Rs. 1300", price.getText().toString());

        detail.findViewById(R.id.addToCart).performClick();
        // The cart line stores quantity 2 as text, while the badges count cart lines, so both show
        // 1.
        assertEquals("2", AppDatabase.getAppDatabase(detail).orderDAO().selectQuantity("P1"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.count)).getText().toString());
        // A second add of the same product is refused and still leaves one cart line, as productId
        // is the table's key.
        detail.findViewById(R.id.addToCart).performClick();
        assertEquals("Already in Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppDatabase.getAppDatabase(detail).orderDAO().getAllOrder().size());

        detail.findViewById(R.id.imageOrder).performClick();
        next(OrderActivity.class);
    }

    @Test
    public void theMenuReachesEachSectionAndBackReturnsHome() throws Exception {
        // commit writes synchronously, so the id and count are stored before the launcher reads
        // them; the id lets it skip sign-in.
        user().edit().putString("id", "1").putString("count", "3").commit();
        MainActivity main = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("3", ((TextView) main.findViewById(R.id.count)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.menu_category);
        assertEquals("CATEGORY", main.getSupportActionBar().getTitle());
        // Back from categories returns home instead of finishing, once the fragment swap has run.
        main.onBackPressed();
        waitFor("home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(0, MainActivity.nav_index);
        assertEquals("HOME", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());

        // These three items start other activities and leave nav_index at 0, so the last back
        // press finishes the launcher.
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        next(OrderActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_order_history);
        next(OrderHistoryActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        next(ProfileActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
