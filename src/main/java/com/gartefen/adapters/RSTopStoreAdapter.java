/*
 * Shows stores as tappable tiles in an AdapterView, each with a favorite toggle. The adapter keeps
 * the same ArrayList it hands to ArrayAdapter, so clear, addAll, insert and remove done through
 * the superclass change data, which getView and the getAll filters then read directly.
 * processMobileView rebuilds the list from an RSStackedView. Each favorite tap updates the store
 * object, its icon and the server through GarteFenAPI, with this adapter as the callback target.
 * Local stores also report an impression metric each time their tile is built.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.util.RSStoreSquareView;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;

/**
 * ArrayAdapter over a mixed list of stores, coupons and advertisements. Only RSStore items get a
 * row built here. For any other item, getView returns an empty view.
 */
public class RSTopStoreAdapter extends ArrayAdapter<Object>  implements RSResponseFavoriteI, RSResponseMetricI{
    int layoutResourceId;
    Context context;
    /**
     * This is the same list object passed to super, so edits made through ArrayAdapter show up
     * here.
     */
    ArrayList<Object> data = null;
    ImageLoader imageLoader;
    /**
     * Holds the views of the most recently built tile only; getView replaces it for each store
     * row.
     */
    StoreHolder storeHolder;
    RSResponseFavorite callback;
    RSResponseMetric callbackMetric;
    String parentActivity;
    RSStore parentStore;
    int lighterPrimary;
    /**
     * When true, unfavoriting a store also removes it from the list shown.
     */
    private boolean _removeFavorites = false;

    public boolean removeFavorites() {
        return _removeFavorites;
    }

    public void removeFavorites(boolean removeFavorites) {
        this._removeFavorites = removeFavorites;
    }

    public String getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(String parentActivity) {
        this.parentActivity = parentActivity;
    }

    public RSStore getParentStore() {
        return parentStore;
    }

    public void setParentStore(RSStore parentStore) {
        this.parentStore = parentStore;
    }

    public ArrayList<Object> getData() {
        return data;
    }


    public ArrayList<RSCoupon> getAllCoupons() {

        ArrayList<RSCoupon> coupons = new ArrayList<RSCoupon>();

        // Filters the backing list by type and keeps list order; the result is a new list, so
        // changing it does not touch the adapter.
        for(Object i : getData()) {
            if(RSCoupon.class.isInstance(i)) {
                RSCoupon coupon = (RSCoupon) i;
                coupons.add(coupon);
            }
        }

        return coupons;
    }

    public ArrayList<RSStore> getAllStores() {

        ArrayList<RSStore> stores = new ArrayList<RSStore>();

        for(Object i : getData()) {
            if(RSStore.class.isInstance(i)) {
                RSStore store = (RSStore) i;
                stores.add(store);
            }
        }

        return stores;
    }

    public RSTopStoreAdapter(Context context, int layoutResourceId, ArrayList<Object> data) {
        // ArrayAdapter keeps this list as its backing list, which is why data stays in step with
        // the superclass methods.
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        RSBitmapCache imageCache = new RSBitmapCache();
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
        // Both response wrappers point back at this adapter, whose callback methods below do
        // nothing with the results.
        callback = new RSResponseFavorite(this);
        callbackMetric = new RSResponseMetric(this);
        // Primary color lightened by 0.15 through RSAffiliate.lighten.
        lighterPrimary =  RSAffiliate.lighten(RSApplication.getPrimaryColorStd(), .15);
    }

    public void processMobileView(RSStackedView favoritesObject) {

        // Stores come first, then coupons, and then each advertisement is inserted at the position
        // with the same index in advertisingOrder. Example: stores S1,S2, coupon C1, ads A,B with
        // order 1,3 gives S1,A,S2,C1 and then S1,A,S2,B,C1, since each insert shifts the items
        // after it. advertisingOrder needs an entry for every advertisement, and each position
        // must be within the list's size at that point.
        this.clear();
        this.addAll(favoritesObject.stores);
        this.addAll(favoritesObject.coupons);

        for(int i=0; i<favoritesObject.advertisements.size(); i++) {
            RSAdvertisement ad = favoritesObject.advertisements.get(i);
            Integer pos = favoritesObject.advertisingOrder.get(i);
            this.insert(ad, pos);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A plain empty View is the row for non-store items; convertView is not reused, so each
        // call inflates a fresh tile.
        View row = new View(context);

        Object d = data.get(position);

        boolean isStore = RSStore.class.isInstance(d);

        if(isStore) {

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.rs_adapter_store_image, parent, false);

            storeHolder = new StoreHolder();
            storeHolder.storeImage = (RSNetworkImageView) row.findViewById(R.id.storeImage);
            storeHolder.storeImage.setDefaultImageResId(R.drawable.no_image);
            storeHolder.storeImage.setErrorImageResId(R.drawable.no_image);
            storeHolder.favoriteButton = (ImageButton) row.findViewById(R.id.favoriteButton);
            storeHolder.storeView = (RSStoreSquareView) row.findViewById(R.id.storeView);
            storeHolder.storeTitleText = (TextView) row.findViewById(R.id.storeTitle);
            final FrameLayout storeContainer = (FrameLayout) row.findViewById(R.id.storeContainer);


            final RSStore store = (RSStore) d;

            storeHolder.storeTitleText.setText(store.storeName);
            storeHolder.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

            // The store travels on the button's tag so the listener reads the store bound to this
            // tile at click time.
            storeHolder.favoriteButton.setTag(store);
            storeHolder.favoriteButton.setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.SRC_ATOP);

            // The initial icon mirrors the store's current favorite flag.
            if (store.storeFavorite) {
                storeHolder.favoriteButton.setImageResource(R.drawable.filled_like);
            } else {
                storeHolder.favoriteButton.setImageResource(R.drawable.like_outline);
            }
            storeHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSStore storeSelected = (RSStore) v.getTag();
                    // The flag is flipped locally before the request, so the icon changes at once
                    // whatever the server answers.
                    storeSelected.storeFavorite = !storeSelected.storeFavorite;
                    ImageButton favoriteClick = (ImageButton) v;
                    GarteFenAPI api = GarteFenAPI.getInstance();

                    if (storeSelected.storeFavorite) {
                        favoriteClick.setImageResource(R.drawable.filled_like);
                        api.storeFavoriteAdd(storeSelected.storeId, callback);

                    } else {
                        favoriteClick.setImageResource(R.drawable.like_outline);
                        api.storeFavoriteDelete(storeSelected.storeId, callback);

                        // remove goes through ArrayAdapter, which drops the store from data as
                        // well and refreshes the list.
                        if(_removeFavorites)
                            remove(storeSelected);

                    }
                }
            });

            storeHolder.storeView.setTag(store);
            storeHolder.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSStore storeSelected= (RSStore) v.getTag();
                    // Tapping the tile body runs the same toggle as the button; the button is
                    // looked up inside the tapped view.
                    storeSelected.storeFavorite = !storeSelected.storeFavorite;
                    ImageButton favoriteClick = (ImageButton)v.findViewById(R.id.favoriteButton);
                    GarteFenAPI api = GarteFenAPI.getInstance();

                    if(storeSelected.storeFavorite) {
                        favoriteClick.setImageResource(R.drawable.filled_like);
                        api.storeFavoriteAdd(storeSelected.storeId, callback);

                    } else {
                        favoriteClick.setImageResource(R.drawable.like_outline);
                        api.storeFavoriteDelete(storeSelected.storeId, callback);

                        if(_removeFavorites)
                            remove(storeSelected);

                    }
                }
            });


            // This runs in getView, so an impression is sent each time a local store's tile is
            // built, including when it scrolls back into view.
            if(store.storeIsLocal) {
                GarteFenAPI.getInstance().recordMetric("localStoreImpression", store.storeId, callbackMetric);
            }
        }

        return row;


    }

    static class StoreHolder {
        ImageView favoriteButton;
        RSNetworkImageView storeImage;
        RSStoreSquareView storeView;
        TextView storeTitleText;
    }

    /**
     * Results of the favorite and metric requests are ignored, since all of these callbacks are
     * empty.
     */
    @Override
    public void onFavoriteCallback(RSStackedView favorites) {

    }

    @Override
    public void onAPIErrorCallback(String message) {

    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean success) {

    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean success) {

    }

    @Override
    public void onMetricRecordCallback(Boolean success) {

    }
}
