/*
 * Fills a grid menu of categories, each cell showing a title and an icon picked from the category
 * id. getView reuses recycled rows through a MenuItemHolder stored as the row's tag. The touch
 * listener swaps in a focus icon on press and reports the selection to ECCMainActivity, then
 * restores the plain icon on release or cancel. getResource and getResourceFocus map the same ids
 * to the plain and the focus drawables.
 */
package com.ralviria.econocheck.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCMainActivity;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<ECCCategoryView> {

	/**
	 * Category ids as parsed from categoryId; they pick icons in getResource and getResourceFocus
	 * and are passed to onMenuItemSelect.
	 */
	public static final int MENU_ITEM_EMPTY = 1;
	public static final int MENU_ITEM_DEALS = 2;
	public static final int MENU_ITEM_HEALTH = 3;
	public static final int MENU_ITEM_SALES = 4;
	public static final int MENU_ITEM_IDENTITY = 7;
	public static final int MENU_ITEM_LOGOUT = 99;


	private ArrayList<ECCCategoryView> mGridData = new ArrayList<>();
	private int layoutResourceId;
	private Context mContext;

	public MenuAdapter(Context context, int layoutResourceId, ArrayList<ECCCategoryView> gridData) {
		super(context, layoutResourceId, gridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mGridData = gridData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MenuItemHolder holder;

		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from its tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new MenuItemHolder();
			holder.menuItemTitle = (TextView) row.findViewById(R.id.menu_title);
			holder.menuItemIcon = (ImageView) row.findViewById(R.id.menu_icon);
			holder.menuItemBackground = (ImageButton) row.findViewById(R.id.menu_icon_background);
			row.setTag(holder);
		} else {
			holder = (MenuItemHolder) row.getTag();
		}

		ECCCategoryView item = mGridData.get(position);
		holder.menuItemTitle.setText(item.categoryTitle);

		// Stripping .0 turns 3.0 into 3, which picks menu_health; text that still isn't an integer
		// throws NumberFormatException.
		holder.menuItemIcon.setImageResource(getResource(Integer.parseInt(item.categoryId.replace(".0", ""))));
		holder.menuItemIcon.setTag(item);

		// Chains background to icon to item through tags, so the listener finds the current item
		// even in a recycled row.
		holder.menuItemBackground.setTag(holder.menuItemIcon);

		holder.menuItemBackground.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView image = (ImageView) v.getTag();

				ECCCategoryView item = (ECCCategoryView) image.getTag();
				int resourceLink = Integer.parseInt(item.categoryId.replace(".0", ""));
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					image.setImageResource(getResourceFocus(resourceLink));

					// The selection is reported on press, not release; getContext must be an
					// ECCMainActivity or the cast fails.
					ECCMainActivity contextMain = (ECCMainActivity) getContext();
					contextMain.onMenuItemSelect(item, resourceLink);

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

					image.setImageResource(getResource(resourceLink));
				}

				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		return row;
	}


	static class MenuItemHolder {
		TextView menuItemTitle;
		ImageButton menuItemBackground;
		ImageView menuItemIcon;

	}

	private int getResource(int position) {
		int returnResource = 0;

		switch (position) {
			case MENU_ITEM_HEALTH:
				returnResource = R.drawable.menu_health;
				break;

			case MENU_ITEM_IDENTITY:
				returnResource = R.drawable.menu_identity;
				break;

			case MENU_ITEM_DEALS:
				returnResource = R.drawable.menu_travel;
				break;

			case MENU_ITEM_SALES:
				returnResource = R.drawable.menu_savings;
				break;

			case MENU_ITEM_LOGOUT:
				returnResource = R.drawable.menu_logout;
				break;

			case MENU_ITEM_EMPTY:
				returnResource = R.drawable.menu_empty;
				break;

			// Ids with no case of their own, such as 5, get the logout icon.
			default:
				returnResource = R.drawable.menu_logout;
				break;
		}

		return returnResource;
	}


	private int getResourceFocus(int position) {
		int returnResource = 0;

		switch (position) {
			case MENU_ITEM_HEALTH:
				returnResource = R.drawable.menu_health_focus;
				break;

			case MENU_ITEM_IDENTITY:
				returnResource = R.drawable.menu_identity_focus;
				break;

			case MENU_ITEM_DEALS:
				returnResource = R.drawable.menu_travel_focus;
				break;

			case MENU_ITEM_SALES:
				returnResource = R.drawable.menu_savings_focus;
				break;

			case MENU_ITEM_LOGOUT:
				returnResource = R.drawable.menu_logout_focus;
				break;

			case MENU_ITEM_EMPTY:
				returnResource = R.drawable.menu_empty_focus;
				break;

			default:
				returnResource = R.drawable.menu_logout_focus;
				break;
		}

		return returnResource;
	}
}
