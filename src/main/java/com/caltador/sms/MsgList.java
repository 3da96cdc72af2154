/*
 * Shows a list of messages in pages of twenty, for one of three modes chosen by the "itype" extra:
 * a category fetched from the API, the favourites in the local database, or API search results.
 * onCreate reads the mode's selection from the Globals singleton, the DBHelper, the intent or the
 * saved bundle. sync_data then starts sync_api_msgs, which builds the page off the UI thread and
 * swaps it into msg_list for customlistAdapter. The page index set_id moves with the next and
 * previous buttons and the jump spinner, and sync_btns keeps both in step with it. Tapping a row
 * stores the list, position and set_id in Globals before SmsView opens, and onResume reads set_id
 * back from there.
 */
package com.caltador.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.caltador.library.Sms;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgList extends Activity implements OnClickListener {

	private ListView lv_cat_msglist;

	Globals g;
	private Button btn_prev;
	private Button btn_next;
	private Button btn_home;
	/**
	 * Position of the tapped row within the current page, not the message id.
	 */
	private int sel_sms_id;
	/**
	 * Created in onPreExecute and set to null once dismissed.
	 */
	private ProgressDialog pd;

	private Spinner sp_jump;

	/**
	 * Last API response and its data array, both written on the background thread.
	 */
	private JSONObject json_sms_list;
	private JSONArray json_sms_array;

	private TextView tv_categoryname;

	private String sel_cname;

	private customlistAdapter adapter;

	private String KEY_SUCCESS = "success";
	private String KEY_DATA = "data";
	
	/**
	 * Result flag, parsed from the response's success field or set to 0 when the fetch fails or
	 * favourites are empty; onPostExecute replaces the list only when it is non-zero.
	 */
	private int res_fs;

	/**
	 * Category id; in search mode it is parsed from search_params[2].
	 */
	private int sel_cid;
	/**
	 * Total number of messages across all pages, which drives the jump list and max_set; in search
	 * mode it stays 0 until the first page returns search_count.
	 */
	private int sel_cat_count;

	/**
	 * Zero-based page index: page k covers messages k*20+1 to k*20+20.
	 */
	private int set_id;

	/**
	 * Last page index, equal to sel_cat_count/20 by integer division, so Math.floor changes
	 * nothing: 45 gives 2 (pages 0, 1 and 2). For an exact multiple such as 40 it still gives 2
	 * although the last page is 1, and the next-button rule handles that case.
	 */
	double max_set;

	private String itype = "";

	/**
	 * Rows of the current page. The adapter reads this field on every call, so reassigning it and
	 * then calling notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<Sms> msg_list = new ArrayList<Sms>();

	/**
	 * Spinner labels, one per page, so a spinner position equals a page index.
	 */
	private List<String> jump_list = new ArrayList<String>();

	private ArrayAdapter<String> dataAdapter;

	/**
	 * Search extras: [0] goes to search_sms as its first argument, [1] becomes LID and [2] becomes
	 * sel_cid.
	 */
	private CharSequence[] search_params = null;

	/**
	 * Set in onPause so onResume can tell a return from another screen apart from the first start.
	 */
	private boolean is_paused = false;

	/**
	 * LID, SORT_TYPE and NATIVE_LANG are passed to the API; in favourites mode they keep these
	 * defaults.
	 */
	private String LID = "0-1";
	private int SORT_TYPE = 0;
	private int NATIVE_LANG = 0;
	private API api;

	private AdView adview;

	private EasyTracker easyTracker;

	/**
	 * Code read from DBHelper that load_ads checks before requesting an ad.
	 */
	private int CTRL = 0;
	private Button btn_back;
	private RelativeLayout footer,header;
	private DBHelper dbh;
	/**
	 * 1 selects the dark styles and colours; any other value selects the light ones.
	 */
	private int theme = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

	// Globals is a shared singleton that carries the selection and page between screens.
	g = Globals.getInstance();
	dbh = new DBHelper(this);
	api = new API();
	theme = dbh.get_theme();
	itype = this.getIntent().getExtras().getString("itype");
	CTRL =  dbh.get_ctrl_code();
	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	easyTracker = EasyTracker.getInstance(this);
	super.onCreate(savedInstanceState);
	// The theme is set before setContentView so that the inflated views pick it up.
	if (theme==1) {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        	this.setTheme(android.R.style.Theme_Black);
        else
        	this.setTheme(android.R.style.Theme_Holo);
	}
	else {
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        	this.setTheme(android.R.style.Theme);
        else
        	this.setTheme(android.R.style.Theme_Holo_Light);
	}
	// Android requires window features to be requested before setContentView.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.smsmsg);
	
	header = (RelativeLayout) this.findViewById(R.id.header);
	footer = (RelativeLayout) this.findViewById(R.id.footer);
	footer.setBackgroundColor(this.getResources().getColor(R.color.bg_header));
	if (itype.equals("sms")){
		header.setBackgroundColor(this.getResources().getColor(R.color.header_blue));
		LID = dbh.get_lid();
		SORT_TYPE = dbh.get_sort_type();
		NATIVE_LANG = dbh.get_native_lang();
		if (savedInstanceState==null)
		{
			sel_cid = g.fetch_sel_cid();
			sel_cat_count = g.fetch_sel_cat_count();
			sel_cname = g.fetch_sel_cname();
			set_id = 0;
			// Example: 45 messages gives max_set 2, so there are three pages.
			max_set  = Math.floor(sel_cat_count/20);
		}
		else
		{
			// After a restart the selection comes from the bundle and is written back to Globals,
			// so the other screens see the same category and page.
			sel_cid = (Integer) savedInstanceState.getSerializable("sel_cid");
			sel_cat_count = (Integer) savedInstanceState.getSerializable("sel_cat_count");
			sel_cname = savedInstanceState.getSerializable("sel_cname").toString();
			set_id = (Integer) savedInstanceState.getSerializable("set_id");
			max_set  = Math.floor(sel_cat_count/20);
			g.save_sel_cid(sel_cid);
			g.save_sel_cat_count(sel_cat_count);
			g.save_sel_cname(sel_cname);
			g.save_set_id(set_id);
		}
	}
	else if (itype.equals("favourites")){
		header.setBackgroundColor(this.getResources().getColor(R.color.header_orange));
		if (savedInstanceState==null)
		{
			// The favourites count comes from the local database rather than from Globals.
			sel_cat_count = dbh.get_favourites_count();
			sel_cname = "Favourites";
			set_id = 0;
			max_set  = Math.floor(sel_cat_count/20);
		}
		else
		{
			sel_cat_count = (Integer) savedInstanceState.getSerializable("sel_cat_count");
			sel_cname = savedInstanceState.getSerializable("sel_cname").toString();
			set_id = (Integer) savedInstanceState.getSerializable("set_id");
			max_set  = Math.floor(sel_cat_count/20);
			g.save_sel_cat_count(sel_cat_count);
			g.save_sel_cname(sel_cname);
			g.save_set_id(set_id);
		}
	}
	else if (itype.equals("search")){
		header.setBackgroundColor(this.getResources().getColor(R.color.header_violet));
		if (savedInstanceState==null)
		{
			// The total is unknown until the first response arrives, so max_set is 0 and no jump
			// list is built yet.
			search_params = this.getIntent().getExtras().getCharSequenceArray("params");
			sel_cat_count = 0;
			sel_cname = "Search Results";
			set_id = 0;
			max_set = 0;
		}
		else
		{
			search_params = (CharSequence[]) savedInstanceState.getSerializable("search_params");
			set_id = (Integer) savedInstanceState.getSerializable("set_id");
			sel_cat_count = (Integer) savedInstanceState.getSerializable("sel_cat_count");
			sel_cname = "Search Results";
			max_set  = Math.floor(sel_cat_count/20);
		}
		// Runs for both fresh and restored starts, so search_params must be set by this point.
		LID = search_params[1].toString();
		sel_cid = Integer.parseInt(search_params[2].toString());
		NATIVE_LANG = dbh.get_native_lang();
	}
	lv_cat_msglist = (ListView) findViewById(R.id.lv_cat_msglist);
	if (theme==1)
		lv_cat_msglist.setBackgroundColor(Color.parseColor("#444444"));
	else
		lv_cat_msglist.setBackgroundColor(Color.parseColor("#dddddd"));
	sp_jump = (Spinner) findViewById(R.id.sp_jump);
	btn_home = (Button) findViewById(R.id.btn_home);
	btn_home.setOnClickListener(this);
	btn_next = (Button) findViewById(R.id.btn_next);
	btn_next.setOnClickListener(this);
	btn_prev = (Button) findViewById(R.id.btn_prev);
	btn_prev.setOnClickListener(this);
	// A fresh start is on page 0; sync_btns shows this button again once set_id is above 0.
	btn_prev.setVisibility(View.GONE);
	btn_back = (Button) findViewById(R.id.btn_back);
	btn_back.setOnClickListener(this);
	tv_categoryname = (TextView) findViewById(R.id.tv_categoryname);
	tv_categoryname.setText(sel_cname);
	// Search mode builds its jump list in onPostExecute, after search_count is known.
	if (!itype.equals("search")){
		set_jump_list();
		sync_btns();
	}
	lv_cat_msglist.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
			sel_sms_id = position;
			g.save_sel_sms_id(sel_sms_id);
			// SmsView reads the list, the position and the page from Globals.
			g.save_sms_list(msg_list);
			g.save_set_id(set_id);
			Intent smsview = new Intent(getApplicationContext(), SmsView.class);
			if (itype.equals("sms"))
				smsview.putExtra("itype", "sms");
			else if (itype.equals("favourites"))
				smsview.putExtra("itype", "favourites");
			else if (itype.equals("search")){
				smsview.putExtra("itype", "search");
				smsview.putExtra("params", search_params);
			}
			// The event label carries the page and the id of the tapped message.
			easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"open_sms","set_" + set_id + "_id_" + msg_list.get(sel_sms_id).id,null).build());
			startActivity(smsview);
		}
	});
	adapter = new customlistAdapter(this);
	lv_cat_msglist.setAdapter(adapter);
	// The fetch starts only after the adapter is attached, because onPreExecute calls
	// adapter.notifyDataSetChanged.
	sync_data();
	load_ads();
	}
	
	private void set_jump_list(){
		// Example: 45 messages gives the labels "1 - 20", "21 - 40" and "41 - 45"; 40 messages
		// gives "1 - 20" and "21 - 40", because at i=21 the check 21>20 makes that label end at
		// the total.
		if (sel_cat_count <= 20)
		{
			btn_next.setVisibility(View.GONE);
		}
		btn_prev.setVisibility(View.GONE);
		jump_list.clear();
		if (sel_cat_count > 20)
		{
			for (int i=1;i<=sel_cat_count;i+=20)
			{
				if (i>sel_cat_count-20)
					jump_list.add(i+" - " + sel_cat_count);
				else
					jump_list.add(i+" - " + String.valueOf((i+19)));
			}
			dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, jump_list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_jump.setAdapter(dataAdapter);
			sp_jump.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// sync_btns calls setSelection, which calls back into this listener. By then
					// set_id already equals position, so this guard stops a second fetch. It also
					// skips the initial selection, which sync_btns sets to set_id after the adapter.
					if (set_id != position)
					{
						// Favourites are read from the local database, so they skip the internet
						// check.
						if (MyFunctions.checkInternet(getApplicationContext()) || itype.equals("favourites")){
							set_id = position;
							// Repeats the next and previous visibility rule from sync_btns for the
							// newly chosen page.
							if (set_id < max_set){
								if ((itype.equals("sms") || itype.equals("search") || itype.equals("favourites")) && sel_cat_count == (set_id+1)*20)
									btn_next.setVisibility(View.GONE);
								else
									btn_next.setVisibility(View.VISIBLE);
							}
							else{
								btn_next.setVisibility(View.GONE);
							}
							if (set_id == 0){
								btn_prev.setVisibility(View.GONE);
							}
							else{
								btn_prev.setVisibility(View.VISIBLE);
							}
							easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"jump_set_" + set_id + "_" + sel_cname,"spinner_press",null).build());
							sync_data();
						}
						else
							Toast.makeText(MsgList.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		else
		{
			// With at most one page there is nothing to jump to, so the spinner is hidden.
			sp_jump.setVisibility(View.GONE);
		}

		
	}
	
	private void sync_data(){
		// Without internet, and outside favourites mode, the alert's OK button closes the screen.
		// Otherwise a new task is created, since an AsyncTask instance can be executed only once.
		if (!MyFunctions.checkInternet(getApplicationContext()) && !itype.equals("favourites")){
			Toast.makeText(MsgList.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// Setting Icon to Dialog
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			// Setting Dialog Message
			alertDialog.setMessage("Internet connection required! Please make sure that you are connected to the internet.");
			// On pressing OK, close this screen
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Showing Alert Message
			alertDialog.show();
		}
		else{
			new sync_api_msgs().execute();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"back","btn_press",null).build());
			finish();
			break;
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing SmsActivity by finishing the activities
		// above it.
		case R.id.btn_home:
			Intent home = new Intent(getApplicationContext(), SmsActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"home","btn_press",null).build());
			finish();
			break;
		// set_id changes before sync_btns and sync_data, which both read it. The spinner callback
		// from setSelection then finds set_id equal to the position and does not fetch a second
		// time.
		case R.id.btn_next:
			if (MyFunctions.checkInternet(getApplicationContext()) || itype.equals("favourites")){
				set_id++;
				sync_btns();
				sync_data();
			}
			else
				Toast.makeText(MsgList.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
			// The event is sent even when offline, and then carries the unchanged page.
			easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"next",sel_cname +"_page_" + set_id,null).build());
			break;
		case R.id.btn_prev:
			if (MyFunctions.checkInternet(getApplicationContext()) || itype.equals("favourites")){
				set_id--;
				sync_btns();
				sync_data();
			}
			else
				Toast.makeText(MsgList.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
			easyTracker.send(MapBuilder.createEvent("ui_action_" + itype,"previous",sel_cname +"_page_"+set_id,null).build());
			break;
		}
	}
	
	/**
	 * Example with 40 messages: max_set is 2, and on page 1 set_id<max_set but 40==(1+1)*20, so
	 * next is hidden. With 45 messages next shows on page 1 and is hidden on page 2. The itype
	 * test covers all three modes, so only the count decides.
	 */
	private void sync_btns(){
		sp_jump.setSelection(set_id);
		if (set_id < max_set){
			if ((itype.equals("sms") || itype.equals("search") || itype.equals("favourites")) && sel_cat_count == (set_id+1)*20)
				btn_next.setVisibility(View.GONE);
			else
				btn_next.setVisibility(View.VISIBLE);
		}
		else{
			btn_next.setVisibility(View.GONE);
		}
		if (set_id == 0){
			btn_prev.setVisibility(View.GONE);
		}
		else{
			btn_prev.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Saves the keys that onCreate reads back for each mode. The sms test runs first, and search
	 * does not save sel_cname because onCreate sets a fixed title for it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (itype.contains("sms")){
			state.putSerializable("sel_cid", sel_cid);
			state.putSerializable("sel_cat_count", sel_cat_count);
			state.putSerializable("sel_cname", sel_cname);
			state.putSerializable("set_id", set_id);
		}
		else if (itype.contains("favourites")){
			state.putSerializable("sel_cat_count", sel_cat_count);
			state.putSerializable("sel_cname", sel_cname);
			state.putSerializable("set_id", set_id);
		}
		else if (itype.contains("search")){
			state.putSerializable("search_params", search_params);
			state.putSerializable("sel_cat_count", sel_cat_count);
			state.putSerializable("set_id", set_id);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		is_paused = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// When SmsView has moved to another page, recorded in Globals, that page of favourites is
		// reloaded. Otherwise favourites may have been removed, so the count, page and jump list
		// are rebuilt and the scroll offset is restored.
		if (itype.equals("favourites") && is_paused){
			if (set_id!= g.fetch_set_id()){
				set_id = g.fetch_set_id();
				msg_list = dbh.get_favourites(set_id);
				sync_btns();
				adapter.notifyDataSetChanged();
				is_paused = false;
			}
			else{
				int index = lv_cat_msglist.getFirstVisiblePosition();
	            View v = lv_cat_msglist.getChildAt(0);
	            // An empty list has no child, so the offset defaults to 0.
	            int top = (v == null) ? 0 : v.getTop();
				sel_cat_count  = dbh.get_favourites_count();
				msg_list = dbh.get_favourites(set_id);
				set_jump_list();
				sync_btns();
				adapter.notifyDataSetChanged();
				lv_cat_msglist.setSelectionFromTop(index, top);
			}
		}
		else{
			// In the other modes only the page index and buttons follow Globals; the rows are not
			// fetched again here. The redraw refreshes the favourite and read icons, which getView
			// looks up per row.
			if (is_paused){
				if (set_id!= g.fetch_set_id()){
					set_id = g.fetch_set_id();
					sync_btns();
					adapter.notifyDataSetChanged();
					is_paused = false;
				}
				else{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.m_help:
            	easyTracker.send(MapBuilder.createEvent("hw_action","help","hw_press",null).build());
            	MyFunctions.load_help(this);
            	result = true;
            break;
            default:
                result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

	@Override
	protected void onDestroy() {
		// adview is assigned in load_ads, which onCreate runs as its last step.
		adview.destroy();
		super.onDestroy();
		// Unbind the views of this activity
		try {
			MyFunctions.unbindReferences(this, R.id.rootView);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed(){
		// Closes the screen directly instead of calling the superclass method.
		easyTracker.send(MapBuilder.createEvent("hw_action_" + itype,"back","hw_back",null).build());
		finish();
	}
	
	public void load_ads() {
		adview = (AdView) findViewById(R.id.adView);
		// If CTRL 0,1,4,5,6,7 Load Ads
		if ((CTRL == 0 || CTRL == 1 || CTRL == 4 || CTRL == 5 || CTRL == 6 || CTRL == 7)	&& MyFunctions.checkInternet(MsgList.this)) {
			adview.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adview.loadAd(adRequest);
		}
		else {
			adview.setVisibility(View.GONE);
			// When the ad view is hidden, the footer is aligned to the bottom of its parent.
			LayoutParams params = (LayoutParams) footer.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			footer.setLayoutParams(params);
		}
	}
	
	/**
	 * Runs in three steps: onPreExecute empties the list and shows a cancelable dialog,
	 * doInBackground fills rows for the current mode, and onPostExecute swaps rows into msg_list.
	 * Cancelling the dialog cancels the task, and onCancelled then clears running.
	 */
	class sync_api_msgs extends AsyncTask<String, String, String> {
		
		private volatile boolean running = true;
		// The set is built here off the UI thread; onPostExecute hands it to the adapter's msg_list.
		private ArrayList<Sms> rows = new ArrayList<Sms>();
         
        @Override
        protected void onPreExecute() {
			// Clearing first leaves the list empty while loading, and it stays empty if the fetch
			// fails.
			msg_list.clear();
			adapter.notifyDataSetChanged();
        	pd = ProgressDialog.show(MsgList.this, "", "Hang on, Almost there...");
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
              public void onCancel(DialogInterface dialog) {
            	  sync_api_msgs.this.cancel(true);
            	  if(pd.isShowing()) {
            		try { 
            			pd.dismiss();
            			pd = null;
            		}
            		catch(Exception e) { }
            	  }
              }
            });
        }
 
        protected String doInBackground(String... args) {
        	if (running)
        	{
	        	if (itype.equals("sms"))
	        	{
	        		try {
						json_sms_list = api.get_sms(LID,sel_cid,set_id,NATIVE_LANG,SORT_TYPE);
						// A non-numeric success value throws, and the catches below turn that into
						// res_fs 0.
						res_fs = Integer.parseInt(json_sms_list.getString(KEY_SUCCESS));
						if (res_fs==1) {
							json_sms_array = json_sms_list.getJSONArray(KEY_DATA);
					        //LOOP THROUGH ALL THE RESULTS
							int sms_list_count = json_sms_array.length();
							for (int i = 0; i < sms_list_count; i++) {
								// On cancel the loop stops; onPostExecute does not run, so no row is shown.
								if (isCancelled())
									break;
								JSONObject c = json_sms_array.getJSONObject(i);
								Sms temp_sms = new Sms();
								temp_sms.id = c.getInt("id");
								temp_sms.cid = c.getInt("cid");
								temp_sms.cname = c.getString("cname");
								temp_sms.content = c.getString("content");
								temp_sms.lid = c.getInt("lid");
								temp_sms.language = c.getString("language");
								temp_sms.lyk = c.getInt("lyk");
								temp_sms.hate = c.getInt("hate");
								temp_sms.rate = c.getInt("rate");
								temp_sms.rcount = c.getInt("rcount");
								temp_sms.views = c.getInt("views");
								temp_sms.uid = c.getInt("uid");
								temp_sms.uname = c.getString("uname");
								rows.add(temp_sms);
							}
						}
					}
					catch (NullPointerException | IndexOutOfBoundsException e) { res_fs = 0; } 
	        		catch (RuntimeException e) { res_fs = 0; }
	        		catch (Exception e) { res_fs = 0; }
	        	}
	        	else if (itype.equals("favourites")){
	        		// An empty favourites list gives res_fs 0, so the cleared list is not
	        		// replaced.
	        		if (sel_cat_count==0) {
	        			res_fs = 0;
	        		}
	        		else {
	        			// The set replaces the rows rather than adding to them.
	        			rows = dbh.get_favourites(set_id);
	        			res_fs = 1;
	        		}
	        	}
	        	else if (itype.equals("search")){
	        		try {
						json_sms_list = api.search_sms(search_params[0].toString(),LID,sel_cid,set_id,NATIVE_LANG);
						res_fs = Integer.parseInt(json_sms_list.getString(KEY_SUCCESS));
						if (res_fs==1) {
							// The search total is read only from the first page's response.
							if (set_id==0){
								sel_cat_count = Integer.parseInt(json_sms_list.getString("search_count"));
							}
							json_sms_array = json_sms_list.getJSONArray(KEY_DATA);
					        //LOOP THROUGH ALL THE RESULTS
							int sms_list_count = json_sms_array.length();
							for (int i = 0; i < sms_list_count; i++) {
								if (isCancelled())
									break;
								JSONObject c = json_sms_array.getJSONObject(i);
								Sms temp_sms = new Sms();
								temp_sms.id = c.getInt("id");
								temp_sms.cid = c.getInt("cid");
								temp_sms.cname = c.getString("cname");
								temp_sms.content = c.getString("content");
								temp_sms.lid = c.getInt("lid");
								temp_sms.language = c.getString("language");
								temp_sms.lyk = c.getInt("lyk");
								temp_sms.hate = c.getInt("hate");
								temp_sms.rate = c.getInt("rate");
								temp_sms.rcount = c.getInt("rcount");
								temp_sms.views = c.getInt("views");
								temp_sms.uid = c.getInt("uid");
								temp_sms.uname = c.getString("uname");
								rows.add(temp_sms);
							}
						}
					}
					catch (NullPointerException | IndexOutOfBoundsException e) { res_fs = 0; }
	        		catch (RuntimeException e) { res_fs = 0; }
	        		catch (Exception e) { res_fs = 0; }
	        	}
        	}
        	// The result is unused; data reaches onPostExecute through fields.
        	return null;
        }
        
        @Override
		protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled.
            running = false;
            cancel(true);
        }
         
        @Override
        protected void onPostExecute(String result) {
        	if (running) {
	        	if(pd.isShowing()) {
	        		try { 
	        			pd.dismiss();
	        			pd = null;
	        		}
	        		catch(Exception e) { }
	        	}
	        	if (res_fs != 0) {
	        		// On the first search page the jump list is built now that the count is known,
	        		// and max_set follows: search_count 45 gives three spinner entries and max_set
	        		// 2.
	        		if (itype.equals("search") && set_id == 0){
	        			set_jump_list();
	        			max_set  = Math.floor(sel_cat_count/20);
	        			g.save_sel_cat_count(sel_cat_count);
	        		}
	        		msg_list = rows;
					adapter.notifyDataSetChanged();
	        	}
	            cancel(true);
        	}
        }
        
    }
	
	/**
	 * Draws rows straight from the activity's msg_list, set_id and theme.
	 */
	public class customlistAdapter extends BaseAdapter {

		public customlistAdapter(MsgList activity) {
		}

		@Override
		public int getCount() {
			return msg_list.size();
		}

		@Override
		public Object getItem(int position) {
			return msg_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the row position, matching how onItemClick indexes msg_list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are inflated once and reused through the ViewHolder stored in the view's tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.sms_custommsglist, parent, false);
				vh = new ViewHolder();
				vh.tv_msg_msgcontent = (TextView) convertView.findViewById(R.id.tv_msg_msgcontent);
				vh.tv_msg_msgcontent.setPadding(0, 5, 5, 5);
				vh.lv_bg = (RelativeLayout) convertView.findViewById(R.id.message_lv_bg);
				vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				vh.iv_favourites = (ImageView) convertView.findViewById(R.id.iv_msg_fav);
				vh.iv_msgstatus = (ImageView) convertView.findViewById(R.id.iv_msg_unread);
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();

			vh.tv_msg_msgcontent.setText(msg_list.get(position).content);
			// Shows the overall message number, for example set_id 2 and position 4 give 45.
			vh.tv_count.setText(""+(set_id*20+position+1));
			
			if (theme==1){
				vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_black);
				vh.tv_msg_msgcontent.setTextColor(Color.parseColor("#ffffff"));
				vh.tv_count.setTextColor(Color.parseColor("#ffffff"));
				// The database is queried for each row on each bind, so the icons show the latest
				// favourite and read state after notifyDataSetChanged.
				if (dbh.is_favourite(msg_list.get(position).id))
					vh.iv_favourites.setBackgroundResource(R.drawable.mv_white_favourite);
				else
					vh.iv_favourites.setBackgroundResource(R.drawable.mv_white_unfavourite);
				if (dbh.is_read(msg_list.get(position).id))
					vh.iv_msgstatus.setBackgroundResource(R.drawable.mv_white_unread);
				else
					vh.iv_msgstatus.setBackgroundResource(R.drawable.mv_white_read);
			}
			else{
				vh.lv_bg.setBackgroundResource(R.drawable.listview_bg_white);
				vh.tv_msg_msgcontent.setTextColor(Color.parseColor("#000000"));
				vh.tv_count.setTextColor(Color.parseColor("#000000"));
				if (dbh.is_favourite(msg_list.get(position).id))
					vh.iv_favourites.setBackgroundResource(R.drawable.mv_black_favourite);
				else
					vh.iv_favourites.setBackgroundResource(R.drawable.mv_black_unfavourite);
				if (dbh.is_read(msg_list.get(position).id))
					vh.iv_msgstatus.setBackgroundResource(R.drawable.mv_black_unread);
				else
					vh.iv_msgstatus.setBackgroundResource(R.drawable.mv_black_read);
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		int position;
		TextView tv_msg_msgcontent;
		TextView tv_count;
		RelativeLayout lv_bg;
		ImageView iv_favourites;
	    ImageView iv_msgstatus;
	}

}
