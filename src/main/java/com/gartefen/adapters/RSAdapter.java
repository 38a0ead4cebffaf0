/*
 * Turns one mixed list of model objects (coupons, stores, rewards, events, ads, links, locations,
 * hours, chats, highlight containers and section headers) into RecyclerView rows for many screens.
 * The list is filled by the process…View methods or by the add and clear methods. getItemViewType
 * picks a layout from each item's class plus the mode flags set through the setters,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sends each item to one
 * bind method per class. Those two chains must stay in step, because each bind method casts the
 * holder to the type its view type created. Bind methods also wire taps that start activities from
 * the context, send favorite changes and metrics through the API singleton, and broadcast favorite
 * changes locally.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightContainer;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSLink;
import com.gartefen.api.model.RSLinkInList;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSStoreHours;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCategoryActivity;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSHelpActivity;
import com.gartefen.view.RSMessageDetailActivity;
import com.gartefen.view.RSRewardCheckActivity;
import com.gartefen.view.RSShoppingViewActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSSuggestActivity;
import com.gartefen.view.RSUserRewardsActivity;
import com.gartefen.view.RSWebViewActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The adapter is its own favorite and metric listener: the response objects built in the
 * constructor hold this adapter, and the interface methods at the bottom of the class receive
 * their replies. Section rows are reported to PinnedSectionDecoration through isPinnedViewType.
 */
public class RSAdapter extends RecyclerView.Adapter<RSAdapter.GenericViewHolder> implements PinnedSectionDecoration.PinnedHeaderAdapter, RSResponseFavoriteI, RSResponseMetricI {

    /**
     * Child Views - Different categories of information
     */
    public static final int VIEW_TYPE_ADVERTISEMENT = 4;
    /**
     * Each constant is the int RecyclerView uses to pick a holder in onCreateViewHolder and to
     * keep separate recycle pools, so the values must stay distinct. getItemViewType is the only
     * place that maps items to them, and VIEW_TYPE_CHAT_EXPANDED is never returned there.
     */
    public static final int VIEW_TYPE_STORE = 5;
    public static final int VIEW_TYPE_REWARD = 6;
    public static final int VIEW_TYPE_REWARD_EXPANDED = 7;
    public static final int VIEW_TYPE_EVENT = 8;
    public static final int VIEW_TYPE_EVENT_STORE = 9;
    public static final int VIEW_TYPE_CATEGORY = 10;
    public static final int VIEW_TYPE_STORE_REWARD = 11;
    public static final int VIEW_TYPE_LINK = 12;
    public static final int VIEW_TYPE_LINK_IN_LIST = 13;
    public static final int VIEW_TYPE_STORE_LOCATION = 14;
    public static final int VIEW_TYPE_HOUR = 15;
    public static final int VIEW_TYPE_COUPON_SHOPPING = 16;
    public static final int VIEW_TYPE_CHAT = 17;
    public static final int VIEW_TYPE_CHAT_EXPANDED = 18;
    public static final int VIEW_TYPE_STORE_REWARD_OPTIONS = 19;
    public static final int VIEW_TYPE_HIGHLIGHT_CONTAINER = 20;
    public static final int VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES = 21;
    public static final int VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY = 22;


    /**
     * Section is also the fallback type. getItemViewType starts from it, so an item whose class
     * none of its tests match gets a section holder, and onBindViewHolder then binds nothing to
     * that row.
     */
    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_COUPON = 1;

    /**
     * Marker stored in containerIndex of the Top Favorites container that processHighlightView
     * builds. getItemViewType and bindToHighlightView both compare against it to tell that
     * container apart from the highlight containers that come with the stacked view.
     */
    private static final int TOP_FAVORITES_INDEX = 99;



    /**
     * Built lazily by the generate methods and then handed to every row that asks. Each of these
     * fields is one drawable instance shared by all badges or buttons that use it.
     */
    private GradientDrawable countButtonBackground;
    private GradientDrawable countBackground;
    private GradientDrawable countRewardBackground;

    private Context context;
    private ImageLoader imageLoader;
    private RSStore parentStore;
    private RSStoreExpanded parentStoreExpanded;
    private RSShoppingViewActivity shoppingViewActivity;
    private RSResponseFavorite callback;
    private RSResponseMetric callbackMetric;

    /**
     * Holds every row in display order, mixing model classes and section headers. getItemViewType
     * and onBindViewHolder index into it directly by adapter position, so any change must be
     * followed by a notify call before the RecyclerView reads it again.
     */
    private List<Object> dataList;

    TreeMap<String, ArrayList<RSResponseBase>> sectionMap = new TreeMap<>();
    ArrayList<RSSection> sections = null;
    int lastSectionPosition = 0;


    /**
     * These mode flags are read when view types are chosen and rows are bound, not when data is
     * added, so changing one after rows exist only takes effect once the list is rebound, e.g.
     * through refresh(). They are boxed, so a null passed to a setter fails with a
     * NullPointerException where a check unboxes it.
     */
    private Boolean removeFromView = false;
    private Boolean usesSections = false;
    private String parentActivity;
    private Boolean isExpandedRewardView = false;
    private Boolean isSeperatorEnabled = true;
    private Boolean isForceStoreFavorites = false;
    private Boolean isActionLocked = false;
    private Boolean isEventFromStore = false;
    private Boolean isShopping = false;
    private Boolean isAskingForHelp = false;
    private Boolean showChatFrom = false;

    /**
     * Gates only the local broadcast sent after a coupon favorite tap. The store favorite path in
     * onStoreFavorite broadcasts whatever this is set to.
     */
    public boolean notifyFavoriteCoupon = true;

    /**
     * Each adapter creates its own bitmap cache on the app's shared request queue. The context is
     * later cast to Activity to start screens, so it must be one.
     */
    public RSAdapter(Context context) {
        this.context = context;

        this.dataList = new ArrayList<>();

        RSBitmapCache imageCache = new RSBitmapCache();
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
        // Both response objects wrap this adapter, so API replies for favorites and metrics arrive
        // at the interface overrides at the end of the class. Every bind and click in this adapter
        // passes these same two instances.
        this.callback = new RSResponseFavorite(this);
        this.callbackMetric = new RSResponseMetric(this);
    }


    /**
     * The stored store is read at click time, not at bind time. Coupon taps pass it as the "store"
     * extra, and reward taps pass it through the tag_four tag. If it was never set, a null extra
     * is sent.
     */
    public void setParentStore(RSStore store) {
        this.parentStore = store;
    }

    public void setParentStoreExpanded(RSStoreExpanded store) {
        this.parentStoreExpanded = store;
    }

    /**
     * Forwarded as the "parentClassSource" extra when a coupon row opens the coupon detail screen.
     */
    public void setParentActivity(String name) {this.parentActivity = name;}

    /**
     * When true, un-favoriting a coupon or a store also removes that object from dataList and
     * refreshes the whole list at once.
     */
    public void setRemoveFromView(Boolean bValue) {
        this.removeFromView = bValue;
    }
    public void setUsesSections(Boolean bValue) {
        this.usesSections = bValue;
    }
    /**
     * Switches reward rows to VIEW_TYPE_REWARD_EXPANDED. That type inflates the same layout and
     * holder, but RecyclerView keeps it in a separate recycle pool.
     */
    public void setIsExpandedRewardView(Boolean bValue) {
        this.isExpandedRewardView = bValue;
    }
    public void setIsSeperatorEnabled(Boolean bValue) {this.isSeperatorEnabled = bValue;}
    /**
     * When true, tapping a plain store row toggles its favorite instead of opening the store
     * screen (see bindStoreToView).
     */
    public void setIsActionLocked(Boolean bValue) {this.isActionLocked = bValue;}

    /**
     * When true, local stores are shown with the plain store layout and bound by bindStoreToView
     * instead of the reward-style layout.
     */
    public void setIsForceStoreFavorites(Boolean bValue) {this.isForceStoreFavorites= bValue;}

    public void setEventIsFromStore(Boolean bValue) {
        this.isEventFromStore = bValue;
    }

    /**
     * When true, coupons use the shopping layout. bindCouponToView then wires the shop/copy
     * button, which needs setShoppingView to have been called first.
     */
    public void setIsShopping(Boolean bValue) {this.isShopping = bValue;}
    /**
     * Only consulted by bindLinkInList, and only when isLinkReward is false. It sends link taps to
     * the help screen instead of the suggest screen.
     */
    public void setIsAskingForHelp(Boolean bValue) {this.isAskingForHelp = bValue;}
    public void setShoppingView(RSShoppingViewActivity shopping) {this.shoppingViewActivity = shopping; }
    /**
     * Chooses which side of a chat bindToChat shows: true shows the sender's image and name, false
     * shows the recipient's.
     */
    public void setShowChatFrom(Boolean bValue) {this.showChatFrom = bValue;}

    /**
     * Scans every item, matches coupon ids case-insensitively, and calls notifyDataSetChanged once
     * per match, so duplicate entries of one coupon are all updated. Each coupon in the list needs
     * a non-null couponId, or the comparison throws.
     */
    public void updateFavoriteCoupon(String couponId, Boolean isFavorite) {
        for (Object dataItem : dataList) {
            if (RSCoupon.class.isInstance(dataItem)) {
                RSCoupon coupon = (RSCoupon) dataItem;
                if (coupon.couponId.equalsIgnoreCase(couponId)) {
                    coupon.isFavorite = isFavorite;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same scan as updateFavoriteCoupon but for stores, setting storeFavorite on each store whose
     * storeId matches, ignoring case.
     */
    public void updateFavoriteStore(String storeId, Boolean isFavorite) {
        for (Object dataItem : dataList) {
            if (RSStore.class.isInstance(dataItem)) {
                RSStore store = (RSStore) dataItem;
                if (store.storeId.equalsIgnoreCase(storeId)) {
                    store.storeFavorite = isFavorite;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Square fill in the app's primary color. It is created once and then given to every reward
     * holder's redeem button.
     */
    private GradientDrawable generateButtonBackground() {
        if (countButtonBackground == null) {
            countButtonBackground = new GradientDrawable();
            countButtonBackground.setColor(RSApplication.getPrimaryColorStd());
            countButtonBackground.setCornerRadius(0);
        }

        return countButtonBackground;
    }

    /**
     * White fill with a 2-pixel border in the action color and corner radius 10. Store and
     * category count badges share this one instance.
     */
    private GradientDrawable generateCountBackground() {
        if (countBackground == null) {
            countBackground = new GradientDrawable();
            countBackground.setStroke(2, RSApplication.getActionColor());
            countBackground.setColor(Color.WHITE);
            countBackground.setCornerRadius(10);
        }

        return countBackground;
    }
    /**
     * Fill in the notification color with corner radius 60, which rounds a small badge into a pill
     * or circle. The first call creates it, and every later call returns that same instance.
     */
    private GradientDrawable generateCountRewardBackground(int width) {
        if (countRewardBackground == null) {
            countRewardBackground = new GradientDrawable();
            countRewardBackground.setColor(ContextCompat.getColor(context, R.color.menu_notification));
            countRewardBackground.setCornerRadius(60);
        }

        return countRewardBackground;
    }



    /**
     * Only section header rows are pinned by the decoration; every other view type scrolls
     * normally.
     */
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == RSAdapter.VIEW_TYPE_SECTION;
    }

    /**
     * Tests the item's class in a fixed order and refines some cases with mode flags or item
     * fields. The store test here and the one in onBindViewHolder must match, or a bind method
     * casts a holder of the wrong class.
     */
    @Override
    public int getItemViewType(int position) {
        int objectType = RSAdapter.VIEW_TYPE_SECTION;
        Object dataItem = dataList.get(position);

        if (RSSection.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_SECTION;
        }
        else if (RSCoupon.class.isInstance(dataItem)) {
            if (isShopping) {
                objectType = RSAdapter.VIEW_TYPE_COUPON_SHOPPING;
            }
            else
                objectType = RSAdapter.VIEW_TYPE_COUPON;
        }
        else if (RSAdvertisement.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_ADVERTISEMENT;
        }
        else if (RSStore.class.isInstance(dataItem)) {
            RSStore store = (RSStore) dataItem;
            // A local store is drawn reward-style unless isForceStoreFavorites is set. A non-empty
            // storeOptions string picks the options layout. For example, a local store with
            // options "Delivery" gives VIEW_TYPE_STORE_REWARD_OPTIONS, and one with null options
            // gives VIEW_TYPE_STORE_REWARD.
            if (store.storeIsLocal && !isForceStoreFavorites) {
                if (store.storeOptions != null && !store.storeOptions.isEmpty()) {
                    objectType = RSAdapter.VIEW_TYPE_STORE_REWARD_OPTIONS;
                }
                else
                    objectType = RSAdapter.VIEW_TYPE_STORE_REWARD;
            }
            else
                objectType = RSAdapter.VIEW_TYPE_STORE;
        }
        else if (RSReward.class.isInstance(dataItem)) {
            if (isExpandedRewardView)
                objectType = RSAdapter.VIEW_TYPE_REWARD_EXPANDED;
            else
                objectType = RSAdapter.VIEW_TYPE_REWARD;
        }
        else if (RSEvent.class.isInstance(dataItem)) {
            if (isEventFromStore)
                objectType = RSAdapter.VIEW_TYPE_EVENT_STORE;
            else
                objectType = RSAdapter.VIEW_TYPE_EVENT;
        }
        else if (RSCategory.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_CATEGORY;
        }
        else if (RSLink.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_LINK;
        }
        else if (RSLinkInList.class.isInstance(dataItem)) {
            RSLinkInList link = (RSLinkInList) dataItem;
            // Title-only links get their own view type, so their slimmer layout is never recycled
            // into a row that expects a badge.
            if (link.titleOnly)
                objectType = RSAdapter.VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY;
            else
                objectType = RSAdapter.VIEW_TYPE_LINK_IN_LIST;
        }
        else if (RSLocation.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_STORE_LOCATION;
        }
        else if (RSStoreHours.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_HOUR;
        }
        else if(RSChat.class.isInstance(dataItem)) {
            objectType = RSAdapter.VIEW_TYPE_CHAT;
        }
        else if (RSHighlightContainer.class.isInstance(dataItem)) {
            RSHighlightContainer container = (RSHighlightContainer)dataItem;
            // The container built for Top Favorites carries containerIndex 99 and gets the
            // favorites layout; any other containerIndex gets the standard highlight layout.
            if (container.containerIndex == TOP_FAVORITES_INDEX)
                objectType = RSAdapter.VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES;
            else
                objectType = RSAdapter.VIEW_TYPE_HIGHLIGHT_CONTAINER;

        }
        return objectType;
    }



    /**
     * Common base so one adapter type parameter covers every holder. It adds nothing to
     * ViewHolder, and each bind method casts it to its concrete subclass.
     */
    public class GenericViewHolder extends RecyclerView.ViewHolder {

        public GenericViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the ad image, its texts and the optional label row. The label row is shown only for
     * promotion ads.
     */
    public class AdvertisementViewHolder extends GenericViewHolder {
        FrameLayout advertisingView;
        NetworkImageView advertisementImage;
        TextView advertisingTitle;
        TextView advertisingDescription;
        LinearLayout adDefinitionContainer;
        TextView adDefinition;
        ImageView adDefinitionImage;


        public AdvertisementViewHolder(View v) {
            super(v);

            advertisingView = (FrameLayout) v.findViewById(R.id.advertisingView);
            advertisementImage = (NetworkImageView) v.findViewById(R.id.adImage);
            advertisingTitle = (TextView) v.findViewById(R.id.adTitle);
            advertisingDescription = (TextView) v.findViewById(R.id.adDescription);
            adDefinitionContainer = (LinearLayout) v.findViewById(R.id.adDefinitionContainer);
            adDefinition = (TextView) v.findViewById(R.id.adDefinition);
            adDefinitionImage = (ImageView) v.findViewById(R.id.adDefinitionImage);
        }
    }

    /**
     * Wraps a nested RecyclerView. bindToHighlightView gives it its own adapter and a horizontal
     * layout each time the row is bound.
     */
    public class HighlightViewHolder extends GenericViewHolder {
        TextView highlightTitle;
        RecyclerView highlightContainer;
        LinearLayout highlightContainerTop;

        public HighlightViewHolder(View v) {
            super(v);

            highlightTitle = (TextView) v.findViewById(R.id.containerTitle);
            highlightContainer = (RecyclerView) v.findViewById(R.id.highlight_items);
            highlightContainerTop = (LinearLayout) v.findViewById(R.id.highlightContainer);
        }
    }

    /**
     * The favorite view is looked up as an ImageButton even though the field is declared as
     * ImageView. The click handlers rely on that, because they cast the tapped view back to
     * ImageButton.
     */
    public class StoreViewHolder extends GenericViewHolder {
        TextView storeLocalDescription;
        RSNetworkImageView storeImage;
        TextView storeTitleText;
        TextView storeCouponCountText;
        ImageView favoriteButton;
        LinearLayout storeView;

        public StoreViewHolder(View v) {
            super(v);

            storeImage = (RSNetworkImageView) v.findViewById(R.id.storeImage);
            storeImage.setDefaultImageResId(R.drawable.no_image);
            storeImage.setErrorImageResId(R.drawable.no_image);

            storeTitleText = (TextView) v.findViewById(R.id.storeTitle);
            storeCouponCountText = (TextView) v.findViewById(R.id.couponCount);
            // Store and coupon favorites use the same favoriteButton id, each in its own layout.
            favoriteButton = (ImageButton) v.findViewById(R.id.favoriteButton);
            storeView = (LinearLayout) v.findViewById(R.id.storeView);
        }
    }


    /**
     * Serves both the reward and the reward-options store layouts. findViewById returns null for a
     * view a layout lacks, so bindStoreRewardToView checks the count, distance and options views
     * for null.
     */
    public class StoreRewardViewHolder extends GenericViewHolder {
        RSNetworkImageView storeImage;
        TextView storeTitleText;
        TextView storeCategory;
        TextView storeOptions;
        TextView storeRewardCountText;
        LinearLayout storeView;
        TextView storeDistance;

        public StoreRewardViewHolder(View v) {
            super(v);

            // The no_image placeholder is set once here, so it shows while a thumbnail loads or
            // after it fails, on every bind.
            storeImage = (RSNetworkImageView) v.findViewById(R.id.storeImage);
            storeImage.setDefaultImageResId(R.drawable.no_image);
            storeImage.setErrorImageResId(R.drawable.no_image);

            storeTitleText = (TextView) v.findViewById(R.id.storeTitle);
            storeCategory = (TextView) v.findViewById(R.id.storeCategory);
            storeOptions = (TextView) v.findViewById(R.id.storeOptions);
            storeRewardCountText = (TextView) v.findViewById(R.id.userRewardCount);
            storeView = (LinearLayout) v.findViewById(R.id.storeView);
            storeDistance = (TextView) v.findViewById(R.id.storeDistance);
        }
    }

    /**
     * Shared by the regular coupon layout and the shopping layout. bindCouponToView touches the
     * merchant, image and favorite views only in non-shopping mode, and the shop button only in
     * shopping mode.
     */
    public class CouponViewHolder extends GenericViewHolder {
        RSNetworkImageView couponImage;
        TextView couponTitleText;
        TextView couponExpirationText;
        TextView couponMerchantText;
        ImageButton favoriteButton;
        FrameLayout couponView;
        TextView couponDefinition;
        ImageView couponDefinitionImage;
        FrameLayout couponSeperator;
        TextView couponReward;
        TextView couponDistance;
        Button shopButton;

        public CouponViewHolder(View v) {
            super(v);

            couponImage = (RSNetworkImageView) v.findViewById(R.id.couponImage);
            couponTitleText = (TextView) v.findViewById(R.id.couponTitle);
            couponExpirationText = (TextView) v.findViewById(R.id.couponExpiration);
            couponMerchantText = (TextView) v.findViewById(R.id.couponMerchant);
            favoriteButton = (ImageButton) v.findViewById(R.id.favoriteButton);
            couponView = (FrameLayout) v.findViewById(R.id.couponView);
            couponDefinition = (TextView) v.findViewById(R.id.couponDefinition);
            couponDefinitionImage = (ImageView) v.findViewById(R.id.couponDefinitionImage);
            couponSeperator = (FrameLayout) v.findViewById(R.id.coupon_seperator);
            couponReward = (TextView) v.findViewById(R.id.couponReward);
            couponDistance = (TextView) v.findViewById(R.id.couponDistance);
            shopButton = (Button) v.findViewById(R.id.shopButton);
        }
    }

    /**
     * Holds one conversation row. bindToChat fills it from the sender or recipient side depending
     * on showChatFrom.
     */
    public class ChatViewHolder extends GenericViewHolder {
        RSNetworkImageView chatImage;
        TextView chatTo;
        TextView chatMessage;
        TextView chatTime;
        FrameLayout chatView;

        public ChatViewHolder(View v) {
            super(v);

            chatImage = (RSNetworkImageView) v.findViewById(R.id.chatImage);
            chatTo = (TextView) v.findViewById(R.id.chatTo);
            chatMessage = (TextView) v.findViewById(R.id.chatMessage);
            chatTime = (TextView) v.findViewById(R.id.chatTime);
            chatView = (FrameLayout)v.findViewById(R.id.chatView);
        }
    }

    /**
     * Holds a category name, its store-count badge and the tappable row.
     */
    public class CategoryViewHolder extends GenericViewHolder {
        TextView categoryTitleText;
        TextView storeCountText;
        LinearLayout categoryView;

        public CategoryViewHolder(View v) {
            super(v);

            categoryTitleText = (TextView) v.findViewById(R.id.categoryTitle);
            storeCountText = (TextView) v.findViewById(R.id.storeCount);
            categoryView = (LinearLayout) v.findViewById(R.id.categoryView);
        }
    }


    /**
     * Holds the icon and label for a store's external link. Both are chosen from the link type in
     * bindLinkToView.
     */
    public class LinkViewHolder extends GenericViewHolder {
        ImageView linkImage;
        TextView linkText;
        LinearLayout linkView;

        public LinkViewHolder(View v) {
            super(v);

            linkImage = (ImageView) v.findViewById(R.id.linkImage);
            linkText = (TextView) v.findViewById(R.id.linkTitle);
            linkView = (LinearLayout) v.findViewById(R.id.linkView);
        }
    }

    /**
     * Used by both link-in-list layouts. For title-only links, only linkTitle is set at bind time.
     */
    public class LinkInListHolder extends GenericViewHolder {
        public FrameLayout linkContainer;
        public TextView linkTitle;
        public TextView linkBadge;

        public LinkInListHolder(View v) {
            super(v);

            linkContainer = (FrameLayout) v.findViewById(R.id.link_container);
            linkTitle = (TextView) v.findViewById(R.id.link_title);
            linkBadge = (TextView) v.findViewById(R.id.link_badge);
        }
    }

    /**
     * Shared by normal and expanded reward rows. The checked drawable is the placeholder and error
     * image for rewardImage.
     */
    public class RewardViewHolder extends GenericViewHolder {
        public RSNetworkImageView rewardImage;
        public FrameLayout rewardView;
        public TextView rewardTitle;
        public TextView rewardCount;
        public Button rewardRedeemButton;

        public RewardViewHolder(View v) {
            super(v);

            rewardImage = (RSNetworkImageView) v.findViewById(R.id.reward_image);
            rewardImage.setDefaultImageResId(R.drawable.checked);
            rewardImage.setErrorImageResId(R.drawable.checked);
            rewardView = (FrameLayout) v.findViewById(R.id.reward_view);
            rewardTitle = (TextView) v.findViewById(R.id.reward_title);
            rewardCount = (TextView) v.findViewById(R.id.reward_count);
            rewardRedeemButton = (Button)v.findViewById(R.id.redeem_button);
            // setBackground needs API 16 (JELLY_BEAN), so older devices use the deprecated
            // setBackgroundDrawable with the same shared drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rewardRedeemButton.setBackgroundDrawable( generateButtonBackground());
            } else {
                rewardRedeemButton.setBackground(generateButtonBackground());
            }
        }
    }

    /**
     * Serves both event layouts. eventLocation may be null when the store-event layout has no such
     * view, which bindEventToView checks.
     */
    public class EventViewHolder extends GenericViewHolder {
        public RSNetworkImageView eventImage;
        public FrameLayout eventView;
        public TextView eventTitle;
        public TextView eventTime;
        public TextView eventLocation;

        public EventViewHolder(View v) {
            super(v);
            eventImage = (RSNetworkImageView) v.findViewById(R.id.eventImage);
            eventImage.setDefaultImageResId(R.drawable.no_image);
            eventImage.setErrorImageResId(R.drawable.no_image);
            eventTitle = (TextView) v.findViewById(R.id.eventTitle);
            eventTime = (TextView) v.findViewById(R.id.eventTime);
            eventLocation = (TextView) v.findViewById(R.id.eventLocation);
            eventView = (FrameLayout)v.findViewById(R.id.eventView);
        }
    }

    /**
     * Holds a pinned section header's title; bindRewardToSection sets its text and color.
     */
    public class SectionHolder extends GenericViewHolder {
        public TextView sectionTitle;
        public FrameLayout sectionView;

        public SectionHolder(View v) {
            super(v);
            sectionTitle = (TextView) v.findViewById(R.id.sectionTitle);
            sectionView = (FrameLayout) v.findViewById(R.id.sectionView);
        }
    }

    /**
     * Holds one address row and its travel-time label; bindStoreLocation makes the whole container
     * open a map.
     */
    public class StoreLocationHolder extends GenericViewHolder {
        public LinearLayout locationContainer;
        public TextView locationAddress;
        public TextView locationDuration;

        public StoreLocationHolder(View v) {
            super(v);
            locationContainer = (LinearLayout)v.findViewById(R.id.locationContainer);
            locationAddress = (TextView)v.findViewById(R.id.locationAddress);
            locationDuration = (TextView)v.findViewById(R.id.locationDuration);
        }
    }

    /**
     * Holds one line of store hours; only its title text is set at bind time.
     */
    public class StoreHourHolder extends GenericViewHolder {
        public LinearLayout hourContainer;
        public TextView hourTitle;

        public StoreHourHolder(View v) {
            super(v);
            hourContainer = (LinearLayout)v.findViewById(R.id.hourView);
            hourTitle = (TextView)v.findViewById(R.id.hourTitle);
        }
    }

    /**
     * Every view type getItemViewType can return has a case here. An unknown type leaves vh null,
     * which is cast and returned unchanged. Rows inflate with attachToRoot false so the
     * RecyclerView attaches them itself.
     */
    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        switch(viewType) {
            case VIEW_TYPE_COUPON:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_coupon, viewGroup, false);
                vh = new CouponViewHolder(v);
                break;
            case VIEW_TYPE_STORE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_store, viewGroup, false);
                vh = new StoreViewHolder(v);
                break;
            case VIEW_TYPE_STORE_REWARD:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_store_reward, viewGroup, false);
                vh = new StoreRewardViewHolder(v);
                break;
            case VIEW_TYPE_ADVERTISEMENT:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_advertisement, viewGroup, false);
                vh = new AdvertisementViewHolder(v);
                break;
            case VIEW_TYPE_REWARD:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_reward, viewGroup, false);
                vh = new RewardViewHolder(v);
                break;
            // The expanded reward type reuses the plain reward layout and holder; only its recycle
            // pool differs.
            case VIEW_TYPE_REWARD_EXPANDED:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_reward, viewGroup, false);
                vh = new RewardViewHolder(v);
                break;
            case VIEW_TYPE_EVENT:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_event, viewGroup, false);
                vh = new EventViewHolder(v);
                break;
            case VIEW_TYPE_EVENT_STORE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_event_store, viewGroup, false);
                vh = new EventViewHolder(v);
                break;
            case VIEW_TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_section, viewGroup, false);
                vh = new SectionHolder(v);
                break;
            case VIEW_TYPE_CATEGORY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_category, viewGroup, false);
                vh = new CategoryViewHolder(v);
                break;
            case VIEW_TYPE_LINK:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_link, viewGroup, false);
                vh = new LinkViewHolder(v);
                break;
            case VIEW_TYPE_LINK_IN_LIST:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_link_in_list, viewGroup, false);
                vh = new LinkInListHolder(v);
                break;
            case VIEW_TYPE_STORE_LOCATION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_store_location, viewGroup, false);
                vh = new StoreLocationHolder(v);
                break;
            case VIEW_TYPE_HOUR:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_hour, viewGroup, false);
                vh = new StoreHourHolder(v);
                break;
            // Shopping coupons inflate their own layout but use CouponViewHolder, so that layout
            // is looked up with the same view ids.
            case VIEW_TYPE_COUPON_SHOPPING:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_shopping, viewGroup, false);
                vh = new CouponViewHolder(v);
                break;
            case VIEW_TYPE_CHAT:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_chat, viewGroup, false);
                vh = new ChatViewHolder(v);
                break;
            case VIEW_TYPE_STORE_REWARD_OPTIONS:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_store_reward_options, viewGroup, false);
                vh = new StoreRewardViewHolder(v);
                break;
            case VIEW_TYPE_HIGHLIGHT_CONTAINER:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_highlight_container, viewGroup, false);
                vh = new HighlightViewHolder(v);
                break;
            case VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_highlight_favorites_container, viewGroup, false);
                vh = new HighlightViewHolder(v);
                break;
            case VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rs_adapter_link_in_list_title, viewGroup, false);
                vh = new LinkInListHolder(v);
                break;

        }

        return (GenericViewHolder)vh;
    }

    /**
     * Uses the same class order as getItemViewType. Each branch hands the item to a bind method
     * that casts the holder to the subclass chosen for that type. An item matching no branch
     * leaves the holder untouched.
     */
    @Override
    public void onBindViewHolder(GenericViewHolder viewHolder, int position) {
        Object dataItem = dataList.get(position);

        if (RSSection.class.isInstance(dataItem)) {
            bindRewardToSection(viewHolder, (RSSection) dataItem);
        }
        else if (RSCoupon.class.isInstance(dataItem)) {
            bindCouponToView(viewHolder, (RSCoupon) dataItem);
        }
        else if (RSAdvertisement.class.isInstance(dataItem)) {
            bindAdvertisementToView(viewHolder, (RSAdvertisement) dataItem);
        }
        else if (RSStore.class.isInstance(dataItem)) {
            RSStore store = (RSStore)dataItem;
            // Must mirror the local-store test in getItemViewType. Both reward-style store types
            // were built as StoreRewardViewHolder, and the plain type as StoreViewHolder.
            if (store.storeIsLocal && !isForceStoreFavorites)
                bindStoreRewardToView(viewHolder, (RSStore) dataItem);
            else
                bindStoreToView(viewHolder, (RSStore) dataItem);
        }
        else if (RSReward.class.isInstance(dataItem)) {
            bindRewardToView(viewHolder, (RSReward) dataItem);
        }
        else if (RSEvent.class.isInstance(dataItem)) {
            bindEventToView(viewHolder, (RSEvent) dataItem);
        }
        else if (RSLink.class.isInstance(dataItem)) {
            bindLinkToView(viewHolder, (RSLink) dataItem);
        }
        else if (RSCategory.class.isInstance(dataItem)) {
            bindCategoryToView(viewHolder, (RSCategory) dataItem);
        }
        else if (RSLinkInList.class.isInstance(dataItem)) {
            bindLinkInList(viewHolder, (RSLinkInList) dataItem);
        }
        else if (RSLocation.class.isInstance(dataItem)) {
            bindStoreLocation(viewHolder, (RSLocation) dataItem);
        }
        else if (RSStoreHours.class.isInstance(dataItem)) {
            bindStoreHour(viewHolder, (RSStoreHours) dataItem);
        }
        else if(RSChat.class.isInstance(dataItem)) {
            bindToChat(viewHolder, (RSChat) dataItem);
        }
        else if (RSHighlightContainer.class.isInstance(dataItem)) {
            bindToHighlightView(viewHolder, (RSHighlightContainer) dataItem);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, although the constructor always creates one and nothing here
        // assigns null.
        return (dataList == null) ? 0 : dataList.size();
    }



    /**
     * Empties the list without notifying, so the RecyclerView keeps stale positions until a notify
     * call. processLocalMobileView relies on this and notifies once at the end.
     */
    public void clear() {
        dataList.clear();
    }
    /**
     * Empties the list and notifies in one step, for callers that won't refill it right away.
     */
    public void clearClean() {
        dataList.clear();
        notifyDataSetChanged();
    }
    /**
     * Rebinds every row. This applies mode-flag changes, or items added with addDataItem or
     * addSection, which do not notify.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so callers can add many items and then call refresh() once.
     */
    public void addDataItem(RSResponseBase dataItem) {
        dataList.add(dataItem);
    }

    /**
     * Inserts at index and refreshes the whole list. The index must lie between 0 and the current
     * size, or List.add throws IndexOutOfBoundsException.
     */
    public void addDataItemAtIndex(RSResponseBase dataItem, int index) {
        dataList.add(index, dataItem);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents with the given items in iteration order, then refreshes.
     */
    public void addData(Collection<? extends RSResponseBase> dataItems) {
        dataList.clear();
        dataList.addAll(dataItems);
        notifyDataSetChanged();
    }

    /**
     * Lays out stores, then coupons, then splices each ad in at its matching advertisingOrder
     * entry. Inserts run in list order, so each one shifts later rows. Example: 3 stores, 2
     * coupons and orders [0, 4] put the first ad at 0, then the second at 4 in the 6-row list,
     * giving 7 rows.
     */
    public void processSearchView(RSStackedView stackedView) {
        dataList.clear();
        dataList.addAll(stackedView.stores);
        dataList.addAll(stackedView.coupons);

        for (int iIndex = 0; iIndex < stackedView.advertisements.size(); iIndex++) {
            RSAdvertisement ad = stackedView.advertisements.get(iIndex);
            // advertisingOrder must have an entry for every advertisement, and each position must
            // not exceed the list size at the time of its insert.
            Integer position = stackedView.advertisingOrder.get(iIndex);

            dataList.add(position, ad);
        }
        notifyDataSetChanged();
    }


    /**
     * Builds the highlight screen: highlight containers, an optional Top Favorites block, then
     * stores, coupons, rewards and events. Ads are spliced in last, shifted past the leading
     * blocks.
     */
    public void processHighlightView(RSHighlightStackedView stackedView) {
        dataList.clear();

        // Counts the leading rows that ads must not land inside. Counting a whole group of
        // highlights as 1 and the favorites block plus its title link as 2 gives at most 3.
        int startAdIndex = 0;
        if (stackedView.highlights.size() > 0) {
            dataList.addAll(stackedView.highlights);
            startAdIndex++;
        }

        if (stackedView.topFavorites.size() > 0) {
            RSHighlightContainer topFavorites = new RSHighlightContainer();
            topFavorites.containerTitle = "Top Favorites";
            topFavorites.containerIndex = TOP_FAVORITES_INDEX;
            // The container takes the stacked view's own topFavorites list, not a copy, so the
            // "more" entry below is appended to that list too.
            topFavorites.favorites = stackedView.topFavorites;

            // Dummy store that serves as the "more" entry
            RSStore moreStore = new RSStore();
            // A store named "more" at the end of the favorites list; the favorites adapter
            // receives it as its last item.
            moreStore.storeName = "more";

            topFavorites.favorites.add(moreStore);

            dataList.add(topFavorites);

            // A title-only link row acts as a heading after the favorites block. Its type skips
            // the badge and the click wiring in bindLinkInList.
            RSLinkInList link = new RSLinkInList();
            link.linkTitle = "Daily Savings";
            link.titleOnly = true;

            dataList.add(link);
            startAdIndex = startAdIndex + 2;
        }

        dataList.addAll(stackedView.stores);
        dataList.addAll(stackedView.coupons);
        dataList.addAll(stackedView.rewards);
        dataList.addAll(stackedView.events);

        for (int iIndex = 0; iIndex < stackedView.advertisements.size(); iIndex++) {
            RSAdvertisement ad = stackedView.advertisements.get(iIndex);
            Integer position = stackedView.advertisingOrder.get(iIndex);
            // Positions at or below startAdIndex are pushed past the leading rows. With highlights
            // and favorites present, startAdIndex is 3, so order 2 becomes 5 and order 3 becomes
            // 6, while order 4 stays 4.
            if (position <= startAdIndex)
                position = position + startAdIndex;

            dataList.add(position, ad);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores, coupons and rewards in that order. When usesSections is set, a header goes before
     * each non-empty group. Ads are spliced in afterwards.
     */
    public void processMobileView(RSStackedView stackedView) {
        dataList.clear();

        if (stackedView.stores.size() > 0 && usesSections)
            this.addSection("Stores");

        dataList.addAll(stackedView.stores);

        if (stackedView.coupons.size() > 0 && usesSections)
            this.addSection("Coupons");

        dataList.addAll(stackedView.coupons);

        if (stackedView.rewards.size() > 0 && usesSections)
            this.addSection("Rewards");

        dataList.addAll(stackedView.rewards);

        for (int iIndex = 0; iIndex < stackedView.advertisements.size(); iIndex++) {
            RSAdvertisement ad = stackedView.advertisements.get(iIndex);
            Integer position = stackedView.advertisingOrder.get(iIndex);

            // Ad positions count header rows too. With sections on, 2 stores and an order of 1,
            // the ad lands between the first and second store, since the "Stores" header takes
            // index 0.
            dataList.add(position, ad);
        }
        notifyDataSetChanged();
    }


    /**
     * Groups coupons under a header for their store category, adding the header the first time a
     * name is seen. Coupons must already arrive grouped by category. For categories A, B, A, the
     * headers are A and B, and the last A coupon sits under B.
     */
    public void processLocalMobileView(RSStackedView stackedView) {
        this.clear();

        HashMap<String,String> names = new HashMap<String, String>();
        for(int iCount = 0; iCount < stackedView.coupons.size(); iCount++) {
            RSCoupon coupon = stackedView.coupons.get(iCount);

            if (!names.containsKey(coupon.storeCategoryName)) {
                this.addSection(coupon.storeCategoryName);
                names.put(coupon.storeCategoryName, "");
            }
            this.addDataItem(coupon);
        }
        notifyDataSetChanged();

    }

    /**
     * Appends a header row without notifying. Within the process methods, a notify follows once
     * all rows are in place.
     */
    public void addSection(String title) {

        RSSection section = new RSSection(title);
        dataList.add(section);
    }

    /**
     * Binds any section header, whatever its contents: the title text and the app's primary color.
     */
    public void bindRewardToSection(GenericViewHolder viewHolder, RSSection sectionItem) {
        SectionHolder currentView = (SectionHolder)viewHolder;

        currentView.sectionTitle.setText(sectionItem.text);
        currentView.sectionTitle.setTextColor(RSApplication.getPrimaryColorStd());

    }

    /**
     * Takes precedence over isAskingForHelp when bindLinkInList picks where a link row leads.
     */
    private boolean isLinkReward = false;

    public void setIsLinkReward(Boolean bValue) {
        this.isLinkReward = bValue;
    }

    /**
     * Title-only links get only their title. Other links also get a badge and a click target
     * chosen by isLinkReward, then isAskingForHelp, otherwise the suggest screen.
     */
    public void bindLinkInList(GenericViewHolder viewHolder, RSLinkInList linkItem) {
        LinkInListHolder currentView = (LinkInListHolder)viewHolder;

        currentView.linkTitle.setText(linkItem.linkTitle);
        if (!linkItem.titleOnly) {
            // A badge count of 0 or less hides the badge. A count of 3 shows "3".
            if (linkItem.badgeCount > 0) {
                currentView.linkBadge.setText(Integer.toString(linkItem.badgeCount));
                currentView.linkBadge.setVisibility(View.VISIBLE);
            }
            else
                currentView.linkBadge.setVisibility(View.GONE);

            if (isLinkReward) {
                currentView.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context is cast to Activity, so the adapter must have been built
                        // with an Activity for any of these taps to work.
                        Intent intent = new Intent(context, RSUserRewardsActivity.class);
                        Activity activity = (Activity)context;

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                });
            }
            else if (isAskingForHelp) {
                currentView.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, RSHelpActivity.class);

                        Activity activity = (Activity) context;
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                });
            }
            else {
                currentView.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, RSSuggestActivity.class);
                        Activity activity = (Activity) context;

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                });
            }
        }

    }

    /**
     * Fills the address, an optional travel time and a tap that opens a map search for that
     * location.
     */
    public void bindStoreLocation(GenericViewHolder viewHolder, RSLocation locationItem) {
        StoreLocationHolder currentView = (StoreLocationHolder)viewHolder;

        // With city and state present, the text is address, city and state joined by spaces, a
        // comma, then zip, e.g. "A C S, Z". If either city or state is null, only the street
        // address is shown.
        if (locationItem.locationCity == null || locationItem.locationState == null) {
            currentView.locationAddress.setText(locationItem.locationAddress);
        }
        else
            currentView.locationAddress.setText(locationItem.locationAddress + " " + locationItem.locationCity + " " + locationItem.locationState + ", " + locationItem.locationZip);

        // The duration text is shown only when the location reports a distance; otherwise the
        // label is hidden so recycled rows don't keep an old value.
        if (locationItem.hasDistance) {
            currentView.locationDuration.setText(locationItem.durationHumanReadable);
            currentView.locationDuration.setVisibility(View.VISIBLE);
        }
        else
            currentView.locationDuration.setVisibility(View.GONE);

        // The location is stored on the container and read back at click time. This makes the
        // shared listener act on whatever this row holds when tapped.
        currentView.locationContainer.setTag(locationItem);
        currentView.locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSLocation location = (RSLocation)view.getTag();

                // Without city and state, the map query is the address followed by the location
                // name in parentheses.
                String destination = location.locationAddress + "(" + location.locationName + ")";
                if (location.locationCity != null && location.locationState != null) {
                    destination = location.locationAddress + " " + location.locationCity + " " + location.locationState + ", " + location.locationZip;
                }
                // Coordinates prefix the query only when both are non-zero; otherwise "geo:0,0"
                // leaves the search to the encoded text. Example: 1.5 and 2.5 give
                // "geo:1.5,2.5?q=" plus the encoded destination.
                String geoLocation = "geo:0,0?q=";
                if (location.latitiude != 0 && location.longitude != 0) {
                    geoLocation = "geo:" + Double.toString(location.latitiude) + "," + Double.toString(location.longitude) + "?q=";
                }
                Uri gmmIntentUri = Uri.parse(geoLocation +  Uri.encode(destination));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to one maps package means startActivity throws
                // ActivityNotFoundException on devices where that package is not installed.
                mapIntent.setPackage("com.google.android.apps.maps");
                Activity activity = (Activity)context;
                activity.startActivity(mapIntent);
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        });
    }

    public void bindStoreHour(GenericViewHolder viewHolder, RSStoreHours hourItem) {
        StoreHourHolder currentView = (StoreHourHolder)viewHolder;

        // Shows the preformatted hours string as given; no time parsing happens here.
        currentView.hourTitle.setText(hourItem.humanReadableTime);
    }

    /**
     * Each bind builds a new inner adapter for the nested list. The favorites container gets its
     * favorites list; any other container gets its highlight objects and a primary-color
     * background.
     */
    public void bindToHighlightView(GenericViewHolder viewHolder, RSHighlightContainer highlightItem) {
        HighlightViewHolder currentView = (HighlightViewHolder)viewHolder;

        currentView.highlightTitle.setText(highlightItem.containerTitle);

        if (highlightItem.containerIndex == TOP_FAVORITES_INDEX) {
            RSHighlightFavoriteDataAdapter highlightViewAdapter = new RSHighlightFavoriteDataAdapter(context,highlightItem.favorites);
            currentView.highlightContainer.setAdapter(highlightViewAdapter);
        }
        else {
            currentView.highlightContainerTop.setBackgroundColor(RSApplication.getPrimaryColorStd());
            RSHighlightItemDataAdapter highlightViewAdapter = new RSHighlightItemDataAdapter(context, highlightItem.highlightObjects);
            currentView.highlightContainer.setAdapter(highlightViewAdapter);
        }
        // Both kinds of container scroll horizontally. Fixed size tells the nested RecyclerView
        // that item changes don't resize it.
        currentView.highlightContainer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        currentView.highlightContainer.setHasFixedSize(true);
    }

    public void bindToChat(GenericViewHolder viewHolder, RSChat chatItem) {
        ChatViewHolder currentView = (ChatViewHolder)viewHolder;

        // The current user id is a string that must parse as a long. An empty or non-numeric id
        // throws NumberFormatException while binding.
        Long currentUserId = Long.parseLong(RSApplication.getInstance().getCurrentUserId());

        // The shown side uses that party's image and name, but the name becomes "You" when that
        // party's id equals the current user id. Both ids are compared as numbers after parsing.
        if (showChatFrom) {
            currentView.chatImage.setImageUrl(chatItem.fromImage, imageLoader);
            currentView.chatImage.setDefaultImageResId(R.drawable.no_image);
            currentView.chatImage.setErrorImageResId(R.drawable.no_image);

            long fromId = Long.parseLong(chatItem.fromId);
            if (fromId == currentUserId)
                currentView.chatTo.setText("You");
            else
                currentView.chatTo.setText(chatItem.fromName);
        }
        else {
            currentView.chatImage.setImageUrl(chatItem.toImage, imageLoader);
            currentView.chatImage.setDefaultImageResId(R.drawable.no_image);
            currentView.chatImage.setErrorImageResId(R.drawable.no_image);

            long toId = Long.parseLong(chatItem.toId);
            if (currentUserId == toId)
                currentView.chatTo.setText("You");
            else
                currentView.chatTo.setText(chatItem.toName);
        }
        currentView.chatMessage.setText(chatItem.lastMessage);
        // Unread conversations (not viewed since modified) show the name and message in bold. The
        // else branch resets both to normal, because the row may be recycled from a bold one.
        if (!chatItem.fromViewedSinceModified) {
            currentView.chatTo.setTypeface(currentView.chatMessage.getTypeface(), Typeface.BOLD);
            currentView.chatMessage.setTypeface(currentView.chatMessage.getTypeface(), Typeface.BOLD);
        }
        else {
            currentView.chatTo.setTypeface(currentView.chatMessage.getTypeface(), Typeface.NORMAL);
            currentView.chatMessage.setTypeface(currentView.chatMessage.getTypeface(), Typeface.NORMAL);
        }
        currentView.chatTime.setText(chatItem.timeSinceLastMessage);

        currentView.chatView.setTag(chatItem);
        currentView.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSChat chat = (RSChat)view.getTag();

                Intent intent = new Intent(context, RSMessageDetailActivity.class);
                // Passes the tapped RSChat itself as the "chat" extra to the message detail
                // screen.
                intent.putExtra("chat", chat);

                Activity activity = (Activity)context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

            }
        });
    }

    /**
     * Picks a label and icon for the coupon kind, then wires either the shopping button or the
     * favorite and detail taps. It records a local impression and sets the separator for the row's
     * position.
     */
    public void bindCouponToView(GenericViewHolder viewHolder, final RSCoupon coupon) {
        CouponViewHolder currentView = (CouponViewHolder)viewHolder;
        Boolean isSale = false;

        currentView.couponDefinition.setTextColor(Color.BLACK);
        // Trending wins over every other kind and is drawn in the action color. The other kinds
        // reset the text to the black set just above.
        if (coupon.isTrending)
        {
            currentView.couponDefinitionImage.setVisibility(View.VISIBLE);
            currentView.couponDefinitionImage.setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.SRC_ATOP);
            currentView.couponDefinitionImage.setImageResource(R.drawable.hot);
            currentView.couponDefinition.setText("Trending");
            currentView.couponDefinition.setTextColor(RSApplication.getActionColor());
        }
        else {
            if (coupon.couponFormat > 0) {
                currentView.couponDefinitionImage.setVisibility(View.VISIBLE);
                currentView.couponDefinitionImage.setColorFilter(267736405, PorterDuff.Mode.SRC_ATOP);

                Boolean isOnline = false;
                // A coupon counts as online only when it has an online code and no plain code.
                // With both codes present, it is labelled as local or inside instead.
                if (!(coupon.couponCodeOnline == null || coupon.couponCodeOnline.length() == 0) && (coupon.couponCode == null || coupon.couponCode.length() == 0)) {
                    isOnline = true;
                }

                if (isOnline) {
                    currentView.couponDefinition.setText("Online Code");
                    currentView.couponDefinitionImage.setImageResource(R.drawable.cart);
                }
                else {
                    if (coupon.isStoreLocal) {
                        currentView.couponDefinition.setText("Local Coupon");
                        currentView.couponDefinitionImage.setImageResource(R.drawable.nearby);
                    }
                    else {
                        currentView.couponDefinition.setText("Coupon Inside");
                        currentView.couponDefinitionImage.setImageResource(R.drawable.barcode);
                    }
                }

            }
            else {
                // A couponFormat of 0 or less is labelled a sale, which sets isSale for the
                // shopping button text.
                currentView.couponDefinitionImage.setVisibility(View.VISIBLE);
                currentView.couponDefinitionImage.setColorFilter(267736405, PorterDuff.Mode.SRC_ATOP);
                currentView.couponDefinitionImage.setImageResource(R.drawable.sale);
                currentView.couponDefinition.setText("Sale");
                isSale = true;
            }
        }

        currentView.couponTitleText.setText(coupon.couponTitle);
        currentView.couponExpirationText.setText(coupon.couponExpirationDate);

        // Shopping rows get a new outlined drawable on each bind, rather than a cached one. The
        // button reads "Shop" for sales and "Copy" for coded coupons.
        if (isShopping) {
            currentView.shopButton.setTag(coupon);

            final GradientDrawable submitButtonPrimary = new GradientDrawable();
            submitButtonPrimary.setCornerRadius(8);
            submitButtonPrimary.setStroke(2, RSApplication.getPrimaryColorDarkStd());

            currentView.shopButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                currentView.shopButton.setBackgroundDrawable(submitButtonPrimary);
            } else {
                currentView.shopButton.setBackground(submitButtonPrimary);
            }

            if (isSale)
                currentView.shopButton.setText("Shop");
            else
                currentView.shopButton.setText("Copy");

                currentView.shopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RSCoupon couponSelected = (RSCoupon) view.getTag();

                        // Format-0 coupons hand off to the shopping activity to load that coupon.
                        // Any other format copies a code to the clipboard and confirms with a
                        // toast.
                        if (couponSelected.couponFormat == 0) {
                            shoppingViewActivity.reloadCoupon(couponSelected);
                        }
                        else {
                            // The online code is copied when present, otherwise the plain code.
                            // For example, plain "ABC" with online "XYZ" copies "XYZ".
                            String copiedCode = coupon.couponCode;

                            if (!(coupon.couponCodeOnline == null || coupon.couponCodeOnline.length() == 0)) {
                                copiedCode = coupon.couponCodeOnline;
                            }

                            ClipboardManager clipboard = (ClipboardManager) RSApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = android.content.ClipData.newPlainText("coupon", copiedCode);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(RSApplication.getInstance(), "Code Copied!", Toast.LENGTH_LONG).show();
                        }

                        // Runs after either branch, so the shopping activity's hideSavings is
                        // called on every tap of the button.
                        shoppingViewActivity.hideSavings(view);
                    }
                });
            }
        else
        {
            // In non-shopping mode, the merchant, image, favorite button and row tap are all bound
            // here.
            currentView.couponMerchantText.setText(coupon.storeName);

            currentView.couponImage.setImageUrl(coupon.couponImageURL, imageLoader);
            currentView.couponImage.setDefaultImageResId(R.drawable.no_image);
            currentView.couponImage.setErrorImageResId(R.drawable.no_image);

            currentView.favoriteButton.setTag(coupon);
            if (coupon.isFavorite)
                currentView.favoriteButton.setImageResource(R.drawable.heart_filled);
            else
                currentView.favoriteButton.setImageResource(R.drawable.heart);

            currentView.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favorite flag is flipped on the model and the icon changes before the
                    // API call is sent. The favorite callbacks in this class are empty, so nothing
                    // here reverts it if the request fails.
                    RSCoupon couponSelected = (RSCoupon) view.getTag();
                    couponSelected.isFavorite = !couponSelected.isFavorite;
                    final ImageButton favoriteClick = (ImageButton) view;

                    GarteFenAPI api = GarteFenAPI.getInstance();
                    if (couponSelected.isFavorite) {
                        favoriteClick.setImageResource(R.drawable.heart_filled);
                        api.couponFavoriteAdd(couponSelected.couponId, callback);
                    } else {
                        favoriteClick.setImageResource(R.drawable.heart);
                        api.couponFavoriteDelete(couponSelected.couponId, callback);
                        // With removeFromView set, un-favoriting drops the coupon from the list at
                        // once and refreshes every row.
                        if (removeFromView) {
                            dataList.remove(couponSelected);
                            notifyDataSetChanged();
                        }
                    }

                    // Broadcasts the new state under the "update_favorite_coupon" action with
                    // couponId and isFavorite extras. Receivers can use these to keep other
                    // screens in step.
                    if (notifyFavoriteCoupon) {
                        try {
                            Intent intent = new Intent("update_favorite_coupon");
                            intent.putExtra("isFavorite", couponSelected.isFavorite);
                            intent.putExtra("couponId", coupon.couponId);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } catch (Exception e) {
                        }
                    }
                }

            });
            currentView.couponView.setTag(coupon);
            currentView.couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSCoupon couponSelected = (RSCoupon) view.getTag();

                    // Opens coupon detail with the coupon, the parent store and the parent
                    // activity name as extras.
                    Intent intent = new Intent(context, RSCouponDetailActivity.class);
                    intent.putExtra("coupon", couponSelected);
                    intent.putExtra("store", parentStore);
                    intent.putExtra("parentClassSource", parentActivity);

                    Activity activity = (Activity)context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

                }
            });
        }

        // Only local coupons record an impression. This runs on every bind, so a row scrolled back
        // into view records again.
        if (coupon.isStoreLocal)
            GarteFenAPI.getInstance().recordMetric("localCouponImpression", coupon.couponId, this.callbackMetric);


        // indexOf finds the first entry equal to this coupon. The separator is hidden only when
        // that entry is the last row, so the final coupon shows no divider beneath it.
        if (isSeperatorEnabled) {
            int currentIndex = dataList.indexOf(coupon);
            if (currentIndex == dataList.size() - 1) {
                currentView.couponSeperator.setVisibility(View.GONE);
            }
            else
                currentView.couponSeperator.setVisibility(View.VISIBLE);
        }
        else
            currentView.couponSeperator.setVisibility(View.GONE);
    }

    /**
     * Shows a non-local (or forced) store with its coupon count, thumbnail and favorite toggle. A
     * row tap opens the store, or only toggles the favorite when actions are locked.
     */
    public void bindStoreToView(GenericViewHolder viewHolder, final RSStore store)
    {
        StoreViewHolder currentView = (StoreViewHolder)viewHolder;

        currentView.storeTitleText.setText(store.storeName);
        currentView.storeCouponCountText.setText(store.numberOfCoupons);
        currentView.storeCouponCountText.setTextColor(RSApplication.getActionColor());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            currentView.storeCouponCountText.setBackgroundDrawable( generateCountBackground());
        } else {
            currentView.storeCouponCountText.setBackground(generateCountBackground());
        }

        // The count is a string; exactly "0" makes the badge INVISIBLE, which keeps its space in
        // the layout so names stay aligned.
        if (store.numberOfCoupons.equalsIgnoreCase("0"))
            currentView.storeCouponCountText.setVisibility(View.INVISIBLE);
        else
            currentView.storeCouponCountText.setVisibility(View.VISIBLE);

        currentView.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

        currentView.favoriteButton.setTag(store);

        if (store.storeFavorite)
            currentView.favoriteButton.setImageResource(R.drawable.heart_filled);
        else
            currentView.favoriteButton.setImageResource(R.drawable.heart);

        currentView.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSStore storeSelected = (RSStore)view.getTag();

                final ImageButton favoriteClick = (ImageButton)view;
                onStoreFavorite(storeSelected, favoriteClick);
            }
        });

        // The store and its favorite button ride on the row as tags, so the locked-mode listener
        // can reach both from the tapped view alone.
        currentView.storeView.setTag(R.id.tag_one, store);
        currentView.storeView.setTag(R.id.tag_two, currentView.favoriteButton);
        if (!isActionLocked) {
            currentView.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSStore storeSelected = (RSStore) view.getTag(R.id.tag_one);
                    Intent intent;

                    // Local stores open the expanded store screen and others the standard one,
                    // each with the store as the "store" extra.
                    if (storeSelected.storeIsLocal)
                        intent = new Intent(context, RSStoreExpandedActivity.class);
                    else
                        intent = new Intent(context, RSStoreActivity.class);

                    intent.putExtra("store", storeSelected);

                    Activity activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });
        }
        else {
            // In locked mode, tapping anywhere on the row acts like the heart: it toggles the
            // favorite through the same helper.
            currentView.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSStore storeSelected = (RSStore)view.getTag(R.id.tag_one);
                    final ImageButton favoriteClick = (ImageButton)view.getTag(R.id.tag_two);

                    onStoreFavorite(storeSelected,favoriteClick);
                }
            });
        }

        // Impressions are recorded for local stores only. With isForceStoreFavorites, local stores
        // can reach this method, so the check matters here.
        if (store.storeIsLocal)
            GarteFenAPI.getInstance().recordMetric("localStoreImpression", store.storeId, this.callbackMetric);
    }

    /**
     * Flips the store's favorite flag, updates the heart, sends add or delete to the API,
     * optionally removes the row, and broadcasts the change. Both the heart and the locked row tap
     * use it.
     */
    private void onStoreFavorite(RSStore storeSelected, ImageButton favoriteButton) {
        storeSelected.storeFavorite = !storeSelected.storeFavorite;
        final ImageButton favoriteClick = favoriteButton;

        GarteFenAPI api = GarteFenAPI.getInstance();
        if (storeSelected.storeFavorite) {
            favoriteClick.setImageResource(R.drawable.heart_filled);
            api.storeFavoriteAdd(storeSelected.storeId, callback);
        } else {
            favoriteClick.setImageResource(R.drawable.heart);
            api.storeFavoriteDelete(storeSelected.storeId, callback);
            if (removeFromView) {
                dataList.remove(storeSelected);
                notifyDataSetChanged();
            }
        }

        // Reuses the coupon broadcast action but sends a storeId extra instead of couponId. A
        // receiver tells the two kinds apart by which id extra is present.
        try {
            Intent intent = new Intent("update_favorite_coupon");
            intent.putExtra("isFavorite", storeSelected.storeFavorite);
            intent.putExtra("storeId", storeSelected.storeId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e)
        {
            Log.v("Exception: ",e.toString());
        }
    }

    /**
     * Maps a numeric link type to one of six label-and-icon pairs. A tap records an "openSocial"
     * metric with the URL, then opens it with ACTION_VIEW.
     */
    public void bindLinkToView(GenericViewHolder viewHolder, RSLink link) {
        LinkViewHolder currentView = (LinkViewHolder)viewHolder;

        // The type arrives as text such as "2.0". Removing ".0" leaves "2", which parses to 2.
        // Text that still isn't an integer throws NumberFormatException. Values outside 1–6 match
        // no case and set neither text nor icon.
        int iValue = Integer.parseInt(link.storeLinkType.replace(".0", ""));
        switch(iValue) {
            case 1: {
                currentView.linkText.setText(R.string.link_facebook);
                currentView.linkImage.setImageResource(R.drawable.facebook);
                break;
            }
            case 2: {
                currentView.linkText.setText(R.string.link_twitter);
                currentView.linkImage.setImageResource(R.drawable.twitter);
                break;
            }
            case 3: {
                currentView.linkText.setText(R.string.link_yelp);
                currentView.linkImage.setImageResource(R.drawable.yelp);
                break;
            }
            case 4: {
                currentView.linkText.setText(R.string.link_foursquare);
                currentView.linkImage.setImageResource(R.drawable.foursquare);
                break;
            }
            case 5: {
                currentView.linkText.setText(R.string.link_instagram);
                currentView.linkImage.setImageResource(R.drawable.instagram);
                break;
            }
            case 6: {
                currentView.linkText.setText(R.string.link_snapchat);
                currentView.linkImage.setImageResource(R.drawable.snapchat);
                break;
            }
        }

        currentView.linkView.setTag(link);
        currentView.linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSLink link = (RSLink)view.getTag();
                GarteFenAPI.getInstance().recordMetric("openSocial", link.storeLinkURL, callbackMetric);

                Activity activity = (Activity)context;
                // The stored URL is parsed as given and opened by whatever app handles ACTION_VIEW
                // for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.storeLinkURL));
                activity.startActivity(browserIntent);
            }
        });
    }

    /**
     * Shows a local store reward-style: name, category, thumbnail, user reward count, travel time
     * and options. The views for those last three are checked for null because the two layouts
     * using this holder differ.
     */
    public void bindStoreRewardToView(GenericViewHolder viewHolder, final RSStore store) {
        StoreRewardViewHolder currentView = (StoreRewardViewHolder)viewHolder;

        currentView.storeTitleText.setText(store.storeName);
        currentView.storeCategory.setText(store.storeCategoryName);

        currentView.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

        if (currentView.storeRewardCountText!= null) {
            // The badge appears only when getNumberOfUserRewards() is above 0; it then shows the
            // numberOfUserRewards string in white on the pill background.
            if (store.getNumberOfUserRewards() > 0) {

                currentView.storeRewardCountText.setText(store.numberOfUserRewards);
                currentView.storeRewardCountText.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    currentView.storeRewardCountText.setBackgroundDrawable( generateCountRewardBackground(currentView.storeRewardCountText.getWidth()));
                } else {
                    currentView.storeRewardCountText.setBackground(generateCountRewardBackground(currentView.storeRewardCountText.getWidth()));
                }
                currentView.storeRewardCountText.setVisibility(View.VISIBLE);
            }
            else
                currentView.storeRewardCountText.setVisibility(View.GONE);
        }

        // Travel time is shown only when the store has a distance and the layout has the view.
        if (currentView.storeDistance != null && store.hasDistance) {
            currentView.storeDistance.setText(store.durationHumanReadable);
            currentView.storeDistance.setVisibility(View.VISIBLE);
        }
        else
            currentView.storeDistance.setVisibility(View.GONE);

        if (currentView.storeOptions != null) {
            currentView.storeOptions.setText(store.storeOptions);
        }

        currentView.storeImage.setImageUrl(store.storeThumbImageURL, imageLoader);

        currentView.storeView.setTag(R.id.tag_one, store);
        // The tap target depends on storeIsLocal read at click time: expanded store screen for
        // local stores, standard store screen otherwise.
        currentView.storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSStore storeSelected = (RSStore) view.getTag(R.id.tag_one);
                Activity activity = (Activity)context;

                if (storeSelected.storeIsLocal) {
                    Intent intent = new Intent(context, RSStoreExpandedActivity.class);
                    intent.putExtra("store", storeSelected);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
                else {
                    Intent intent = new Intent(context, RSStoreActivity.class);
                    intent.putExtra("store", storeSelected);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

                }
            }
        });

        // Records a local store impression on every bind of a local store row.
        if (store.storeIsLocal)
            GarteFenAPI.getInstance().recordMetric("localStoreImpression", store.storeId, this.callbackMetric);


    }
    /**
     * Fills an ad row, labels promotions, and records an impression on every bind. A tap records a
     * click metric and opens the ad link, in-app or externally.
     */
    public void bindAdvertisementToView(GenericViewHolder viewHolder, final RSAdvertisement advertisement) {
        AdvertisementViewHolder currentView = (AdvertisementViewHolder)viewHolder;

        currentView.advertisementImage.setImageUrl(advertisement.adImageURL, imageLoader);
        currentView.advertisingTitle.setText(advertisement.adTitle);
        currentView.advertisingDescription.setText(advertisement.adDescription);
        // isPromotion is a boxed Boolean, so null is treated like false and hides the label row.
        if (advertisement.isPromotion != null && advertisement.isPromotion) {
            currentView.adDefinitionContainer.setVisibility(View.VISIBLE);
            currentView.adDefinition.setText("Weekly Circular");
            currentView.adDefinitionImage.setImageResource(R.drawable.circular);
        }
        else
            currentView.adDefinitionContainer.setVisibility(View.GONE);

        currentView.advertisingView.setTag(advertisement);
        currentView.advertisingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSAdvertisement advertisementSelected = (RSAdvertisement) view.getTag();

                // Ads without a record link ignore taps: no metric is recorded and nothing opens.
                if (advertisementSelected.adRecordLink != null && !advertisementSelected.adRecordLink.isEmpty()) {
                    Activity activity = (Activity) context;
                    GarteFenAPI.getInstance().recordMetric("advertisingClick", advertisementSelected.adRecordLink, callbackMetric);

                    // Links to the own ad server open in the in-app web view
                    Uri adUri = Uri.parse(advertisementSelected.adRecordLink);
                    // Only https links to this exact host, matched ignoring case, open in the
                    // in-app web view with the ad title as page title. Every other link goes to
                    // the system.
                    if ("https".equalsIgnoreCase(adUri.getScheme()) && "ads.adserver.example".equalsIgnoreCase(adUri.getHost())) {
                        Intent intent = new Intent(context, RSWebViewActivity.class);
                        intent.putExtra("webURL", advertisementSelected.adRecordLink);
                        intent.putExtra("pageTitle", advertisementSelected.adTitle);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                    else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementSelected.adRecordLink).normalizeScheme());
                        activity.startActivity(browserIntent);
                    }
                }
            }
        });
        // Impressions are keyed by adId, while clicks above are keyed by the record link.
        GarteFenAPI.getInstance().recordMetric("advertisingImpression", advertisement.adId, this.callbackMetric);
    }


    /**
     * Shows a category with title-cased name and store-count badge; a tap opens the category
     * screen with the category as extra.
     */
    public void bindCategoryToView(GenericViewHolder viewHolder, RSCategory category) {
        CategoryViewHolder currentView = (CategoryViewHolder)viewHolder;

        currentView.categoryTitleText.setText(upperCaseAllFirst(category.categoryName));
        currentView.storeCountText.setText(category.numberOfStores);
        currentView.storeCountText.setTextColor(RSApplication.getActionColor());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            currentView.storeCountText.setBackgroundDrawable( generateCountBackground());
        } else {
            currentView.storeCountText.setBackground(generateCountBackground());
        }

        // As with store counts, exactly "0" hides the badge but keeps its space.
        if (category.numberOfStores.equalsIgnoreCase("0"))
            currentView.storeCountText.setVisibility(View.INVISIBLE);
        else
            currentView.storeCountText.setVisibility(View.VISIBLE);

        currentView.categoryView.setTag(category);
        currentView.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSCategory categorySelected = (RSCategory)view.getTag();

                Intent intent = new Intent(context, RSCategoryActivity.class);
                intent.putExtra("category", categorySelected);

                Activity activity = (Activity)context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        });
    }

    /**
     * Shows one of three states per reward, then wires a tap that opens the reward check screen
     * with a shared-element transition on the title.
     */
    public void bindRewardToView(GenericViewHolder viewHolder, final RSReward reward) {
        RewardViewHolder currentView = (RewardViewHolder)viewHolder;
        currentView.rewardTitle.setText(reward.rewardTitle);
        // All three status views are hidden first, because a recycled row may have shown a
        // different one. Then exactly one is revealed.
        currentView.rewardRedeemButton.setVisibility(View.GONE);
        currentView.rewardCount.setVisibility(View.GONE);
        currentView.rewardImage.setVisibility(View.GONE);

        // Redeemed wins over redeemable. An unredeemed, non-redeemable reward shows its point
        // total, e.g. 150 gives "150".
        if (reward.userRewardRedeemed) {
            currentView.rewardImage.setColorFilter(RSApplication.getPrimaryColorStd());
            currentView.rewardImage.setVisibility(View.VISIBLE);
        }
        else if (reward.rewardCanBeRedeemed) {
            currentView.rewardRedeemButton.setVisibility(View.VISIBLE);
        }
        else {
            currentView.rewardCount.setText(Integer.toString(reward.rewardPoints));
            currentView.rewardCount.setVisibility(View.VISIBLE);
        }

        // The reward, its title view and button, and both parent stores are stored as tags. The
        // parent stores are therefore those set when this row was bound, not when it is tapped.
        currentView.rewardView.setTag(R.id.tag_one, reward);
        currentView.rewardView.setTag(R.id.tag_two, currentView.rewardTitle);
        currentView.rewardView.setTag(R.id.tag_three, currentView.rewardRedeemButton);
        currentView.rewardView.setTag(R.id.tag_four, parentStore);
        currentView.rewardView.setTag(R.id.tag_five, parentStoreExpanded);

        currentView.rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSReward rewardSelected = (RSReward) view.getTag(R.id.tag_one);
                TextView rewardTitle = (TextView)view.getTag(R.id.tag_two);
                Button rewardButton = (Button)view.getTag(R.id.tag_three);
                RSStore store = (RSStore) view.getTag(R.id.tag_four);
                RSStoreExpanded storeExpanded = (RSStoreExpanded) view.getTag(R.id.tag_five);

                Intent intent = new Intent(context, RSRewardCheckActivity.class);
                intent.putExtra("reward", rewardSelected);
                intent.putExtra("store", store);
                intent.putExtra("storeExpanded", storeExpanded);


                Pair<View, String> buttonPair = Pair.create( (View)rewardButton, "reward_item_button");
                Pair<View, String> textPair = Pair.create( (View)rewardTitle, "reward_item_title");

                // Only the title pair is passed, so the title view with transition name
                // "reward_item_title" is the only shared element animated.
                Pair[] pairs = new Pair[]  {textPair};

                Activity activity = (Activity)context;
                // makeSceneTransitionAnimation is a no-op before API 21 in the support library,
                // where the screen simply starts without the shared animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);

                activity.startActivity(intent, options.toBundle());
            }
        });

    }

    /**
     * Fills an event row and wires a tap to the event screen. An impression is recorded only for
     * events whose source is 0.
     */
    public void bindEventToView(GenericViewHolder viewHolder, RSEvent event) {
        EventViewHolder currentView = (EventViewHolder)viewHolder;

        currentView.eventTitle.setText(event.eventTitle);
        currentView.eventTime.setText(event.eventTime);

        // The store-event layout may lack a location view, in which case the location title is
        // skipped.
        if (currentView.eventLocation != null)
            currentView.eventLocation.setText(event.eventLocationTitle);

        currentView.eventImage.setImageUrl(event.eventStoreImageURL, imageLoader);

        currentView.eventView.setTag(event);
        currentView.eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RSEvent eventSelected = (RSEvent) view.getTag();

                Intent intent = new Intent(context, RSEventActivity.class);
                intent.putExtra("event", eventSelected);

                Activity activity = (Activity)context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        });

        // The source arrives as text and may be "0" or "0.0", so both forms count as a local
        // event. A null eventSource throws here.
        if (event.eventSource.equalsIgnoreCase("0") || event.eventSource.equalsIgnoreCase("0.0"))
            GarteFenAPI.getInstance().recordMetric("localEventImpression", event.eventId, callbackMetric);
    }

    /**
     * Capitalizes the first character and every character after whitespace, leaving the rest as
     * is: "home and garden" becomes "Home And Garden". The value must be non-empty, or reading
     * array[0] throws ArrayIndexOutOfBoundsException.
     */
    public static String upperCaseAllFirst(String value) {
        char[] array = value.toCharArray();
        // Uppercase first letter.
        array[0] = Character.toUpperCase(array[0]);
        // Uppercase all letters that follow a whitespace character.
        for (int i = 1; i < array.length; i++) {
            // Testing the previous character means runs of spaces are handled: only the first
            // non-space after them is uppercased. Uppercasing a space leaves it unchanged.
            if (Character.isWhitespace(array[i - 1])) {
                array[i] = Character.toUpperCase(array[i]);
            }
        }
        // Result.
        return new String(array);
    }

    /**
     * The favorite and error callbacks have empty bodies, so API replies never change the list or
     * the icons already updated on tap.
     */
    @Override
    public void onFavoriteStoreDeleteCallback(Boolean bStatus) {}

    @Override
    public void onFavoriteCallback(RSStackedView stackView) {}

    @Override
    public void onFavoriteCouponAddCallback(Boolean bStatus) {}

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean bStatus) {}

    @Override
    public void onFavoriteStoreAddCallback(Boolean bStatus) {}

    @Override
    public void onAPIErrorCallback(String errorMessage) {}

    /**
     * Metric replies are likewise ignored; impressions and clicks are sent without waiting for or
     * checking a result.
     */
    @Override
    public void onMetricRecordCallback(Boolean bStatus) {}


}
