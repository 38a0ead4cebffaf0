/*
 * Shows highlight cards, each with a background image, a source logo and text, and turns a tap
 * into navigation that depends on the highlight's type. Store highlights open a store screen
 * straight away. Coupon and event highlights first fetch full details through GarteFenAPI, and the
 * row holder acts as the response callback that hides the loading overlay and starts the detail
 * screen. onBindViewHolder records each row's position in the model and stores the holder in the
 * rows map, which the click listener uses to find the holder that should show the overlay.
 * mContext must be an Activity, since every navigation casts it.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSHighlightView;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseEventI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RSHighlightItemDataAdapter  extends RecyclerView.Adapter<RSHighlightItemDataAdapter.ItemRowHolder>{
    private ArrayList<RSHighlightView> dataList;
    private Context mContext;
    /**
     * Volley loader shared by all rows of this adapter, for both image views.
     */
    private ImageLoader imageLoader;

    // Holder last bound at each position, looked up on click
    private HashMap<Integer, ItemRowHolder> rows;


    public RSHighlightItemDataAdapter(Context context, ArrayList<RSHighlightView> dataList) {
        this.dataList = dataList;
        this.rows = new HashMap<>();
        this.mContext = context;
        // Each adapter instance builds its own bitmap cache, so images are not shared with other
        // adapters.
        RSBitmapCache imageCache = new RSBitmapCache();

        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);


    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_highlight_view, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        RSHighlightView currentView = dataList.get(i);
        // Writing the position into the model lets the click listener, which only has the tag,
        // find this holder again in rows.
        currentView.highlightIndex = i;
        rows.put(i, itemRowHolder);
        // Elevation goes through ViewCompat so that the call does nothing on API levels that lack
        // elevation.
        ViewCompat.setElevation(itemRowHolder.highlightMainView, 10.0f);
        itemRowHolder.highlightTitle.setText(currentView.highlightTitle);
        itemRowHolder.highlightDescription.setText(currentView.highlightDescription);
        itemRowHolder.highlightSource.setText(currentView.highlightSource);

        itemRowHolder.highlightImage.setImageUrl(currentView.backgroundImageURL, imageLoader);

        itemRowHolder.highlightSourceImage.setImageUrl(currentView.highlightSourceImageURL, imageLoader);
        // The bound model rides on the tag, so the listener acts on whatever highlight the row
        // shows at tap time rather than the one captured when the listener was made.
        itemRowHolder.highlightImage.setTag(currentView);

        itemRowHolder.highlightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RSHighlightView currentView = (RSHighlightView) v.getTag();
                ItemRowHolder holder = rows.get(currentView.highlightIndex);

                // highlightType selects the action. 0 fetches a coupon, 1 and 2 open a store
                // screen, and 3 fetches an event. Any other value does nothing.
                if(currentView.highlightType == 0) {
                    holder.highlightLoadingView.setVisibility(View.VISIBLE);
                    holder.loadCoupon(currentView.highlightTypeId);
                }
                else if(currentView.highlightType == 1) {
                    // Only the id, name and thumbnail are filled in, taken from the highlight's
                    // typeId and source fields. Type 1 opens the expanded store screen and type 2
                    // the standard one; otherwise the two paths match.
                    RSStore store = new RSStore();
                    store.storeId = currentView.highlightTypeId;
                    store.storeName = currentView.highlightSource;
                    store.storeThumbImageURL= currentView.highlightSourceImageURL;
                    Intent intent = new Intent(mContext, RSStoreExpandedActivity.class);
                    intent.putExtra("store", store);

                    Activity activity = (Activity) mContext;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
                else if(currentView.highlightType == 2) {

                    RSStore store = new RSStore();
                    store.storeId = currentView.highlightTypeId;
                    store.storeName = currentView.highlightSource;
                    store.storeThumbImageURL= currentView.highlightSourceImageURL;
                    Intent intent = new Intent(mContext, RSStoreActivity.class);
                    intent.putExtra("store", store);

                    Activity activity = (Activity) mContext;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
                else if(currentView.highlightType == 3) {
                    holder.highlightLoadingView.setVisibility(View.VISIBLE);
                    holder.loadEvent(currentView.highlightTypeId);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Holds the card views and the two API response objects. Because it implements both callback
     * interfaces, each row receives the results of the requests it started.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder  implements RSResponseCouponI,RSResponseEventI {

        protected RSNetworkImageView highlightImage;
        protected RSNetworkImageView highlightSourceImage;
        protected TextView highlightTitle;
        protected TextView highlightDescription;
        protected TextView highlightSource;
        public FrameLayout highlightMainView;
        public FrameLayout highlightLoadingView;
        public ProgressBar highlightLoadingProgress;
        public RSResponseCoupon couponResponse;
        public RSResponseEvent eventResponse;
        public ItemRowHolder(View view) {
            super(view);
            this.highlightImage = (RSNetworkImageView) view.findViewById(R.id.highlightImage);
            this.highlightSourceImage = (RSNetworkImageView) view.findViewById(R.id.highlightImageSource);
            this.highlightTitle = (TextView) view.findViewById(R.id.highlightTitle);
            this.highlightDescription = (TextView) view.findViewById(R.id.highlightDescription);
            this.highlightSource = (TextView) view.findViewById(R.id.highlightSource);



            this.highlightMainView = (FrameLayout) view.findViewById(R.id.highlightMainView);

            this.highlightLoadingView = (FrameLayout)view.findViewById(R.id.highlight_loading);
            this.highlightLoadingProgress = (ProgressBar) view.findViewById(R.id.initial_load_highlight);
            // The response wrappers are built once per holder and reused for every request from
            // this row.
            couponResponse = new RSResponseCoupon(this);
            eventResponse = new RSResponseEvent(this);

            // Any failure while tinting the spinner is swallowed, leaving it in its default
            // colour.
            try {
                highlightLoadingProgress.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
            }
            catch(Exception e) {

            }

        }

        /**
         * Shows the overlay and requests the coupon. onCouponDetailCallback or onAPIErrorCallback
         * hides the overlay again.
         */
        public void loadCoupon(String couponId) {
            highlightLoadingView.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().getCouponDetail(couponId, couponResponse);
        }

        public void loadEvent(String eventId) {
            highlightLoadingView.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().getFullEvent(eventId, eventResponse);
        }

        /**
         * This holder requests no list-type results, so these callbacks do nothing.
         */
        @Override
        public void onEventsCallback(RSHighlightStackedView events) {

        }

        @Override
        public void onEventDetailCallback(RSEvent event) {
            // The overlay is hidden before the screen changes so that it is not still showing when
            // the user comes back.
            highlightLoadingView.setVisibility(View.GONE);

            Intent intent = new Intent(mContext, RSEventActivity.class);
            intent.putExtra("event", event);

            Activity activity = (Activity) mContext;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        }

        @Override
        public void onCouponsCallback(RSStackedView coupons) {

        }

        @Override
        public void onCouponDetailCallback(RSCoupon coupon) {
            highlightLoadingView.setVisibility(View.GONE);


            Intent intent = new Intent(mContext, RSCouponDetailActivity.class);
            // The fetched coupon goes to the detail screen under the "coupon" extra, just as the
            // event does under "event".
            intent.putExtra("coupon", coupon);

            Activity activity = (Activity) mContext;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

        }

        @Override
        public void onCouponForStoreCallback(RSStackedView coupons) {

        }

        @Override
        public void onAddCouponCallback(Boolean success) {

        }

        @Override
        public void onShareURLCallback(String shareURL) {

        }

        @Override
        public void onAPIErrorCallback(String error) {
            highlightLoadingView.setVisibility(View.GONE);
            // The API's error text is shown as it is. The toast uses the application context, so
            // it does not depend on the activity.
            Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
        }
    }

}
