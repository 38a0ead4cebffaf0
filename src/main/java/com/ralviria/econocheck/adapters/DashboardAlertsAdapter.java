/*
 * Shows identity alerts as list rows and opens the alert detail screen when a row is tapped.
 * processAlerts replaces the contents through ArrayAdapter's clear and addAll, which act on the
 * same list held in data. getView then reads from that list, inflates a new row and fills it with
 * bureau, report date and subject. The context must be an Activity, because both inflation and
 * navigation cast it.
 */
package com.ralviria.econocheck.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.identity.IdentityAlertActivity;

import java.util.ArrayList;

public class DashboardAlertsAdapter extends ArrayAdapter<Object> {

    Context context;
    /**
     * Holds only the holder built by the latest getView call, since every call overwrites it.
     */
    AlertHolder alertHolder;
    int layoutResourceId;
    ArrayList<Object> data = null;
    ImageLoader imageLoader;

    public DashboardAlertsAdapter(Context context, int layoutResourceId, ArrayList<Object> alerts) {
        super(context, layoutResourceId, alerts);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = alerts;

        // Each adapter instance gets its own bitmap cache on the app's shared request queue.
        RSBitmapCache imageCache = new RSBitmapCache();
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void processAlerts(ArrayList<ECCAlertView> alerts) {
        clear();
        addAll(alerts);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the same list that clear and addAll change, so it stays in step with
        // getCount; an entry that is not an ECCAlertView throws ClassCastException.
        Object dataItem = data.get(position);
        final ECCAlertView alert = (ECCAlertView)dataItem;

        // convertView is ignored, so every call inflates a new row; passing parent with attach
        // false applies its layout params without adding the row.
        View row = ((Activity)context).getLayoutInflater().inflate(R.layout.dashboard_adapter_alert, parent, false);
        alertHolder = new AlertHolder();
        alertHolder.alertTitle = (TextView) row.findViewById(R.id.alert_title);
        alertHolder.alertDate = (TextView) row.findViewById(R.id.alert_date);
        alertHolder.alertStatus = (TextView) row.findViewById(R.id.alert_status);
        alertHolder.alertView = (FrameLayout)row.findViewById(R.id.alert_view);

        alertHolder.alertTitle.setText(alert.bureau);
        alertHolder.alertDate.setText(alert.reportDate);
        alertHolder.alertStatus.setText(alert.subject);

        // The match ignores case, so "viewed" counts as viewed, and a null status throws. Viewed
        // alerts use a lighter opaque grey (0xFFAAAAAA) than unviewed ones (0xFF808080).
        if(alert.status.equalsIgnoreCase("Viewed")) {
            alertHolder.alertTitle.setTextColor(0xFFAAAAAA);
            alertHolder.alertDate.setTextColor(0xFFAAAAAA);
            alertHolder.alertStatus.setTextColor(0xFFAAAAAA);
        }
        else {
            alertHolder.alertTitle.setTextColor(0xFF808080);
            alertHolder.alertDate.setTextColor(0xFF808080);
            alertHolder.alertStatus.setTextColor(0xFF808080);
        }

        // The alert is stored as the tag so the click handler reads it back from the clicked view
        // itself.
        alertHolder.alertView.setTag(alert);
        alertHolder.alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ECCAlertView alert = (ECCAlertView)v.getTag();
                Intent intent = new Intent(context, IdentityAlertActivity.class);
                // putExtra only accepts ECCAlertView here because it is Serializable or
                // Parcelable, and the detail screen reads it under the key "alert".
                intent.putExtra("alert", alert);
                Activity host = (Activity)context;
                host.startActivity(intent);
                // Must follow startActivity so that this slide pair replaces the default
                // transition.
                host.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        });

        return row;

    }

    static class AlertHolder {
        FrameLayout alertView;
        TextView alertTitle;
        TextView alertDate;
        TextView alertStatus;
    }
}
