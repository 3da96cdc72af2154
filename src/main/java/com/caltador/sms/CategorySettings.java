/*
 * Shows a settings screen that lists every category and lets the user hide or unhide each one and
 * switch between a light and a dark theme. Category data lives in SmsCategory's static lists:
 * api_cid and api_cname are read in parallel by list position, and hidden_cid holds the ids
 * currently hidden. Each toggle updates hidden_cid in memory and the stored status through
 * DBHelper, then refreshes the list. onCreate reads the theme and control code from the database
 * before any view is built, and both back routes start SmsCategory and finish this activity.
 */
package com.caltador.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CategorySettings extends Activity {
	private RelativeLayout footer;
	private LinearLayout header;
	private TextView tv_settings_count;
	private Button btn_settings_back, btn_nightmode;
	private ListView lv_categorysettings;
	private DBHelper dbh;
	private customListAdapter adapter;
	/**
	 * 1 selects the dark theme and 0 the light one; read from the database and written back by the
	 * night-mode button.
	 */
	private int theme = 0;
	private int selected_cid;
	private EasyTracker easyTracker;
	/**
	 * Control code read from the database; load_ads shows ads only when it is 0, 3, 5, 7 or 9.
	 */
	private int CTRL = 0;
	Globals g;
	public AdView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		g = Globals.getInstance();
		dbh = new DBHelper(this);
		// The theme must be known before setTheme and setContentView below, since a theme applied
		// after the layout is inflated would not restyle it.
		this.theme = dbh.get_theme();
		CTRL = dbh.get_ctrl_code();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		easyTracker = EasyTracker.getInstance(this);
		if (this.theme == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				setTheme(android.R.style.Theme_Black);
			} else {
				setTheme(android.R.style.Theme_Holo);
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				setTheme(android.R.style.Theme);
			} else {
				setTheme(android.R.style.Theme_Holo_Light);
			}
		}

		// requestWindowFeature has to run before setContentView, otherwise Android throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.categorysettings);
		header = (LinearLayout) this.findViewById(R.id.header);
		footer = (RelativeLayout) this.findViewById(R.id.footer);
		header.setBackgroundColor(getResources().getColor(R.color.header_blue));
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));
		tv_settings_count = (TextView) findViewById(R.id.tv_settings_count);
		// The count comes from api_cname, so hidden categories are included in it.
		tv_settings_count.setText("Count (" + SmsCategory.api_cname.size() + ")");
		btn_nightmode = (Button) findViewById(R.id.btn_nightmode);
		btn_settings_back = (Button) findViewById(R.id.btn_settings_back);
		btn_settings_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent back = new Intent(getApplicationContext(), SmsCategory.class);
				startActivity(back);
				easyTracker.send(MapBuilder
						.createEvent("ui_action", "back", "btn_press", null).build());
				finish();
			}
		});

		lv_categorysettings = (ListView) findViewById(R.id.listview);
		adapter = new customListAdapter(this);
		lv_categorysettings.setAdapter(adapter);
		if (this.theme == 1) {
			btn_nightmode.setBackgroundResource(R.drawable.btn_nightmode_on);
		} else {
			btn_nightmode.setBackgroundResource(R.drawable.btn_nightmode_off);
		}
		lv_categorysettings.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Record the first visible row and its pixel offset so the list can be put back at
				// the same scroll position after the refresh; top falls back to 0 when no row is
				// laid out.
				int index = lv_categorysettings.getFirstVisiblePosition();
				View v = lv_categorysettings.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				// The clicked position is turned into a category id through api_cid, and the same
				// position indexes api_cname for the event label, so both lists must have the same
				// order and length.
				selected_cid = SmsCategory.api_cid.get(position);
				if (SmsCategory.hidden_cid.contains(selected_cid)) {
					// Removing by indexOf is needed because selected_cid is an int, and
					// List.remove(int) would treat it as a position rather than an element.
					SmsCategory.hidden_cid.remove(SmsCategory.hidden_cid.indexOf(selected_cid));
					// Status 1 marks the category visible and 0 marks it hidden, matching
					// hidden_cid.
					dbh.set_category_status(selected_cid, 1);
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "unhide", SmsCategory.api_cname.get(position),
									null).build());

				} else {
					SmsCategory.hidden_cid.add(selected_cid);
					dbh.set_category_status(selected_cid, 0);
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "hide", SmsCategory.api_cname.get(position),
									null).build());
				}
				// Rebinds the rows so the status icon of the toggled row changes.
				adapter.notifyDataSetChanged();

				lv_categorysettings.setSelectionFromTop(index, top);

			}
		});
		btn_nightmode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (theme == 0) {
					theme = 1;
					dbh.set_theme(1);
					btn_nightmode.setBackgroundResource(R.drawable.btn_nightmode_on);
					lv_categorysettings.setBackgroundColor(Color.parseColor("#444444"));
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "set_theme", "dark", null).build());
				} else {
					theme = 0;
					dbh.set_theme(0);
					btn_nightmode.setBackgroundResource(R.drawable.btn_nightmode_off);
					lv_categorysettings.setBackgroundColor(Color.parseColor("#dddddd"));
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "set_theme", "light", null).build());
				}
				// keep the scroll position while the adapter is rebuilt
				int index = lv_categorysettings.getFirstVisiblePosition();
				View view = lv_categorysettings.getChildAt(0);
				int top = (view == null) ? 0 : view.getTop();
				// A new adapter is set instead of calling notifyDataSetChanged because getView
				// applies theme colors only when it inflates a row, so recycled rows would keep
				// the old colors.
				lv_categorysettings.setAdapter(new customListAdapter(this));
				lv_categorysettings.setSelectionFromTop(index, top);
			}
		});
		// Sets the first list background to match the stored theme, since the click handler only
		// changes it on a toggle.
		if (theme == 1) {
			lv_categorysettings.setBackgroundColor(Color.parseColor("#444444"));
		} else {
			lv_categorysettings.setBackgroundColor(Color.parseColor("#dddddd"));
		}
		load_ads();

	}

	/**
	 * For any other code the ad view is set to GONE, so it takes no layout space and no ad request
	 * is made.
	 */
	public void load_ads() {
		adview = (AdView) findViewById(R.id.adView);
		if (CTRL == 0 || CTRL == 3 || CTRL == 5 || CTRL == 7 || CTRL == 9) {
			adview.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adview.loadAd(adRequest);

		} else {
			adview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy, and any exception from unbindReferences
		// is ignored so that teardown still completes.
		adview.destroy();
		super.onDestroy();
		try {
			MyFunctions.unbindReferences(this, R.id.rootView);
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the help item is handled here: it logs an event and opens help. Other items go to
		// the default handling.
		switch (item.getItemId()) {
		case R.id.m_help:
			easyTracker.send(MapBuilder
					.createEvent("hw_action", "help", "hw_press", null).build());
			MyFunctions.load_help(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {
		// Does the same as the on-screen back button but sends hardware-back event labels.
		easyTracker.send(MapBuilder
				.createEvent("hw_action", "back", "hw_back", null).build());
		Intent back = new Intent(getApplicationContext(), SmsCategory.class);
		startActivity(back);
		finish();

	}

	/**
	 * Reads SmsCategory's static lists on every call instead of keeping its own copy, so the row
	 * count is always the current size of api_cid. The click listener resolves a position through
	 * api_cid, not getItem.
	 */
	public class customListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SmsCategory.api_cid.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			View v = convertView;
			// Rows follow the view holder pattern: children are looked up once at inflation and
			// cached in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.categorysettings_customlistview, parent, false);
				vh = new ViewHolder();
				vh.lv_bg = (LinearLayout) v.findViewById(R.id.categorysettings_lv_bg);
				vh.tv = (TextView) v.findViewById(R.id.tv_settings_catname);
				vh.iv_status = (ImageView) v.findViewById(R.id.iv_status);
				if (theme == 1) {
					vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_black);
					vh.tv.setTextColor(Color.parseColor("#ffffff"));
				} else {
					vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_white);
					vh.tv.setTextColor(Color.parseColor("#000000"));
				}
				vh.tv.setClickable(false);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			// For example, a category named "Sports" is shown as "Sports Messages".
			vh.tv.setText(SmsCategory.api_cname.get(position) + " Messages");
			// The icon is set again on every bind because a recycled row may still show the state
			// of the category it showed before.
			if (SmsCategory.hidden_cid.contains(SmsCategory.api_cid.get(position))) {
				vh.iv_status.setBackgroundResource(R.drawable.btn_disabled);
			} else {
				vh.iv_status.setBackgroundResource(R.drawable.btn_enabled);
			}
			return v;
		}

		/**
		 * The constructors keep no state. The argument is ignored, and all data comes from the
		 * enclosing activity and SmsCategory.
		 */
		public customListAdapter(CategorySettings categorySettings) {
		}

		public customListAdapter(OnItemClickListener onItemClickListener) {
		}

		public customListAdapter(OnClickListener onClickListener) {
		}

	}

	/**
	 * Static so that holders keep no reference to the activity; it caches one row's background,
	 * name and status views.
	 */
	static class ViewHolder {
		LinearLayout lv_bg;
		TextView tv;
		ImageView iv_status;
	}
}
