/*
 * Lists a user's rewards in a RecyclerView, one row per reward, each paired with the store at the
 * same index in a second list. processRewards fills both lists from an RSUserRewardsView and
 * redraws. Binding reads reward i and store i together, and the row count follows the rewards
 * list. Tapping a row opens the store's screen, with a shared image transition for local stores,
 * and each bind of a local store records an impression metric.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;
import java.util.List;

public class RSUserRewardAdapter extends RecyclerView.Adapter<RSUserRewardAdapter.GenericViewHolder> implements RSResponseMetricI {

    private List<RSReward> dataList;
    /**
     * Stores parallel to dataList: secondaryList.get(i) belongs to dataList.get(i), so this list
     * needs at least as many entries as dataList.
     */
    private List<RSStore> secondaryList;
    private Context context;
    private ImageLoader imageLoader;
    private RSResponseMetric callbackMetric;

    public RSUserRewardAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
        secondaryList = new ArrayList<>();

        // The metric wrapper reports back to this adapter, whose callbacks ignore the result.
        callbackMetric = new RSResponseMetric(this);
        final RSBitmapCache imageCache = new RSBitmapCache();
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
    }

    public class GenericViewHolder extends RecyclerView.ViewHolder {
        public GenericViewHolder(View view) {
            super(view);
        }
    }

    public class StoreRewardViewHolder extends GenericViewHolder {

        RSNetworkImageView storeImage;
        TextView storeTitleText;
        TextView storeCategory;
        TextView storeRewardCountText;
        LinearLayout storeView;
        TextView storeDistance;

        public StoreRewardViewHolder(View view) {
            super(view);
            storeImage = (RSNetworkImageView) view.findViewById(R.id.storeImage);
            storeImage.setDefaultImageResId(R.drawable.no_image);
            storeImage.setErrorImageResId(R.drawable.no_image);

            storeTitleText = (TextView) view.findViewById(R.id.storeTitle);
            storeCategory = (TextView) view.findViewById(R.id.storeCategory);

            storeRewardCountText = (TextView) view.findViewById(R.id.userRewardCount);

            storeView = (LinearLayout) view.findViewById(R.id.storeView);
            storeDistance = (TextView) view.findViewById(R.id.storeDistance);

        }
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        GenericViewHolder viewHolder;

        // Every row uses the same store-reward layout, and viewType is not consulted.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_store_reward, parent, false);
        viewHolder = new StoreRewardViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {

        RSReward c = dataList.get(position);
        // The lookup is paired by index, so the stores list must be at least as long as the
        // rewards list.
        RSStore s = secondaryList.get(position);
        bindStoreRewardToView(holder, c, s);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    // clear all data
    public void clear() {
        // Clears only the rewards and does not notify, unlike clearClean. The stores stay until
        // the next processRewards, and because the count follows dataList they are not read in the
        // meantime.
        dataList.clear();
    }

    public void clearClean() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void processRewards(RSUserRewardsView userRewards) {
        dataList.clear();
        secondaryList.clear();

        if(userRewards.stores.size() > 0)
            secondaryList.addAll(userRewards.stores);

        dataList.addAll(userRewards.rewards);

        notifyDataSetChanged();
    }

    public void bindStoreRewardToView(GenericViewHolder holder, RSReward reward, RSStore store) {

        StoreRewardViewHolder view =  (StoreRewardViewHolder) holder;

        // The row title is the reward's title, and the second text line shows the store's name.
        view.storeTitleText.setText(reward.rewardTitle);
        view.storeCategory.setText(store.storeName);

        view.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

        // storeDistance may be absent from the layout. When it is present, it shows the travel
        // duration only for stores that have a distance, and it is hidden otherwise so a recycled
        // row doesn't keep an old value.
        if(view.storeDistance != null && store.hasDistance) {
            view.storeDistance.setText(store.durationHumanReadable);
            view.storeDistance.setVisibility(View.VISIBLE);
        }
        else if (view.storeDistance != null)
            view.storeDistance.setVisibility(View.GONE);

        view.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

        // Keyed tags let one view carry the store plus the image and title views that the click
        // handler needs.
        view.storeView.setTag(R.id.tag_one, store);
        view.storeView.setTag(R.id.tag_two, view.storeImage);
        view.storeView.setTag(R.id.tag_three, view.storeTitleText);
        view.storeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RSStore storeSelected= (RSStore) v.getTag(R.id.tag_one);
                RSNetworkImageView storeImage = (RSNetworkImageView) v.getTag(R.id.tag_two);
                TextView storeTitle = (TextView) v.getTag(R.id.tag_three);

                // Requires the adapter's context to be an Activity.
                Activity ctx = (Activity)context;
                Intent intent;

                // Local stores open the expanded screen with a shared element transition of the
                // image named "reward_image"; other stores open the standard store screen with a
                // slide animation.
                if(storeSelected.storeIsLocal) {
                    intent = new Intent(context, RSStoreExpandedActivity.class);
                    intent.putExtra("store", storeSelected);

                    Pair<View, String> p1 = Pair.create((View)storeImage, "reward_image");
                    Pair<View, String> p2 = Pair.create((View)storeTitle, "reward_title");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(ctx, p1);

                    ctx.startActivity(intent, options.toBundle());

                } else {
                    intent = new Intent(context, RSStoreActivity.class);
                    intent.putExtra("store", storeSelected);

                    ctx.startActivity(intent);
                    ctx.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }

            } });

        // Runs on every bind, so rebinding a local store's row records another impression.
        if(store.storeIsLocal) {
            GarteFenAPI.getInstance().recordMetric("localStoreImpression", store.storeId, callbackMetric);
        }

    }

    /**
     * Error and result callbacks from the metric request are ignored.
     */
    @Override
    public void onAPIErrorCallback(String message) {

    }
    @Override
    public void onMetricRecordCallback(Boolean success) {

    }
}
