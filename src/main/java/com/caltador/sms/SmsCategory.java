/*
 * Shows a list of SMS categories fetched from a remote API and lets the user open a category, hide
 * one with a long press, or pick a sort order that is stored in the database. onCreate reads the
 * theme, language, sort type, hidden category ids, list id and control code from DBHelper, applies
 * the theme and wires the buttons and list listeners. If the internet check passes it runs
 * sync_api_categories; otherwise a dialog's OK button finishes the screen. The sync task builds
 * private lists off the UI thread and, on success, swaps them into the static cid, cname and
 * ccount lists, which customListAdapter reads by position, so those three lists must keep the same
 * length and order. The response can also carry a promotion, shown as a notification or a dialog,
 * and each row's icon is decoded from assets on its own AsyncTask.
 */
package com.caltador.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsCategory extends Activity implements OnClickListener
{

	private DBHelper dbh;
	private API api;

	private ListView lv_category;
	private RelativeLayout header;
	
	/**
	 * Index into the eight labels of load_sort_dialog (0 to 7); loaded from the database in
	 * onCreate and updated on Save.
	 */
	private static int SORT_TYPE = 0;
	private static String KEY_SUCCESS = "success";
	private static String KEY_DATA = "data";
	
	/**
	 * Sent with NATIVE_LANG to api.get_cat; onCreate overwrites it with the stored value before
	 * any sync runs.
	 */
	private static String LID = "0-1";
	private static JSONArray cat_list;
	private JSONObject json_cat_list;
	/**
	 * notify_code "0" means no promotion to show; doInBackground sets it from the response's
	 * "code" field and resets it to "0" when the code was already seen.
	 */
	private String notify_code = "0", notify_title, notify_msg, notify_url, notify_type;
	
	/**
	 * api_cid and api_cname receive every fetched category, while cid, cname and ccount hold only
	 * the visible ones as parallel lists indexed by list position.
	 */
	public static ArrayList<String> api_cname = new ArrayList<String>();
	public static ArrayList<Integer> api_cid = new ArrayList<Integer>();
	public static ArrayList<String> cname = new ArrayList<String>();
	public static ArrayList<Integer> cid = new ArrayList<Integer>();
	public static ArrayList<Integer> ccount = new ArrayList<Integer>();
	/**
	 * Ids of categories the user hid; the sync skips them and the long-press Hide action adds to
	 * them.
	 */
	public static ArrayList<Integer> hidden_cid = new ArrayList<Integer>();
	
	private customListAdapter adapter;

	private Button btn_home;
	private Button btn_settings;
	private Button btn_extra;
	
	/**
	 * Parsed "success" value of the last response; set to 0 on any exception, and onPostExecute
	 * publishes lists only when it is non-zero.
	 */
	private int res_fc = 0;
	private ProgressDialog pd;
	private int theme = 0;
	private int NATIVE_LANG = 0;
	/**
	 * Stored control code; load_ads shows ads for values 0 to 5. Since load_ads runs only in
	 * onCreate, a code changed by the sync takes effect the next time the screen is created.
	 */
	private int CTRL = 0;
	private int ctrl_code = 0;
	private AdView adview;
	
	private EasyTracker easyTracker = null;

	Globals g;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		g = Globals.getInstance();
		dbh = new DBHelper(this);
		api = new API();
		// The theme is read early because setTheme must run before setContentView builds the
		// views.
		theme = dbh.get_theme();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		easyTracker = EasyTracker.getInstance(this);
		super.onCreate(savedInstanceState);
		// Theme 1 selects a dark theme (Theme_Black before Honeycomb, Holo after); any other value
		// selects a light one.
		if (theme == 1)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				setTheme(android.R.style.Theme_Black);
			else
				setTheme(android.R.style.Theme_Holo);
		}
		else
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				setTheme(android.R.style.Theme);
			else
				setTheme(android.R.style.Theme_Holo_Light);
		}
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smscategory);

		header = (RelativeLayout) findViewById(R.id.header);
		header.setBackgroundColor(getResources().getColor(R.color.header_blue));
		
		NATIVE_LANG = dbh.get_native_lang();
		SORT_TYPE = dbh.get_sort_type();
		hidden_cid = dbh.get_hidden_cid();
		LID = dbh.get_lid();
		CTRL = dbh.get_ctrl_code();
		
		lv_category = (ListView) findViewById(R.id.lv_smscategory);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		btn_settings = (Button) findViewById(R.id.btn_settings);
		btn_settings.setOnClickListener(this);
		btn_extra = (Button) findViewById(R.id.btn_extra);
		btn_extra.setOnClickListener(this);
		
		lv_category.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(
					@SuppressWarnings("rawtypes") AdapterView l,
					View v, int position, long id) 
			{
				// The intent carries only the "itype" extra, so the chosen category's id, name and
				// count are handed to MsgList through the Globals singleton.
				g.save_sel_cid(cid.get(position));
				g.save_sel_cname(cname.get(position));
				g.save_sel_cat_count(ccount.get(position));
				
				easyTracker.send(MapBuilder.createEvent( // Category Opened.
						"ui_action", // Event category (required)
						"category_open", // Event action (required)
						cname.get(position), // Event label
						null) // Event value
						.build());
				
				Intent msg_list = new Intent(getApplicationContext(), MsgList.class);
				msg_list.putExtra("itype", "sms");
				startActivity(msg_list);
			}
		});
		
		lv_category.setOnItemLongClickListener(new OnItemLongClickListener() 
		{
			public boolean onItemLongClick(
					@SuppressWarnings("rawtypes") AdapterView l,
					View v, final int position, long id) 
			{

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SmsCategory.this);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setMessage("Do you want to hide this category ?");
				alertDialog.setPositiveButton("Hide", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which)
					{
				        // The first visible position and its pixel offset are saved before the row
				        // is removed, so setSelectionFromTop can restore the scroll after
				        // notifyDataSetChanged.
				        int index = lv_category.getFirstVisiblePosition();
				        View v = lv_category.getChildAt(0);
				        int top = (v == null) ? 0 : v.getTop();
						
						// The id is recorded in memory and stored with status 0, so later syncs
						// and database reads leave it out.
						hidden_cid.add(cid.get(position));
						String hidden_name = cname.get(position);
						
							dbh.set_category_status(cid.get(position), 0); // Category set to be hidden.
						
						// indexOf returns an int, so remove(int) removes by index; with unique ids
						// that index equals position, and removing one entry from each of the
						// three lists keeps them aligned.
						cid.remove(cid.indexOf(cid.get(position)));
						ccount.remove(position);
						cname.remove(cname.indexOf(cname.get(position)));
						adapter.notifyDataSetChanged();
						lv_category.setSelectionFromTop(index, top);
						Toast.makeText(SmsCategory.this, "Category Hidden.", Toast.LENGTH_SHORT).show();
						easyTracker.send(MapBuilder.createEvent( // Category hidden.
								"ui_dialog_action", // Event category (required)
								"category_hide", // Event action (required)
								hidden_name, // Event label
								null) // Event value
								.build());
						dialog.cancel();
					}
				});

				alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int which) 
					{
						dialog.cancel();
					}
				});
		
				alertDialog.show();
				return true;
			}
		});
		// List background is dark grey for theme 1 and light grey otherwise.
		if (theme == 1)
			lv_category.setBackgroundColor(Color.parseColor("#444444"));
		else
			lv_category.setBackgroundColor(Color.parseColor("#dddddd"));

		adapter = new customListAdapter(this);
		lv_category.setAdapter(adapter);
		load_ads();
		// Without a connection nothing is fetched, and the adapter shows whatever the static lists
		// still hold from an earlier sync until OK finishes the screen.
		if (MyFunctions.checkInternet(getApplicationContext()) == true)
			new sync_api_categories().execute();
		else
		{
			Toast.makeText(this, "Internet Connection Unavailable.", Toast.LENGTH_LONG).show();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage("Internet connection required! Please make sure that you are " +
					"connected to the internet.");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,
						int which) 
				{
					finish();
				}
			});
			
			alertDialog.show();
		}
		
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated row; position records
	 * which list index the row currently shows.
	 */
	static class ViewHolder
	{
		ImageView iv_categoryicon;
		ImageView iv_msgcount;
		LinearLayout lv_bg;
		TextView tv_msg_catname;
		TextView tv_ncount;
		int position;
	}
	
	/**
	 * Reads the static lists directly instead of holding its own data; the constructor arguments
	 * are not stored, and the row count follows cid.
	 */
	public class customListAdapter extends BaseAdapter 
	{
		public customListAdapter(SmsCategory smsCategory)
		{
		}

		public customListAdapter(DialogInterface.OnClickListener onClickListener)
		{
		}

		public int getCount() 
		{
			return cid.size(); 
		}

		/**
		 * Returns no item; the click listeners read cid, cname and ccount by position instead.
		 */
		public Object getItem(int position) 
		{
			return null; 
		}

		public long getItemId(int position) 
		{
			return 0; 
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh;
			// A new row is inflated only when the list offers no recycled view; a recycled view
			// already has its ViewHolder in the tag.
			if (convertView == null)
			{
				LayoutInflater infl = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infl.inflate(R.layout.sms_customlist, parent, false);
				vh = new ViewHolder();
				vh.lv_bg = (LinearLayout) convertView.findViewById(R.id.category_lv_bg);
				vh.iv_categoryicon = (ImageView) convertView.findViewById(R.id.iv_msg_catimage);
				vh.iv_msgcount = (ImageView) convertView.findViewById(R.id.iv_msg_new);
				vh.tv_msg_catname = (TextView) convertView.findViewById(R.id.tv_msg_catname);
				vh.tv_ncount = (TextView) convertView.findViewById(R.id.tv_ncount);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			// Colours and backgrounds are set on every bind, so a recycled row always matches the
			// current theme.
			if (theme == 1)
			{
				vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_black);
				vh.tv_msg_catname.setTextColor(Color.parseColor("#ffffff"));
				vh.tv_ncount.setTextColor(Color.parseColor("#ffffff"));
				vh.iv_msgcount.setBackgroundResource(R.drawable.lv_white_messages);
			}
			else
			{
				vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_white);
				vh.tv_msg_catname.setTextColor(Color.parseColor("#000000"));
				vh.tv_ncount.setTextColor(Color.parseColor("#000000"));
				vh.iv_msgcount.setBackgroundResource(R.drawable.lv_black_messages);
			}
				
			// Both texts get the suffix, e.g. a count of 25 shows "25 Messages".
			vh.tv_ncount.setText(ccount.get(position) + " Messages");
			vh.tv_msg_catname.setText(cname.get(position) + " Messages");
			// Each bind overwrites the holder's position, so a task started by an earlier bind of
			// the same recycled row finds a mismatch and drops its bitmap.
			vh.position=position;
			final int icon_cid = cid.get(position);
			
			// Every bind starts a new task that decodes the icon off the UI thread.
			AsyncTask<ViewHolder, Void, Bitmap> task = new AsyncTask<ViewHolder, Void, Bitmap>()
			{
				
				private ViewHolder avh;
				@Override
				protected Bitmap doInBackground(ViewHolder... params) {
					// The holder is kept so that onPostExecute, which runs on the UI thread, can
					// reach the row's ImageView.
					avh=params[0];
					return load_category_icon(icon_cid);
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					// Skip if the row has been recycled for another position meanwhile
					if(avh.position == position){
						avh.iv_categoryicon.setImageBitmap(result);
					}
				
				}
			};
			
			task.execute(vh);
			
			return convertView;
		}

	}

	/**
	 * Ids 117 to 126 share icons/117.png, while other ids map to their own file, e.g. 42 opens
	 * icons/42.png and 120 opens icons/117.png. A missing asset falls back to icons/default.png,
	 * and the stream is closed after decoding.
	 */
	private Bitmap load_category_icon(int category_id)
	{
		
		InputStream is = null;
		try 
		{
			if (category_id >= 117 && category_id <= 126) 
				is = (getResources().getAssets().open("icons/117.png"));
			else
				is = (getResources().getAssets().open("icons/" + String.valueOf(category_id) + ".png"));
		}
		catch (IOException e) 
		{
			Log.w("EL",e);
			try {
				is = (getResources().getAssets().open("icons/default.png"));
			} catch (IOException e1) {
			}
		}
		Bitmap image = BitmapFactory.decodeStream(is);
		try { if (is != null) is.close(); } catch (IOException e) {}
		return image;
		
		
	}
	
	class sync_api_categories extends AsyncTask<String, String, String>
	{
		/**
		 * Cleared by onCancelled; doInBackground checks it once before fetching and onPostExecute
		 * checks it before touching the UI.
		 */
		private volatile boolean running = true;
		// The lists are built here off the UI thread; onPostExecute hands them to the adapter.
		private ArrayList<String> t_api_cname = new ArrayList<String>(), t_cname = new ArrayList<String>();
		private ArrayList<Integer> t_api_cid = new ArrayList<Integer>(), t_cid = new ArrayList<Integer>(), t_ccount = new ArrayList<Integer>();
		
		@Override
		protected void onPreExecute() 
		{
			// The category lists are static and shared; they are emptied first, so a sync that fails
			// or is cancelled leaves none.
			clean();
			// The progress dialog can be cancelled with Back, which cancels this task and
			// dismisses the dialog.
			pd = ProgressDialog.show(SmsCategory.this, "", "Hang on, Almost there...");
			pd.setCancelable(true);
			pd.setOnCancelListener(new OnCancelListener()
			{
		        public void onCancel(DialogInterface dialog)
            	{
					// cancel(true) makes isCancelled true, which ends the parsing loop early; for
					// a cancelled task AsyncTask calls onCancelled instead of onPostExecute.
					cancel(true);
					if (pd.isShowing())
					{
						try
						{
						   pd.dismiss();
						   pd = null;
						} 
						catch (Exception e) {}
					}
				}
			});
		}
		@Override
		protected String doInBackground(String... params) 
		{
			if (running) 
			{
				try
				{
					// "code" is read before the success check, so notify_code is set even for a
					// failed response.
					json_cat_list = api.get_cat(LID, NATIVE_LANG);
					res_fc = Integer.parseInt(json_cat_list.getString(KEY_SUCCESS));
					notify_code = json_cat_list.getString("code");
					if (res_fc == 1)
					{
						cat_list = json_cat_list.getJSONArray(KEY_DATA);
						int cat_list_count = cat_list.length();
						// The loop stops at the next item once the task is cancelled.
						for (int i = 0; i < cat_list_count && !(isCancelled()); i++) 
						{ 
							JSONObject c = cat_list.getJSONObject(i); 	
	
							// Every category goes into the t_api lists, and only those not in
							// hidden_cid go into t_cid, t_cname and t_ccount, in response order.
							// E.g. ids 5, 7 and 9 with 7 hidden give t_api_cid [5, 7, 9] and t_cid
							// [5, 9].
							t_api_cid.add(c.getInt("cid"));	
							t_api_cname.add(c.getString("cname"));
							
							
								if (!(hidden_cid.contains(c.getInt("cid"))))
								{
									t_cid.add(c.getInt("cid"));
									t_cname.add(c.getString("cname"));
									t_ccount.add(c.getInt("count"));
								}
							
						}
						// A missing ctrl_code or notification field throws, and the catch below
						// resets res_fc to 0, so the lists built so far are not published.
						ctrl_code = json_cat_list.getInt("ctrl_code");
					
						// The code is written to the database only when it differs from the stored
						// one.
						if (CTRL != ctrl_code)
						{
							dbh.set_ctrl_code(ctrl_code);
							CTRL = ctrl_code;
						}
						
						// Title, message, url and type are read only when a promotion is to be
						// shown; otherwise notify_code becomes "0" and onPostExecute shows
						// nothing.
						if (!(notify_code.equals("0")))
						{
							// Code "100" is shown every time; other codes only once
							if (!(dbh.get_notify_code().equals(notify_code)) || (notify_code.equals("100")))
							{
								dbh.set_notify_code(notify_code);
								notify_title = json_cat_list.getString("title");
								notify_msg = json_cat_list.getString("message");
								notify_url = json_cat_list.getString("url");
								notify_type = json_cat_list.getString("type");
							}
							else
								notify_code = "0";
						}
					}
				}
				catch (NullPointerException e)
				{
					// Each handler sets res_fc to 0, so any failure while fetching or parsing
					// leaves the previous static lists as emptied by onPreExecute.
					res_fc = 0;
				}
				catch (IndexOutOfBoundsException e)
				{
					res_fc = 0;
				}
				catch (RuntimeException e)
				{
					res_fc = 0;
				}
				catch (Exception e)
				{
					res_fc = 0;
				}
			}
			return null;
		}
		
		protected void onCancelled()
		{
	        // Cancelling..
			running = false;
			cancel(true);
		}
		
		protected void onPostExecute(String result) 
		{
			if (running) 
			{
				if (pd.isShowing()) 
				{
					try
					{
					   pd.dismiss();
					   pd = null;
					} 
					catch (Exception e) {}
				}
				// On success the task's lists replace the static references, discarding the lists
				// emptied in onPreExecute, and the adapter is then told to redraw.
				if (res_fc != 0)
				{
					api_cid = t_api_cid;
					api_cname = t_api_cname;
					cid = t_cid;
					cname = t_cname;
					ccount = t_ccount;
					// Code "100" gives a blocking dialog; any other code uses type "0" for a
					// notification and "1" for a dismissible dialog, and any other type shows
					// nothing.
					if (!(notify_code.equals("0")))
					{
						if (notify_code.equals("100"))
						{
							display_promotion_dialog(1);
						}
						else
						{
							if (notify_type.equals("0"))
								display_promotion_notification();
							else if (notify_type.equals("1"))
								display_promotion_dialog(0);
						}
					}
					adapter.notifyDataSetChanged();
				}
					cancel(true);
			}
		}
		
	}
	
	/**
	 * A url shorter than three characters opens SmsActivity; anything longer opens the url with
	 * ACTION_VIEW.
	 */
	private void display_promotion_notification()
	{
		Intent notificationIntent;
		if (notify_url.length() < 3)
			notificationIntent = new Intent(getApplicationContext(), SmsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notify_url));
		
			// Both intents end up with only FLAG_ACTIVITY_CLEAR_TOP, since setFlags replaces any
			// flags set earlier.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notification notification = new Notification(R.drawable.notify_ico, notify_msg, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(getApplicationContext(), notify_title, notify_msg, 
				    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
			notification.defaults=Notification.DEFAULT_SOUND;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1415 makes each new promotion notification replace the previous one,
			// and FLAG_AUTO_CANCEL removes it when tapped.
			notificationManager.notify(1415, notification);
		
	}
	private void display_promotion_dialog(final int blocking)
	{
     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(notify_msg);
    	// With blocking == 1 the dialog cannot be dismissed with Back, and Close also finishes this
    	// screen.
    	if (blocking == 1)
    		builder.setCancelable(false);
 
    	builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				if (blocking == 1)
				{
					dialog.dismiss();
					finish();
				}
				else
					dialog.dismiss();
			}
    	});
    	// The positive button is labelled with the promotion title and opens notify_url.
    	builder.setPositiveButton(notify_title, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	 Intent viewIntent = 
            		     new Intent(Intent.ACTION_VIEW,Uri.parse(notify_url));
             	startActivity(viewIntent);                                  
             	dialog.dismiss();
            }
    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_settings:
			easyTracker.send(MapBuilder.createEvent(
					"ui_action", 
					"preferences", // Action.
					"btn_press", // Label.
					null) // Value
					.build());
			// This screen is finished, so it is rebuilt and the categories are fetched again the
			// next time it is started.
			startActivity(new Intent(this, CategorySettings.class));
			finish();
			break;
		case R.id.btn_home:
			easyTracker.send(MapBuilder.createEvent(
					"ui_action", 
					"home", // Action.
					"btn_press", // Label.
					null) // Value
					.build());
			finish();
			break;
		case R.id.btn_extra:
			easyTracker.send(MapBuilder.createEvent(
					"ui_action", 
					"sort", // Action.
					"btn_press", // Label.
					null) // Value
					.build());
			load_sort_dialog();
			break;
		}
	}
	/**
	 * Holds the choice made in the sort dialog until Save; Back discards it.
	 */
	private int tmp = 0;
	
	private void load_sort_dialog()
	{
		// Reset to the current sort so that Save without a new pick keeps the same value.
		tmp = SORT_TYPE;
		final CharSequence[] sort = {"Newest", "Oldest", "Smallest", "Largest", "High Rating", "Low Rating", "Most Liked", "Most Hated"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort Messages by");
		builder.setSingleChoiceItems(sort, SORT_TYPE, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, 
						int which)
				{
					tmp = which;
				}
			});
		builder.setNegativeButton("Back", 
				new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				   dialog.dismiss();
				}
			});
		builder.setPositiveButton("Save", 
				new DialogInterface.OnClickListener() 
			{
		        public void onClick(DialogInterface dialog, int id)
		        {
					dbh.set_sort_type(tmp);
					SORT_TYPE = tmp;
					Toast.makeText(SmsCategory.this, "Sort Settings Saved.", Toast.LENGTH_SHORT).show();
					// sort[tmp] supplies the label, e.g. tmp 2 sends "Smallest".
					easyTracker.send(MapBuilder.createEvent(
							"ui_dialog_action", // Event category (required)
							"d_sort", // Event action (required)
							sort[tmp].toString(), // Event label
							null) // Event value
							.build());
		        }
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Empties the fetched and visible category lists but keeps hidden_cid.
	 */
	private void clean()
	{
		api_cid.clear();
		api_cname.clear();
		cname.clear();
		ccount.clear();
		cid.clear();
	}
	
	public void load_ads()
	{
		
			adview = (AdView) findViewById(R.id.adView);
			
			// CTRL values 0 through 5 show the banner and request an ad; any other value hides it.
			if ((CTRL == 0) || (CTRL == 1) || (CTRL == 2) || (CTRL == 3) || (CTRL == 4) || (CTRL == 5))
			{
				adview.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adview.loadAd(adRequest);
			}
			else
				adview.setVisibility(View.GONE);

	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics activity tracking is started here and stopped in onStop, so the two calls stay
		// paired.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.category, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case R.id.m_cat_pref:
			easyTracker.send(MapBuilder.createEvent(
					"hw_action", 
					"preferences", // Action.
					"hw_press", // Label.
					null) // Value
					.build());
			startActivity(new Intent(this, CategorySettings.class));
			finish();
			return true;
		case R.id.m_sort:
			easyTracker.send(MapBuilder.createEvent(
					"hw_action", 
					"sort", // Action.
					"hw_press", // Label.
					null) // Value
					.build());
			load_sort_dialog();
			return true;
		case R.id.m_help:
			easyTracker.send(MapBuilder.createEvent(
					"hw_action", 
					"help", // Action.
					"hw_press", // Label.
					null) // Value
					.build());
			MyFunctions.load_help(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	@Override
	public void onBackPressed() 
	{
		easyTracker.send(MapBuilder.createEvent(
				"hw_action", 
				"back", // Action.
				"hw_back", // Label.
				null) // Value
				.build());
		// Back logs the event and closes the screen without passing through super.onBackPressed.
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		// The ad view is destroyed before the activity, and any exception from unbindReferences is
		// ignored.
		adview.destroy();
		super.onDestroy();
		try
		{
			MyFunctions.unbindReferences(this, R.id.rootView);
		}
		catch (Exception e)
		{

		}
	}
	
}
