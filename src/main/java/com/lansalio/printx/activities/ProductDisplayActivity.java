/*
 * Product detail screen: text fields come from intent extras, the image pager shows images stored
 * for the product followed by the image passed in the extras, and plus/minus buttons change the
 * quantity and recompute the displayed total. Add to cart inserts an Order into the local database
 * unless one with the same productId exists, then increments the "count" preference and writes it
 * to this screen's badge and MainActivity's. The static instance and badge fields let other
 * classes reach the most recently created screen until it is destroyed.
 */
package com.lansalio.printx.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.adapters.ProductViewPagerAdapter;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Order;
import com.lansalio.printx.models.Product;
import com.lansalio.printx.models.ProductImages;

import java.util.ArrayList;

public class ProductDisplayActivity extends AppCompatActivity {

    TextView name,color,usedIn,compatible,price,quantity;
    Button addToCart;
    String priceText,productId;
    SharedPreferences user;
    ImageView plus,minus,back,imageOrder;
    /**
     * Static so setText can update the badge from other classes. It holds the view of the most
     * recently created instance until that instance is destroyed.
     */
    static TextView cartCount1;
    int quantityNo;
    ImageView listEmpty;
    private ArrayList<ProductImages> images = new ArrayList<>();
    private int wishListCounter = 0;
    String stringImage;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
     * instance while it lives.
     */
    public static ProductDisplayActivity productDisplayActivity;

    private ViewPager viewPager;
    private LinearLayout slideDots;
    private ImageView dots[];
    private int dotCount;
    private int img[] = {R.drawable.launcher_icon1,R.drawable.launcher_icon1,R.drawable.launcher_icon1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_display);
        // Registered before anything else in onCreate so getInstance returns this screen from the
        // moment it starts setting itself up.
        productDisplayActivity=this;
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Back","backpress");
                onBackPressed();
            }
        });
        name = findViewById(R.id.name);
        color = findViewById(R.id.color);
        usedIn = findViewById(R.id.usedIn);
        compatible = findViewById(R.id.compatible);
        price = findViewById(R.id.price);
        quantity = findViewById(R.id.quantity);
        addToCart = findViewById(R.id.addToCart);
        plus = findViewById(R.id.plus);
        minus = findViewById(R.id.minus);
        viewPager = findViewById(R.id.viewPager);
        slideDots = findViewById(R.id.slideDots);




        listEmpty = findViewById(R.id.listEmpty);

        user = getSharedPreferences("user",MODE_PRIVATE);
        // Bound before the stored count is read, so the static setText calls from other classes
        // reach this view from now on.
        cartCount1 = findViewById(R.id.count);
        String cartCount = user.getString("count","0");
        // A stored "0" or a missing count shows an empty badge; any other value is shown as-is. An
        // exception from either setText is printed and onCreate continues.
        try {
            if (cartCount.equals("0")) {
                cartCount1.setText("");
                MainActivity.setText("");
            }
            else {
                cartCount1.setText(user.getString("count", ""));
                MainActivity.setText(user.getString("count", ""));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        imageOrder = findViewById(R.id.imageOrder);
        imageOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductDisplayActivity.this,OrderActivity.class));
                // Finishing here means returning from the order screen does not come back to this
                // product.
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // Kept raw because the plus and minus buttons parse it as an int; for example "250" with
        // quantity 3 shows "Rs. 750".
        priceText = bundle.getString("price","");
        productId = bundle.getString("productId","");
        name.setText(bundle.getString("name",""));
        color.setText(bundle.getString("color",""));
        usedIn.setText(bundle.getString("short_descp",""));
        // long_descp is decoded twice, so entity-escaped markup such as "&lt;b&gt;" is also
        // resolved. String.valueOf then keeps only the plain text.
        Spanned string = Html.fromHtml(bundle.getString("long_descp",""));
        compatible.setText(String.valueOf(Html.fromHtml(string.toString())));
        price.setText("Rs. "+bundle.getString("price",""));
        stringImage = bundle.getString("image");

        Typeface typeface = Typeface.createFromAsset(getAssets(),"CaviarDreams.ttf");
        name.setTypeface(typeface);

        // The cast requires the DAO result to be an ArrayList, since an element is appended to it
        // below.
        images = (ArrayList<ProductImages>) AppDatabase.getAppDatabase(this).productDAO().getImages(productId);
        Log.e("images",images.toString());



        // The image from the extras is added after the stored images with an empty first field, so
        // it is always the last page.
        ProductImages pi = new ProductImages("",stringImage);
        images.add(pi);

        if(images.size()==0){
            listEmpty.setVisibility(View.VISIBLE);
        }
        else{
            listEmpty.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new ProductViewPagerAdapter(this,images));
        // One dot per adapter page, each with 8-pixel left and right margins.
        dotCount = viewPager.getAdapter().getCount();
        dots = new ImageView[dotCount];

        for(int i = 0;i< dotCount;i++)
        {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.nonactive));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(8,0,8,0);
            slideDots.addView(dots[i],params);
        }
        try {
            dots[0].setImageDrawable(ContextCompat.getDrawable(
                    this, R.drawable.active
            ));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every dot is reset before the selected one is marked; for position 2 of 3 pages,
                // dots 0 and 1 are inactive and dot 2 is active.
                for(int i = 0; i<dotCount; i++)
                {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(ProductDisplayActivity.this,R.drawable.nonactive));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(ProductDisplayActivity.this,R.drawable.active));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown quantity, adds one, then recomputes the total from the unit
                // price; a unit price of 120 at quantity 2 shows "Rs. 240". There is no upper
                // bound.
                quantity.setText(String.valueOf(Integer.parseInt(quantity.getText().toString().trim()) + 1));

                price.setText("Rs. "+Integer.parseInt(priceText) * Integer.parseInt(quantity.getText().toString().trim()));
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityNo = Integer.parseInt(quantity.getText().toString().trim());
                // Quantity never drops below 1; pressing minus at 1 changes nothing.
                if(quantityNo>1){
                    quantity.setText(String.valueOf(Integer.parseInt(quantity.getText().toString().trim()) - 1));
                    price.setText("Rs. "+Integer.parseInt(priceText) * Integer.parseInt(quantity.getText().toString().trim()));
                }
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is looked up by the productId from the extras, and each stored cart
                // order is compared with it by productId.
                Product product = AppDatabase.getAppDatabase(getApplicationContext()).productDAO().getProduct(productId);
                int count =0;
                ArrayList<Order> list = (ArrayList<Order>) AppDatabase.getAppDatabase(getApplicationContext()).orderDAO().getAllOrder();
                for(int i = 0; i<list.size();i++) {

                    if (list.get(i).getProductId().equals(product.getProductid())) {
                        count = count+1;
                    }
                }

                // An existing cart entry blocks a second one; its quantity is not updated.
                if(count > 0){
                    Toast.makeText(ProductDisplayActivity.this, "Already in Cart", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The stored price comes from the database product's getO_p(), not from
                    // priceText, while the quantity is the value currently shown.
                    Order order = new Order(product.getName(), product.getProductid(),
                            quantity.getText().toString().trim(), product.getO_p(), product.getPic());
                    AppDatabase.getAppDatabase(getApplicationContext()).orderDAO().insertData(order);
                    Toast.makeText(ProductDisplayActivity.this, "Added", Toast.LENGTH_SHORT).show();
                    // The count grows by one per distinct product, not by quantity; a stored "2"
                    // becomes "3" on both badges and in the preference.
                    int cartCount = Integer.parseInt(user.getString("count", "0"));
                    cartCount = cartCount + 1;
                    MainActivity.setText("" + cartCount);
                    cartCount1.setText("" + cartCount);
                    user.edit().putString("count", String.valueOf(cartCount)).apply();
                }
            }
        });

    }

    /**
     * Updates the badge of the instance whose view was stored last, if a detail screen has been shown.
     */
    public static void setText(String s){
        if (cartCount1 != null) {
            cartCount1.setText(s);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when this is the registered instance, so destroying an older screen after a
        // newer one was created leaves the newer screen's references intact.
        if (productDisplayActivity == this) {
            productDisplayActivity = null;
            cartCount1 = null;
        }
    }

    /**
     * Returns null before any detail screen is created and after the registered one is destroyed.
     */
    public static ProductDisplayActivity getInstance() {
        return productDisplayActivity;
    }
}
