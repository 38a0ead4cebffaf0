/*
 * Shows a list of health providers, one row per provider, and opens a provider's detail screen
 * when that row's frame is tapped. processProviders replaces the adapter's contents and refreshes
 * the list. getView then casts each item to ECCProvider, so every item added must be one. The
 * constructor's context is cast to Activity both to inflate rows and to start the detail screen,
 * so it must be an Activity.
 */
package com.ralviria.econocheck.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCProvider;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.health.HealthProviderDetailActivity;

import java.util.ArrayList;

public class HealthAdapter extends ArrayAdapter<Object> {
	String parentActivity;
	ProviderHolder providerHolder;
	/**
	 * Same list object the constructor hands to the superclass; getView reads items from it by
	 * position.
	 */
	ArrayList<Object> data = null;
	final int secondary_color = ECCApplication.getAppContext().getResources().getColor(R.color.default_pink);
	int layoutResourceId;
	Context context;
	ImageLoader imageLoader;

	public HealthAdapter(Context context, int layoutResourceId, ArrayList<Object> coupons) {
		super(context, layoutResourceId, coupons);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		data = coupons;

		RSBitmapCache imageCache = new RSBitmapCache();
		imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

	}

	public String getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(String parentActivity) {
		this.parentActivity = parentActivity;
	}

	public ArrayList<Object> getData() {
		return data;
	}

	public void processProviders(ArrayList<ECCProvider> providers) {

		// Clearing first makes the call a replacement rather than an append; an empty providers
		// list leaves the list empty.
		this.clear();

		this.addAll(providers);

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object dataItem = data.get(position);
		final ECCProvider provider = (ECCProvider) dataItem;

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A fresh row is inflated from health_adapter_category on every call, replacing whatever
		// convertView was passed in.
		convertView = inflater.inflate(R.layout.health_adapter_category, parent, false);

		providerHolder = new ProviderHolder();
		providerHolder.providerTitle = (TextView) convertView.findViewById(R.id.provider_name);
		providerHolder.providerAddress = (TextView) convertView.findViewById(R.id.provider_address);
		providerHolder.providerDistance = (TextView) convertView.findViewById(R.id.provider_distance);
		providerHolder.providerPhone = (TextView) convertView.findViewById(R.id.provider_phone);
		providerHolder.providerStreet = (TextView) convertView.findViewById(R.id.provider_street);
		providerHolder.providerView = (FrameLayout) convertView.findViewById(R.id.provider_view);

		providerHolder.providerTitle.setText(provider.office);
		// Builds one line as city, comma, state, space, zipcode; any null field shows as the text
		// null through string concatenation.
		providerHolder.providerAddress.setText(provider.city + ", " + provider.state + " " + provider.zipcode);
		providerHolder.providerStreet.setText(provider.address);
		providerHolder.providerPhone.setText(provider.phone);
		// The distance gets a unit suffix, so miles of 2.5 shows as 2.5 mi.
		providerHolder.providerDistance.setText(provider.miles + " mi.");

		// The provider is stored on the frame's tag so the click handler reads back this row's own
		// provider.
		providerHolder.providerView.setTag(provider);
		providerHolder.providerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ECCProvider provider = (ECCProvider) v.getTag();

				Intent intent = new Intent(context, HealthProviderDetailActivity.class);
				intent.putExtra("provider", provider);
				Activity activity = (Activity) context;
				activity.startActivity(intent);
				// Applies the slide animation pair right after starting the detail screen, which
				// is when it takes effect.
				activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

			}
		});

		return convertView;
	}

	/**
	 * Holds the looked-up views for a single getView call; it is not stored on the row as a tag.
	 */
	static class ProviderHolder {
		TextView providerTitle;
		TextView providerAddress;
		TextView providerDistance;
		TextView providerPhone;
		TextView providerStreet;
		FrameLayout providerView;
	}


}
