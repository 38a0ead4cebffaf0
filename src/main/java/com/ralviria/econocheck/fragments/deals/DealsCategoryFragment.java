/*
 * Shows one category of entertainment deals in a swipe-to-refresh list, loaded through the shared
 * EconocheckAPI instance. The category should be set with setCategory before onCreateView runs,
 * because that method sends the first request with it. The first load, a swipe, a deals-update
 * broadcast and the staleness check in setUserVisibleHint all send the same request with the same
 * ECCAPIResponseDeals callback. Its answers come back to the on...Callback methods, which fill the
 * adapter or show a message and then stop both the swipe spinner and the progress bar.
 */
package com.ralviria.econocheck.fragments.deals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCRedeemView;
import com.ralviria.api.response.ECCAPIResponseDeals;
import com.ralviria.api.response.ECCAPIResponseDealsI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.adapters.DealsAdapter;
import com.ralviria.econocheck.util.ECCConstants;
import com.ralviria.econocheck.view.ECCApplication;
import com.gartefen.util.RSSyncManagementUtil;
import com.gartefen.util.RSSyncTimeSince;

import java.util.ArrayList;

public class DealsCategoryFragment extends Fragment implements ECCAPIResponseDealsI, SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Category sent with every deals request; it stays null until setCategory is called.
	 */
	private String _category;

    public void setCategory(String value) { _category = value; }
    private static final String PARENT_ACTIVITY = "MainActivity";
    /**
     * Key used to look up how long ago this view last synced.
     */
    private static final String VIEW_ID = "deals_travel_view";

    /**
     * Built once in onCreate and passed to every request, so that each answer comes back to this
     * fragment's callback methods.
     */
    private ECCAPIResponseDeals callback;
    private DealsAdapter adapter;
    private ListView mListView;
    private ProgressBar initialLoad;
    private SwipeRefreshLayout refreshLayout;
    private TextView dashboardEmpty;

    /**
     * A deals-update broadcast runs the same staleness check as a visibility change, so it reloads
     * only when the last sync is three or more hours old.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equalsIgnoreCase(ECCConstants.MESSAGE_INTENT_DEALS_UPDATE)) {
                setUserVisibleHint(true);
    		}
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        callback = new ECCAPIResponseDeals(this);
        
		// The receiver is registered on the application context for the whole life of the fragment
		// and removed in onDestroy. Without that removal, the shared manager would keep this
		// fragment reachable after it is destroyed.
		LocalBroadcastManager.getInstance(ECCApplication.getAppContext()).registerReceiver(mMessageReceiver,
		        new IntentFilter(ECCConstants.MESSAGE_INTENT_DEALS_UPDATE));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(ECCApplication.getAppContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner keeps running until one of the callbacks turns it off.
        EconocheckAPI.getInstance().getEntertainmentDeals(_category, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.deals_fragment_coupon, container, false);

        initialLoad = (ProgressBar)view.findViewById(R.id.inital_load_hot_deals);
        dashboardEmpty = (TextView)view.findViewById(R.id.dashboard_empty);
        initialLoad.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorScheme(R.color.default_pink);
        refreshLayout.setOnRefreshListener(this);

        mListView = (ListView)view.findViewById(R.id.hotDealsListView);

        // The adapter starts empty, and onCategoryDealsCallback fills it when the request below
        // answers.
        ArrayList<Object> deals = new ArrayList<Object>();
        adapter = new DealsAdapter(getActivity(), R.layout.deals_adapter_coupon, deals);
        adapter.setParentActivity(PARENT_ACTIVITY);
        mListView.setAdapter(adapter);

        EconocheckAPI.getInstance().getEntertainmentDeals(_category, callback);

    	return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        //Given a Category View ID get the last sync time
        RSSyncTimeSince since = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);
        // The null check skips calls that arrive before onCreateView has built the views. For
        // example, a sync 2 hours ago leaves the list as it is, while 3 hours or more shows the
        // progress bar and reloads. isVisibleToUser is not read, so a hide runs the same check.
        if(since.hours >= 3 && refreshLayout != null) {
            initialLoad.setVisibility(View.VISIBLE);
            EconocheckAPI.getInstance().getEntertainmentDeals(_category, callback);
        }
    }

	@Override
	public void onCategoryDealsCallback(ArrayList<ECCEntertainmentView> deals) {

        // The callbacks use the views directly, so they rely on onCreateView having run.
        adapter.procesDeals(deals);
        refreshLayout.setRefreshing(false);
        initialLoad.setVisibility(View.GONE);

    }
	
	/**
	 * This fragment only requests the deals list, so the detail and redeem answers are left empty.
	 */
	@Override
	public void onCategoryDealDetailCallback(ECCEntertainmentView view) { }

	@Override
	public void onCategoryDealRedeemCallback(ECCRedeemView redeemed) { }

	@Override
	public void onAPIActionCallback(ECCActionView message) {

        // The server's message is shown in the empty-text view, and the list keeps whatever it
        // held before.
        if(dashboardEmpty != null) {
            dashboardEmpty.setVisibility(View.VISIBLE);
            dashboardEmpty.setText(message.userMessage);
        }

        refreshLayout.setRefreshing(false);
        initialLoad.setVisibility(View.GONE);

	}

	@Override
	public void onAPIErrorCallback(String message) {

        // On failure the list is left unchanged; only the indicators stop and the message appears
        // as a toast.
        refreshLayout.setRefreshing(false);
        Toast.makeText(ECCApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);

	}
	
}
