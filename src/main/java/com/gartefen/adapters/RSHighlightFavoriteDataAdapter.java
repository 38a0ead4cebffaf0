/*
 * Binds a list of favourite stores into rows that show each store's thumbnail and coupon-count
 * badge, plus a special entry that opens the full favourites screen. onBindViewHolder picks the
 * layout for each row and starts the image load. The row holder is the image callback, so when the
 * download finishes, completImageLoad sets the bitmap and recolours the badge from the picture's
 * dominant colour. Clicks cast mContext to Activity to start the next screen, so the adapter must
 * be given an Activity context.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSFavoritesActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;

public class RSHighlightFavoriteDataAdapter  extends RecyclerView.Adapter<RSHighlightFavoriteDataAdapter.ItemRowHolder>{
    /**
     * Backing list. It may be null, in which case getItemCount reports 0.
     */
    private ArrayList<RSStore> dataList;
    private Context mContext;

    public RSHighlightFavoriteDataAdapter(Context context, ArrayList<RSStore> dataList) {
        this.dataList = dataList;

        this.mContext = context;

    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each row holder created here has its own callbackImage, bound to that holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_highlight_favorites_view, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, final int i) {

        RSStore currentView = dataList.get(i);




        // An entry whose storeName equals "more" in any letter case is the link to the favourites
        // list rather than a store. It shows the more icon and caption and hides the thumbnail and
        // badge.
        if(currentView.storeName.equalsIgnoreCase("more")) {
            itemRowHolder.favoriteImageMore.setVisibility(View.VISIBLE);
            itemRowHolder.favoriteImageDescribe.setVisibility(View.VISIBLE);
            itemRowHolder.favoriteImage.setVisibility(View.GONE);

            itemRowHolder.favoriteImageBadge.setVisibility(View.GONE);

            // The listener goes on the row background rather than the image, because the image is
            // hidden for this entry.
            itemRowHolder.favoriteBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RSFavoritesActivity.class);

                    Activity activity = (Activity) mContext;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });

        }
        else {

            // Rows are recycled, so the visibilities set by the "more" branch are reset here.
            itemRowHolder.favoriteImageMore.setVisibility(View.GONE);
            itemRowHolder.favoriteImageDescribe.setVisibility(View.GONE);
            itemRowHolder.favoriteImage.setVisibility(View.VISIBLE);

            // A count of "0" or an empty string hides the badge. Any other text, for example "3",
            // is shown as it is.
            if(currentView.numberOfCoupons.equalsIgnoreCase("0") || currentView.numberOfCoupons.isEmpty()) {
                itemRowHolder.favoriteImageBadge.setVisibility(View.GONE);
            }
            else {
                itemRowHolder.favoriteImageBadge.setVisibility(View.VISIBLE);
                itemRowHolder.favoriteImageBadge.setText(currentView.numberOfCoupons);
            }

            // The placeholder is set before the request so that a recycled row does not keep
            // showing the previous store's picture while the new one loads.
            itemRowHolder.favoriteImage.setImageResource(R.drawable.square);
            itemRowHolder.loadImageFromURL(currentView.storeThumbImageURL);

            // The store travels on the view's tag and the listener reads it back at click time, so
            // a click uses the store most recently bound to this row.
            itemRowHolder.favoriteImage.setTag(currentView);
            itemRowHolder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSStore store = (RSStore)v.getTag();

                    Intent intent;
                    // Local stores open the expanded store screen and all others open the standard
                    // one. Either way, the store is passed under the "store" extra.
                    if(store.storeIsLocal)
                        intent = new Intent(mContext, RSStoreExpandedActivity.class);
                    else
                        intent = new Intent(mContext, RSStoreActivity.class);

                    intent.putExtra("store", store);

                    Activity activity = (Activity) mContext;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Holds the row views and the image callback. A single holder serves many stores as the list
     * recycles.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder  implements RSResponseImageI {

        protected RSNetworkImageView favoriteImage;
        protected TextView favoriteImageBadge;
        protected ImageView favoriteImageMore;
        protected TextView favoriteImageDescribe;

        protected FrameLayout favoriteBackground;
        protected RSResponseImage callbackImage;

        public ItemRowHolder(View view) {
            super(view);
            callbackImage = new RSResponseImage(this);
            this.favoriteImage = (RSNetworkImageView) view.findViewById(R.id.favorite_image);
            this.favoriteImageBadge = (TextView) view.findViewById(R.id.favorite_image_badge);
            this.favoriteImageMore = (ImageView) view.findViewById(R.id.favorite_image_more);
            this.favoriteImageDescribe = (TextView) view.findViewById(R.id.favorite_image_describe);

            this.favoriteBackground = (FrameLayout)view.findViewById(R.id.favorite_background);
        }

        public void loadImageFromURL(String imageURL) {
            // The "favorite" tag is handed to the loader and checked again in completImageLoad, so
            // only results from this kind of request are applied to the row.
            favoriteImage.setImageUrl(imageURL, RSApplication.getInstance().getImageLoader(),"favorite", callbackImage);

        }

        @Override
        public void completImageLoad(Bitmap bitmapImage, String tag) {
            // Results carrying any other tag are ignored.
            if(tag.equalsIgnoreCase("favorite")) {

                favoriteImage.setImageBitmap(bitmapImage);

                // Tint the badge with the image's dominant colour
                try {
                    // getDominantSwatch returns null when Palette finds no swatch. The resulting
                    // NullPointerException is caught below, so the bitmap is still shown and the
                    // badge keeps its current colours.
                    Palette p = Palette.from(bitmapImage).generate();
                    Palette.Swatch swatch = p.getDominantSwatch();

                    // OR-ing with 0xFF000000 sets the alpha byte to full opacity, because Palette
                    // title text colours can be translucent. For example, 0x8AFFFFFF becomes
                    // 0xFFFFFFFF.
                    int newTextColor = swatch.getTitleTextColor() | 0xFF000000;
                    favoriteImageBadge.setTextColor(newTextColor);

                    Drawable background = favoriteImageBadge.getBackground();
                    // The badge background is recoloured in the way its drawable type allows. A
                    // background of any other type keeps its colour.
                    if (background instanceof ShapeDrawable) {
                        ((ShapeDrawable)background).getPaint().setColor(swatch.getRgb());
                    } else if (background instanceof GradientDrawable) {
                        ((GradientDrawable)background).setColor(swatch.getRgb());
                    } else if (background instanceof ColorDrawable) {
                        ((ColorDrawable)background).setColor(swatch.getRgb());
                    }



                } catch(NullPointerException npe) {
                }

            }
        }

        /**
         * Load errors are ignored, so the row keeps the square placeholder.
         */
        @Override
        public void onAPIErrorCallback(String error) {

        }
    }

}
