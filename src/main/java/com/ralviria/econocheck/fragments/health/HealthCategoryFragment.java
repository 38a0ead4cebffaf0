/*
 * Shows the health providers for one category in a swipe-to-refresh list, loaded through the
 * shared EconocheckAPI instance. The category should be set with setCategory before onCreateView,
 * which sends the first request. Later loads come from a swipe or from setUserVisibleHint when the
 * last sync of this view's key is three or more hours old. All loads share one
 * ECCAPIResponseHealth callback. Its methods either hand the returned provider list to the adapter
 * or show the server's message, and then turn off both loading indicators.
 */
package com.ralviria.econocheck.fragments.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ralviria.api.model.ECCHealthProviders;
import com.ralviria.api.model.ECCKeyValuePairView;
import com.ralviria.api.response.ECCAPIResponseHealth;
import com.ralviria.api.response.ECCAPIResponseHealthI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.adapters.HealthAdapter;
import com.ralviria.econocheck.util.ECCConstants;
import com.ralviria.econocheck.view.ECCApplication;
import com.gartefen.util.RSSyncManagementUtil;
import com.gartefen.util.RSSyncTimeSince;

import java.util.ArrayList;

public class HealthCategoryFragment extends Fragment implements ECCAPIResponseHealthI, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Category passed to every provider request; it stays null until setCategory is called.
     */
    private String _category;
    public void setCategory(String category) { _category = category; }

    private static final String PARENT_ACTIVITY = "MainActivity";
    /**
     * Key under which the time since the last sync of this list is looked up.
     */
    private static final String VIEW_ID = "health_category_view";

    /**
     * Created in onCreate and reused for every request, so that each answer returns to this
     * fragment.
     */
    private ECCAPIResponseHealth callback;
    private HealthAdapter adapter;

    private ListView mListView;
    private TextView dashboardEmpty;
    private ProgressBar initialLoad;
    private SwipeRefreshLayout refreshLayout;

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
        callback = new ECCAPIResponseHealth(this);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stays on until a callback turns it off.
        EconocheckAPI.getInstance().getHealthProvider(_category, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rs_fragment_health, container, false);

        dashboardEmpty = (TextView)view.findViewById(R.id.dashboard_empty);
        initialLoad = (ProgressBar)view.findViewById(R.id.inital_load_hot_deals);
        initialLoad.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorScheme(R.color.default_purple);
        refreshLayout.setOnRefreshListener(this);

        mListView = (ListView)view.findViewById(R.id.hotDealsListView);
        // The adapter starts with no items, and onProvidersCallback fills it from the first
        // answer.
        ArrayList<Object> deals = new ArrayList<Object>();
        adapter = new HealthAdapter(getActivity(), R.layout.health_adapter_category, deals);
        adapter.setParentActivity(PARENT_ACTIVITY);
        mListView.setAdapter(adapter);

        EconocheckAPI.getInstance().getHealthProvider(_category, callback);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        //Given a Category View ID get the last sync time
        RSSyncTimeSince since = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);
        // refreshLayout is only set in onCreateView, so calls made before the view exists do
        // nothing. For example, a sync 2 hours old keeps the current list, while one 3 or more
        // hours old shows the progress bar and reloads. The visibility argument is not read.
        if(since.hours >= 3 && refreshLayout != null) {
            initialLoad.setVisibility(View.VISIBLE);
            EconocheckAPI.getInstance().getHealthProvider(_category, callback);
        }

    }

    @Override
    public void onProviderCategoriesCallback(ArrayList<ECCKeyValuePairView> categories) { }

    @Override
    public void onProvidersCallback(ECCHealthProviders providers) {

        // Only the providers list inside the answer reaches the adapter. Both indicators are then
        // hidden, so any loading started by a swipe or a reload ends here.
        adapter.processProviders(providers.providers);
        initialLoad.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onAPIActionCallback(ECCActionView message) {

        // The server message replaces the empty text, and the list keeps its previous items.
        dashboardEmpty.setVisibility(View.VISIBLE);
        dashboardEmpty.setText(message.userMessage);
        refreshLayout.setRefreshing(false);
        initialLoad.setVisibility(View.GONE);

    }

    @Override
    public void onAPIErrorCallback(String message) {

        // A failed request leaves the list as it was and shows the message as a short toast.
        refreshLayout.setRefreshing(false);
        Toast.makeText(ECCApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);

    }
}
