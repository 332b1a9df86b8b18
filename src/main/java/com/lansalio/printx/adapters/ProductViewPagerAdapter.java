/*
 * Feeds a ViewPager one page per ProductImages entry, each a view_pager_layout whose picture
 * Picasso loads. Pages are added to the container when created and removed when destroyed, and
 * each page view serves as its own key object.
 */
package com.lansalio.printx.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansalio.printx.R;
import com.lansalio.printx.models.ProductImages;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductViewPagerAdapter extends PagerAdapter {
    /**
     * Overwritten by each instantiateItem, so it refers to the image of the most recently created
     * page.
     */
    ImageView imageView;
    private Context mContext;
    private ArrayList<ProductImages> productImages = new ArrayList<>();

    public ProductViewPagerAdapter(Context mContext, ArrayList<ProductImages> productImages) {
        this.mContext = mContext;
        this.productImages = productImages;
    }

    @Override
    public int getCount() {
        return productImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison pairs
        // each view with its key.
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.view_pager_layout, container, false);


        imageView = viewGroup.findViewById(R.id.image);

        // Spaces are stripped from the URL, and a failed load shows no_image.
        Picasso.get().load(productImages.get(position).getImages().replace(" ",""))
                .error(R.drawable.no_image)
                .into(imageView);

        container.addView(viewGroup);

        return viewGroup;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return null;
    }
}
