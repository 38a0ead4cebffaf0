/*
 * A search screen fragment. Each edit of the text box stores the text as the application-wide
 * search string and sends a local "search_speech" broadcast. The fragment's own receiver catches
 * it and calls trySearch, which asks the API for stores and coupons once the string has at least
 * two characters. Results come back through onSearchCallback into the adapter. Emptying the box
 * sends "search_speech_clear" instead, which empties the list and shows the welcome text. The
 * receiver lives from onCreate to onDestroy, and onResume repeats the search when the last
 * recorded sync is three or more hours old.
 */
package com.gartefen.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseSearchI;
import com.gartefen.util.RSSyncManagementUtil;
import com.gartefen.util.RSSyncTimeSince;
import com.gartefen.view.RSApplication;

public class RSSearchKeyboardFragment extends RSDefaultFragment implements RSResponseSearchI{

    /**
     * Passed to the adapter in onCreateView through setParentActivity.
     */
    private static final String PARENT_ACTIVITY = "com.ralviria.buytrybe.view.MainActivity";
    private static final String VIEW_ID = "search_view";

    private static final String SEARCH_LIST_PERSIST = "search_list";

    public boolean audioSearchEnabled = false;
    private ImageButton search_clear_btn;
    private EditText search_text_input;
    private RecyclerView mListView;
    private RSAdapter adapter;
    private RSResponseSearch callback;
    private ProgressBar loadSearch;
    private TextView welcomeText;
    private View view;
    /**
     * Handles both local actions; because the text comes from RSApplication rather than the
     * intent, any sender of "search_speech" that has set the shared search string gets the same
     * search path as typing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equalsIgnoreCase("search_speech")){
                trySearch();
            } else if(action.equalsIgnoreCase("search_speech_clear")){
                adapter.clearClean();
                welcomeText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reads the shared search string and does nothing if it is null. Example: "a" has length 1, so
     * the list is emptied and the welcome text shown; "ab" has length 2, so the progress state is
     * shown and the API is queried with the fragment's callback. Any exception is swallowed.
     */
    private void trySearch(){

        String search = RSApplication.getInstance().getSearchString();

        try {
            if (search != null) {
                if (RSApplication.getInstance().getSearchString().length() >= 2) {
                    showProgress(true);
                    GarteFenAPI.getInstance().searchStoresAndCoupons(RSApplication.getInstance().getSearchString(), callback);
                    welcomeText.setVisibility(View.GONE);
                } else {
                    adapter.clearClean();
                    welcomeText.setVisibility(View.VISIBLE);
                }

                RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);
            }
        }catch(Exception e){

        }
    }

    /**
     * The smooth scroll starts an animation, and scrollToPositionWithOffset(0,0) then places item
     * 0 flush at the top at once.
     */
    @Override
    public void scrollToTop(){
        mListView.smoothScrollToPosition(0);
        LinearLayoutManager manager = (LinearLayoutManager)mListView.getLayoutManager();
        manager.scrollToPositionWithOffset(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // Created here, before any view or broadcast exists, because trySearch passes it to the
        // API and the results return through it to onSearchCallback and onAPIErrorCallback.
        callback = new RSResponseSearch(this);

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("search_speech"));
        // The same receiver is registered under two filters; the single unregister in onDestroy
        // removes it for both.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("search_speech_clear"));
    }

    @Override
    public void onDestroy(){
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.rs_fragment_search_keyboard, container, false);

        adapter = new RSAdapter(this.getActivity());
        adapter.setParentActivity(PARENT_ACTIVITY);

        search_clear_btn = (ImageButton)view.findViewById(R.id.search_clear_btn);
        search_clear_btn.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        search_clear_btn.setVisibility(View.GONE);

        // setText("") also fires onTextChanged with length 0, which broadcasts the clear action
        // and hides this button.
        search_clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_text_input.setText("");
                adapter.clearClean();
                welcomeText.setVisibility(View.VISIBLE);
            }
        });


        this.search_text_input = (EditText)view.findViewById(R.id.search_text_input);
        search_text_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so each change with text triggers a new search through
                // the broadcast and receiver.
                if(s.toString().length() == 0){
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("search_speech_clear"));
                    search_clear_btn.setVisibility(View.GONE);

                }else {
                    RSApplication.getInstance().setSearchString(s.toString());
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("search_speech"));
                    search_clear_btn.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mListView = (RecyclerView)view.findViewById(R.id.searchListView);
        mListView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);


        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a downward scroll of more than 10 pixels in one step broadcasts
                // "search_stop" to whatever listens for it.
                if (dy > 10) {
                    LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(new Intent("search_stop"));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard.
                InputMethodManager imm = (InputMethodManager)RSApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });



        welcomeText = (TextView)view.findViewById(R.id.welcomeText);


        loadSearch = (ProgressBar)view.findViewById(R.id.load_search);

        // A failure while tinting the spinner is ignored, so the view is still returned with an
        // untinted spinner.
        try {
            loadSearch.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch(Exception e){}

        loadSearch.setVisibility(View.GONE);

        return view;
    }

    /**
     * While a search runs, the list is dimmed to half opacity and the spinner is shown; false
     * restores full opacity and hides the spinner.
     */
    public void showProgress(boolean show){

        if(show){
            mListView.setAlpha(0.5f);
        } else{
            mListView.setAlpha(1f);
        }

        loadSearch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSearchCallback(RSStackedView searchResults) {
        // Old results are always cleared first. They are refilled only if the current search
        // string still has two or more characters, so a reply that arrives after the text was
        // shortened to one character leaves the list empty.
        adapter.clear();

        if (searchResults != null && RSApplication.getInstance().getSearchString().length() >= 2) {

            adapter.processSearchView(searchResults);
        }
        showProgress(false);
    }

    @Override
    public void onAPIErrorCallback(String message) {
        // Ends the loading state before showing the API message as a long toast.
        showProgress(false);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume(){
        super.onResume();

        checkUpdates();
    }

    @Override
    public void isCurrentView(){
        // Searches only when the adapter exists and holds no items, and marks the view as loaded.
        if(adapter != null && adapter.getItemCount() == 0){
            trySearch();
            setHasBeenLoaded(true);
        }
    }

    public void checkUpdates(){
        RSSyncTimeSince syncTimeElapsed = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);

        // Example: if the last sync for "search_view" was 3 hours ago, the search runs and a new
        // sync time is saved as soon as the request is sent, not when results arrive.
        if(syncTimeElapsed.hours >= 3) {
            trySearch();
            RSSyncManagementUtil.saveViewSync(VIEW_ID);
        }
    }
}
