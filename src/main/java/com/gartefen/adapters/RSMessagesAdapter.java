/*
 * Feeds a RecyclerView with a chat thread in which section header rows and message rows share one
 * list of plain objects. The class of each item picks both the view type and the bind method:
 * RSSection items become pinnable header rows, and RSMessage items become chat bubbles. Callers
 * fill the list through the add and clear methods. Some of those methods notify the RecyclerView
 * and some don't, so a batch built with addSection or addDataItem needs a later refresh. Messages
 * from other senders show the store avatar loaded from storeImage, and tapping it opens that
 * store's screen when a store has been set.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class RSMessagesAdapter extends RecyclerView.Adapter<RSMessagesAdapter.GenericViewHolder> implements PinnedSectionDecoration.PinnedHeaderAdapter  {

    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_CHAT = 1;
    /**
     * Mixed list of RSSection and RSResponseBase items in display order; an item's index here is
     * its adapter position.
     */
    private List<Object> dataList;
    private Context context;
    private RSStore store;


    public String getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(String storeImage) {
        this.storeImage = storeImage;
    }

    /**
     * URL of the avatar drawn beside incoming messages; it is read at bind time, so a change shows
     * only on rows bound afterwards or after refresh.
     */
    private String storeImage;
    private ImageLoader imageLoader;
    TreeMap<String, ArrayList<RSResponseBase>> sectionMap = new TreeMap<String, ArrayList<RSResponseBase>>();
    ArrayList<RSSection> sections = null;
    int lastSectionPosition = 0;

    public RSStore getStore() {
        return store;
    }

    public void setStore(RSStore store) {
        this.store = store;
    }

    /**
     * Each adapter instance builds its own bitmap cache for the store avatar, loaded through the
     * app's shared request queue.
     */
    public RSMessagesAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
        RSBitmapCache imageCache = new RSBitmapCache();
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        // Lets the pinned-header decoration keep section rows stuck at the top while chat rows
        // scroll past.
        return viewType == VIEW_TYPE_SECTION;
    }


    public class GenericViewHolder extends RecyclerView.ViewHolder {
        public GenericViewHolder(View view) {
            super(view);
        }
    }

    public class SectionHolder extends GenericViewHolder {
        public TextView  sectionTitle;
        public FrameLayout sectionView;
        public SectionHolder(View view) {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
            sectionView = (FrameLayout) view.findViewById(R.id.sectionView);
        }
    }

    public class ChatViewHolder extends GenericViewHolder {

        FrameLayout messageFromView;
        RSNetworkImageView messageFromImage;
        TextView messageFromText;

        LinearLayout messageToView;
        TextView messageToText;


        public ChatViewHolder(View view) {
            super(view);
            messageFromImage = (RSNetworkImageView) view.findViewById(R.id.message_from_image);

            messageFromView = (FrameLayout) view.findViewById(R.id.message_from_view);
            messageFromText = (TextView) view.findViewById(R.id.message_from_text);

            messageToView = (LinearLayout) view.findViewById(R.id.message_to_view);
            messageToText = (TextView) view.findViewById(R.id.message_to_text);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an RSSection counts as a chat row, so every non-section item gets a
        // ChatViewHolder.
        int viewType = VIEW_TYPE_CHAT;

        Object c = dataList.get(position);
        if (RSSection.class.isInstance(c)) {
            viewType = VIEW_TYPE_SECTION;
        }

        return viewType;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        GenericViewHolder viewHolder = null;

        // getItemViewType only ever returns these two values, so the holder class created here
        // matches the item kind that onBindViewHolder checks again before casting.
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_section_message, parent, false);
                viewHolder = new SectionHolder(v);
                break;
            case VIEW_TYPE_CHAT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_message, parent, false);
                viewHolder = new ChatViewHolder(v);
                break;
            default:
                break;
        }



        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // Dispatches on the item's class; an item that is neither RSSection nor RSMessage leaves
        // the holder showing whatever it was last bound to.
        Object c = dataList.get(position);
        if (RSSection.class.isInstance(c)) {
            bindRewardToSection(holder, (RSSection) c);
        } else if (RSMessage.class.isInstance(c)) {
            bindToChat(holder, (RSMessage) c);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    // clear all data
    public void clear() {
        // Empties the list without notifying, so the RecyclerView keeps showing the old rows until
        // refresh or another notifying call.
        dataList.clear();
    }

    public void clearClean() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }


    public void addDataItem(RSResponseBase data) {
        // Appends without notifying, so several items can be queued before one refresh.
        dataList.add(data);
    }

    public void addDataItemAtIndex(RSResponseBase data, int index) {
        dataList.add(index, data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends RSResponseBase> data) {
        // Replaces the whole list rather than appending to it, then redraws.
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addSection(String title) {
        // Wrapping the title in an RSSection is what makes getItemViewType treat it as a header
        // row; like addDataItem, this does not notify.
        RSSection sec = new RSSection(title);
        dataList.add(sec);
    }

    public void bindRewardToSection(GenericViewHolder holder, RSSection section) {
        SectionHolder view = (SectionHolder) holder;
        view.sectionTitle.setText(section.text);
        // Header text follows the app's primary color.
        view.sectionTitle.setTextColor(RSApplication.getPrimaryColorStd());
    }

    public void bindToChat(GenericViewHolder holder, RSMessage chat) {

        ChatViewHolder view = (ChatViewHolder) holder;

        // Messages are split by sender: a fromId equal to the current user's id, ignoring case, is
        // drawn in the outgoing layout, and any other fromId in the incoming layout with the
        // avatar.
        final String meId = RSApplication.getInstance().getCurrentUserId();

        if (meId.equalsIgnoreCase(chat.fromId)) {
            // Both layouts live in one holder, and each branch sets both visibilities because a
            // recycled holder may last have shown the other kind.
            view.messageToView.setVisibility(View.VISIBLE);
            view.messageFromView.setVisibility(View.GONE);

            view.messageToText.setText(chat.message);

        } else {
            view.messageToView.setVisibility(View.GONE);
            view.messageFromView.setVisibility(View.VISIBLE);

            view.messageFromText.setText(chat.message);
            // Incoming bubbles are tinted with the primary color and given white text so they
            // stand apart from outgoing ones.
            view.messageFromText.setBackgroundTintList(RSApplication.generateColorStateList(RSApplication.getPrimaryColorStd()));
            view.messageFromText.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);

            view.messageFromText.setTextColor(Color.WHITE);

            // Uses the adapter's own ImageLoader and cache built in the constructor.
            view.messageFromImage.setImageUrl(storeImage, imageLoader);

            // The store rides on the image's tag so the listener reads it at click time; without a
            // store, no tag or listener is set here.
            if(store != null) {
                view.messageFromImage.setTag(store);
                view.messageFromImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        RSStore storeSelected = (RSStore) v.getTag();
                        Intent intent;
                        // Local stores open the expanded store screen and the rest open the
                        // standard store screen; both get the store as the "store" extra.
                        if(storeSelected.storeIsLocal) {
                            intent = new Intent(context, RSStoreExpandedActivity.class);
                        } else {
                            intent = new Intent(context, RSStoreActivity.class);
                        }

                        intent.putExtra("store", storeSelected);

                        // The cast requires the adapter to have been built with an Activity
                        // context; the slide animation is applied right after the activity starts.
                        Activity ctx = (Activity) context;
                        ctx.startActivity(intent);
                        ctx.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

                    }
                });
            }

            // Shows the no_image drawable both while the avatar loads and when it fails.
            view.messageFromImage.setDefaultImageResId(R.drawable.no_image);
            view.messageFromImage.setErrorImageResId(R.drawable.no_image);
        }
    }




    // HELPERS

    public static String upperCaseAllFirst(String value) {

        // Empty input is returned unchanged, which also keeps array[0] from being touched on an
        // empty array.
        if (value.isEmpty()) {
            return value;
        }

        char[] array = value.toCharArray();
        array[0] = Character.toUpperCase(array[0]);

        for (int i = 1; i < array.length; i++) {
            // A character is capitalized when the one before it is whitespace, and other
            // characters keep their case, so "hello big wORLD" becomes "Hello Big WORLD".
            if (Character.isWhitespace(array[i - 1])) {
                array[i] = Character.toUpperCase(array[i]);
            }
        }

        return new String(array);
    }
}
