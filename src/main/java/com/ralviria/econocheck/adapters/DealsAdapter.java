/*
 * Displays deal offers as list rows and opens the deal detail screen when a row is tapped.
 * procesDeals swaps the contents through ArrayAdapter's clear and addAll, which act on the same
 * list held in data. getView reads from that list, casts each entry to ECCEntertainmentView and
 * inflates a new row. It fills in offer text, merchant, distance, the logo, a premium badge and a
 * redemption icon. The logo is fetched through this adapter's own ImageLoader, and the context
 * must be an Activity.
 */
package com.ralviria.econocheck.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.econocheck.R;
import com.gartefen.api.RSNetworkImageView;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.deals.DealsDetailActivity;

import java.util.ArrayList;

public class DealsAdapter extends ArrayAdapter<Object> {

    Context context;
    int layoutResourceId;
    ArrayList<Object> data = null;
    ImageLoader imageLoader;

    /**
     * Overwritten by each getView call, so it refers only to the most recently built row.
     */
    DealHolder dealHolder;
    String parentActivity;

    /**
     * Resolved from the application context when each adapter is created, so ECCApplication must
     * already have a context before any DealsAdapter is built.
     */
    final int secondary_color = ECCApplication.getAppContext().getResources().getColor(R.color.default_pink);

    public DealsAdapter(Context context, int layoutResourceId, ArrayList<Object> coupons) {
        super(context, layoutResourceId, coupons);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = coupons;

        // Each adapter instance builds its own image cache on the app's shared request queue.
        RSBitmapCache imageCache = new RSBitmapCache();
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
    }

    public String getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(String parentActivity) {
        this.parentActivity = parentActivity;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void procesDeals(ArrayList<ECCEntertainmentView> deals) {
        clear();
        addAll(deals);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexes the same list that procesDeals refills; an entry that is not an
        // ECCEntertainmentView throws ClassCastException.
        Object dataItem = data.get(position);
        final ECCEntertainmentView deal = (ECCEntertainmentView)dataItem;

        // convertView is ignored, so every call inflates a fresh row and no state carries over
        // from an earlier one.
        View row = ((Activity)context).getLayoutInflater().inflate(R.layout.deals_adapter_coupon, parent, false);
        dealHolder = new DealHolder();
        dealHolder.dealImage = (RSNetworkImageView)row.findViewById(R.id.deal_image);
        // The same placeholder shows while the logo loads and when the load fails.
        dealHolder.dealImage.setDefaultImageResId(R.drawable.no_image);
        dealHolder.dealImage.setErrorImageResId(R.drawable.no_image);
        dealHolder.dealTitleText = (TextView)row.findViewById(R.id.deal_title);
        dealHolder.dealnMerchantText = (TextView)row.findViewById(R.id.deal_merchant);
        dealHolder.dealDistance =  (TextView)row.findViewById(R.id.deal_distance);
        dealHolder.premiumImage = (ImageButton)row.findViewById(R.id.deal_premium_button);
        dealHolder.dealView = (FrameLayout)row.findViewById(R.id.deal_view);
        dealHolder.redemptionType =  (ImageView) row.findViewById(R.id.redemption_method);

        dealHolder.dealTitleText.setText(deal.offerText);
        dealHolder.dealnMerchantText.setText(deal.entertainmentTitle);
        // The distance is joined to the text as it is, so a distance of 2.5 reads "2.5 miles
        // away".
        dealHolder.dealDistance.setText(deal.distance + " miles away");

        // The request goes through this adapter's ImageLoader, which pairs the shared request
        // queue with the adapter's own bitmap cache.
        dealHolder.dealImage.setImageUrl(deal.logoLink, imageLoader);

        // Only non-premium deals hide the badge, and since each row is new, no earlier row's
        // visibility can leak in.
        if(deal.premium == false) {
            dealHolder.premiumImage.setVisibility(View.GONE);
        }

        // The match ignores case. A method other than CLICK, PRINT or MOBILE keeps whatever icon
        // the layout supplies, and a null method throws NullPointerException.
        if(deal.redemptionMethod.equalsIgnoreCase("CLICK")) {
            dealHolder.redemptionType.setImageResource(R.drawable.click);
        }
        else if(deal.redemptionMethod.equalsIgnoreCase("PRINT")) {
            dealHolder.redemptionType.setImageResource(R.drawable.print);
        }
        else if(deal.redemptionMethod.equalsIgnoreCase("MOBILE")) {
            dealHolder.redemptionType.setImageResource(R.drawable.mobile);
        }

        // The deal is stored as the tag so the click handler reads it from the clicked view
        // itself.
        dealHolder.dealView.setTag(deal);
        dealHolder.dealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ECCEntertainmentView deal = (ECCEntertainmentView)v.getTag();
                Intent intent = new Intent(context, DealsDetailActivity.class);
                // putExtra only accepts ECCEntertainmentView here because it is Serializable or
                // Parcelable, and the detail screen reads it under the key "deal".
                intent.putExtra("deal", deal);
                Activity host = (Activity)context;
                host.startActivity(intent);
                host.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

            }
        });

        return row;

    }

    static class DealHolder  {
        FrameLayout dealView;
        RSNetworkImageView dealImage;
        TextView dealTitleText;
        TextView dealnMerchantText;
        TextView dealDistance;
        ImageView premiumImage;
        ImageView redemptionType;
    }
}
