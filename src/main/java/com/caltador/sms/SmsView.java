/*
 * Shows one message at a time from a list served in sets of 20, taken from a server category, the
 * local favourites or a server search, as chosen by the itype extra. On a fresh start onCreate
 * takes the position and an already loaded set from the Globals singleton and draws at once. On a
 * restored start it reads the position from the bundle, and the sync_api_sms task fetches the set
 * and then draws it. prev and next move the position inside the set and start sync_api_sms
 * whenever they cross into a neighbouring set. Buttons, menu, swipes and dialogs act on
 * sms_list.get(sel_sms_id), keep likes, ratings, favourites and read state in DBHelper, and send
 * feedback through API on background tasks.
 */
package com.caltador.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsView extends Activity implements OnClickListener{
	/**
	 * Static, so it is shared by every instance of the class. It is true when the list came from
	 * Globals and the views can be filled in onCreate. It is false after a restore, when
	 * sync_api_sms fills the views once the set has loaded.
	 */
	private static boolean should_set_values=true;
	Globals g;
	private Button btn_home,btn_back,btn_copy,btn_fav,btn_sendmsg,btn_msgstatus,btn_next,btn_prev,btn_share,btn_settings,btn_like,btn_unlike;
	private RelativeLayout header, footer;
	private TextView tv_msgboard,tv_likecount,tv_unlikecount,tv_msgsize,tv_msgcount,tv_categoryname,tv_senderinfo;
	private LinearLayout user_rating;
	/**
	 * 1 picks the dark themes with white text on a near-black background; any other value picks
	 * the light themes with black text.
	 */
	private int theme = 0;
	private int fonttype,fontsize;
	/**
	 * Sort order and native-language setting, read from dbh and passed unchanged to the server
	 * calls in sync_api_sms.
	 */
	private int SORT_TYPE=0;
	private int NATIVE_LANG=0;
	/**
	 * report holds the index of the chosen reason in the report dialog; each dialog starts it at
	 * -1, no reason.
	 */
	private int CTRL=0, animation, res_fs, set_id, sms_length, report=0;	
	/**
	 * Direction of the last move across a set boundary, 0 for prev and 1 for next. onPostExecute
	 * uses it to pick the flip animation for the newly loaded set.
	 */
	private int last_btn_pressed=0;
	private ImageView iv_star1,iv_star2,iv_star3,iv_star4,iv_star5;
	private Animation animFlipInForeward,animFlipInBackward,animMessageAppear;
	private ProgressDialog pd;
	/**
	 * Star value chosen in the rating popup, 1 to 5, or 0 while no star has been tapped.
	 */
	private int rval=0;
	private EasyTracker easyTracker = null;
	private String KEY_SUCCESS = "success", KEY_DATA = "data", itype="";
    private CharSequence search_params[]=null;	
	/**
	 * Language id sent to the server. For sms it comes from dbh; for search it comes from the
	 * search parameters.
	 */
	private String LID="0-1";
    /**
     * Messages of the current set only, indexed by sel_sms_id. It is emptied at the start of every
     * load, so an empty list means a set is loading, failed, or was cancelled.
     */
    private ArrayList<Sms> sms_list = new ArrayList<Sms>();
    private JSONObject json_sms_list;
    private JSONArray json_sms_array;
    private DBHelper dbh;
    private AdView adview;
    private API api;
    /**
     * sel_cid is the category id, sel_cat_count the total across all sets and sel_sms_id the index
     * inside the current set. sel_sms_count is the 1-based position over all sets, set_id*20 +
     * sel_sms_id + 1, and prev and next keep it in step with the index.
     */
    private int sel_cid,sel_cat_count,sel_sms_id,sel_sms_count;
    private String sel_cname;
    
    //Gestures
    private GestureDetector gestureDetector;
    /**
     * Fling limits in pixels, and velocity in pixels per second as GestureDetector reports it: at
     * least 120 px sideways, at most 250 px of vertical drift, faster than 200 px/s.
     */
    private final int SWIPE_MIN_DISTANCE = 120;
    private final int SWIPE_MAX_OFF_PATH = 250;
    private final int SWIPE_THRESHOLD_VELOCITY = 200;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {         
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
        super.onCreate(savedInstanceState);
        easyTracker = EasyTracker.getInstance(this);
        // The starting intent must carry extras with itype set to sms, favourites or search. Only
        // the three branches below set sel_cname and the position fields.
        Bundle extras = getIntent().getExtras(); 
        itype = extras.getString("itype");        
        // Globals is a singleton. On a fresh start it supplies the chosen category, set index,
        // message index and the already loaded list.
        g = Globals.getInstance();
		dbh = new DBHelper(this);
		api = new API();
		theme = dbh.get_theme();
		CTRL = dbh.get_ctrl_code();
		// The theme is set before setContentView so the inflated views take it; Holo variants are
		// chosen from Honeycomb on.
		if(theme==1)
		{
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)	
				setTheme(android.R.style.Theme_Black);
			else
				setTheme(android.R.style.Theme_Holo);
		}
		else
		{
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)	
				setTheme(android.R.style.Theme);
			else
				setTheme(android.R.style.Theme_Holo_Light);
		}
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsview);
		header = (RelativeLayout) findViewById(R.id.header);
		footer = (RelativeLayout) findViewById(R.id.footer);
		// Every type shares the footer colour; the header colour below marks the source: blue for
		// sms, orange for favourites, violet for search.
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));
		if(itype.equals("sms"))
		{
			header.setBackgroundColor(getResources().getColor(R.color.header_blue));
			LID = dbh.get_lid();
			SORT_TYPE = dbh.get_sort_type();
			NATIVE_LANG = dbh.get_native_lang();	
			// Fresh start: the list held by Globals is shown at once. Example: set_id 2 and
			// sel_sms_id 5 give sel_sms_count 2*20+5+1 = 46.
			if(savedInstanceState==null)
			{
				sel_cid=g.fetch_sel_cid();
				sel_cat_count=g.fetch_sel_cat_count();
				sel_cname=g.fetch_sel_cname();
				sel_sms_id=g.fetch_sel_sms_id();
				set_id = g.fetch_set_id();
				max_set = Math.floor(sel_cat_count/20);
				sms_list=g.fetch_sms_list();
				sel_sms_count = set_id*20 + sel_sms_id + 1;
				should_set_values=true;
			}
			else
			{
				// Restored start: the bundle holds the position but not the messages. The values
				// are copied back into Globals, and sync_api_sms fetches the set and draws it.
				sel_cid=(Integer) savedInstanceState.getSerializable("sel_cid");
				sel_cat_count=(Integer) savedInstanceState.getSerializable("sel_cat_count");
				sel_cname=savedInstanceState.getSerializable("sel_cname").toString();
				sel_sms_id=(Integer) savedInstanceState.getSerializable("sel_sms_id");
				set_id = (Integer) savedInstanceState.getSerializable("set_id");
				max_set = Math.floor(sel_cat_count/20);
				sel_sms_count = set_id*20 + sel_sms_id + 1;
				g.save_sel_cid(sel_cid);
				g.save_sel_cat_count(sel_cat_count);
				// Globals keeps its own set index, saved under global_set_id. It can differ from
				// this screen's set_id after paging, because only onBackPressed writes set_id
				// back.
				g.save_set_id((Integer) savedInstanceState.getSerializable("global_set_id"));
				g.save_sel_cname(sel_cname);
				should_set_values=false;
				new sync_api_sms().execute();
			}
		}
		else if(itype.equals("favourites"))
		{
			header.setBackgroundColor(getResources().getColor(R.color.header_orange));
			if(savedInstanceState==null)
			{
				// For favourites the total comes from the local database, not from Globals.
				sel_cat_count=dbh.get_favourites_count();
				sel_sms_id=g.fetch_sel_sms_id();
				set_id = g.fetch_set_id();
				max_set = Math.floor(sel_cat_count/20);
				sms_list=g.fetch_sms_list();
				should_set_values=true;
			}
			else
			{
				sel_cat_count=(Integer) savedInstanceState.getSerializable("sel_cat_count");
				sel_sms_id=(Integer) savedInstanceState.getSerializable("sel_sms_id");
				set_id = (Integer) savedInstanceState.getSerializable("set_id");
				max_set = Math.floor(sel_cat_count/20);
				g.save_sel_cat_count(sel_cat_count);
				g.save_set_id((Integer) savedInstanceState.getSerializable("global_set_id"));
				should_set_values=false;
				new sync_api_sms().execute();
			}
			// Favourites have no category, so a fixed label is shown. The position is computed
			// here for both start paths.
			sel_cname="Favourites";
			sel_sms_count = set_id*20 + sel_sms_id + 1;
		}
		else if(itype.equals("search"))
		{				
			header.setBackgroundColor(getResources().getColor(R.color.header_violet));				
            if(savedInstanceState==null)
            {
            	// Search parameters come as a CharSequence array. As read here and in
            	// sync_api_sms, index 0 is the query text, 1 the language id and 2 the category
            	// id.
            	search_params = extras.getCharSequenceArray("params"); 	            			
				sel_cat_count=g.fetch_sel_cat_count();
				sel_sms_id=g.fetch_sel_sms_id();
				set_id = g.fetch_set_id();
				max_set = Math.floor(sel_cat_count/20);
				sms_list=g.fetch_sms_list();
				should_set_values=true;
            }
            else
            {						
				// The array itself is stored in the bundle by onSaveInstanceState.
				search_params = (CharSequence[]) savedInstanceState.getSerializable("search_params");
    			set_id = (Integer) savedInstanceState.getSerializable("set_id");
    			sel_sms_id = (Integer) savedInstanceState.getSerializable("sel_sms_id");
    			sel_cat_count=(Integer) savedInstanceState.getSerializable("sel_cat_count");
    			max_set = Math.floor(sel_cat_count/20);
    			g.save_sel_cat_count(sel_cat_count);
				g.save_set_id((Integer) savedInstanceState.getSerializable("global_set_id"));
    			should_set_values=false;
            }
			// Read after both paths so a restored search uses the same language and category as
			// the first run. parseInt throws if index 2 is not a number.
			LID = search_params[1].toString();
			sel_cid = Integer.parseInt(search_params[2].toString());
			NATIVE_LANG = dbh.get_native_lang();				
			sel_cname="Search Results";
			sel_sms_count = set_id*20 + sel_sms_id + 1;
			// A restored search loads its set once the language and category above are set.
			if(savedInstanceState!=null)
				new sync_api_sms().execute();
		}
		animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
		animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
		animMessageAppear = AnimationUtils.loadAnimation(this, R.anim.message_appear);
		RelativeLayout rl_bgcolor = (RelativeLayout) findViewById(R.id.rl_bgcolor);
		rl_bgcolor.setClickable(false);
		user_rating = (LinearLayout) findViewById(R.id.rate_container);
		user_rating.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				display_user_rating_dialog();
			}			
		});
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_copy = (Button) findViewById(R.id.btn_copy);		
		btn_copy.setOnClickListener(this);
		btn_fav = (Button) findViewById(R.id.btn_fav);	
		btn_fav.setOnClickListener(this);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
		btn_sendmsg.setOnClickListener(this);
		btn_msgstatus = (Button) findViewById(R.id.btn_msgstatus);
		btn_msgstatus.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(this);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		btn_settings = (Button) findViewById(R.id.btn_settings);
		btn_settings.setOnClickListener(this);
		btn_like = (Button) findViewById(R.id.btn_like);
		btn_like.setOnClickListener(this);
		btn_unlike = (Button) findViewById(R.id.btn_unlike);
		btn_unlike.setOnClickListener(this);
		iv_star1 = (ImageView) findViewById(R.id.iv_rate_1);
		iv_star2 = (ImageView) findViewById(R.id.iv_rate_2);
		iv_star3 = (ImageView) findViewById(R.id.iv_rate_3);
		iv_star4 = (ImageView) findViewById(R.id.iv_rate_4);
		iv_star5 = (ImageView) findViewById(R.id.iv_rate_5);
		tv_likecount = (TextView) findViewById(R.id.tv_likecount);
		tv_unlikecount = (TextView) findViewById(R.id.tv_unlikecount);
		tv_categoryname = (TextView) findViewById(R.id.tv_category);
		tv_msgsize = (TextView) findViewById(R.id.tv_msgsize);
		tv_msgcount = (TextView) findViewById(R.id.tv_msgcount);
		tv_senderinfo = (TextView) findViewById(R.id.tv_senderinfo);
		fontsize = dbh.get_settings_font_size();
		fonttype = dbh.get_settings_font_type();
		animation = dbh.get_settings_animation();
		tv_msgboard = (TextView) findViewById(R.id.tv_msgboard);
		// Lets text longer than the view be dragged within the TextView.
		tv_msgboard.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_msgboard.setClickable(false);
		tv_msgboard.setTextSize(fontsize);
		set_font_typeface(fonttype);
		if(theme==1){
			tv_msgboard.setTextColor(Color.parseColor("#ffffff"));
			rl_bgcolor.setBackgroundColor(Color.parseColor("#000001"));
		}
		else
		{
			tv_msgboard.setTextColor(Color.parseColor("#000000"));
			rl_bgcolor.setBackgroundColor(Color.parseColor("#f7f7f7"));
		}
		// Names longer than 15 characters are cut to 15 and followed by two dots. A 20-character
		// name shows as its first 15 characters plus the dots.
		if(sel_cname.length()>15)
			tv_categoryname.setText((sel_cname.substring(0, 15))+"..");		
		else
			tv_categoryname.setText(sel_cname);
		
		btn_msgstatus.setBackgroundResource(R.drawable.btn_read);
		// Only the fresh path has messages at this point. After a restore sms_list is still empty,
		// and sync_api_sms later draws these same fields.
		if(should_set_values)
		{
			tv_senderinfo.setText("Fwd : "+sms_list.get(sel_sms_id).uname);
			set_icon_fav(dbh.is_favourite(sms_list.get(sel_sms_id).id));			
			// Showing a message marks it read, so the icon ends in the read state on both
			// branches.
			if(dbh.is_read(sms_list.get(sel_sms_id).id)){
				set_icon_read(true);
			}
			else{
				dbh.set_status_read(sms_list.get(sel_sms_id).id);
				set_icon_read(true);
			}
			tv_likecount.setText("("+sms_list.get(sel_sms_id).lyk+")");
			tv_unlikecount.setText("("+sms_list.get(sel_sms_id).hate+")");
			tv_msgboard.setText(sms_list.get(sel_sms_id).content);
			if(animation==1){
				tv_msgboard.setAnimation(animMessageAppear);
				animMessageAppear.start();
			}
			sms_length = sms_list.get(sel_sms_id).content.length();
			display_rating(sms_list.get(sel_sms_id).rate,sms_list.get(sel_sms_id).rcount);
			tv_msgsize.setText("Size ("+sms_length+"/"+MyFunctions.calculate_sms_size(sms_length)+")");
			// Position shown as overall index over total, e.g. (46/120).
			tv_msgcount.setText("("+(set_id*20+sel_sms_id+1)+"/"+sel_cat_count+")");
		}
		// Swipes on the message text go through MyGestureDetector to next and prev.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		
		tv_msgboard.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e){				
				// the touch is never consumed so the text stays scrollable
				gestureDetector.onTouchEvent(e);
				return false;
			}			
		});
		// Whether an ad is shown depends on CTRL, read from dbh above.
		load_ads();		
    }
    
    /**
     * true, a favourite, shows btn_favourite; false shows btn_unfavourite.
     */
    public void set_icon_fav(boolean input){
		if(input)
			btn_fav.setBackgroundResource(R.drawable.btn_favourite);
		else
			btn_fav.setBackgroundResource(R.drawable.btn_unfavourite);		
	}
    
    /**
     * true, read, shows the btn_unread drawable; false shows btn_read. onCreate sets btn_read
     * first, before the current message is checked.
     */
    public void set_icon_read(boolean input){
		if(input)
			btn_msgstatus.setBackgroundResource(R.drawable.btn_unread);
		else
			btn_msgstatus.setBackgroundResource(R.drawable.btn_read);
	}
    
    /**
     * Steps back one message. sel_sms_count is changed first and picks the case. 0 means the first
     * message was already shown. A multiple of 20 means the step leaves the current set. Example:
     * set 1, index 0 is position 21; a step gives 20, so set 0 is loaded and shown at index 19.
     * Otherwise only sel_sms_id moves inside the loaded set.
     */
    public void prev(){
		try{
			if(sms_list.size()>0)
			{				
				sel_sms_count--;
				// Clamp back to the first message; nothing else changes.
				if(sel_sms_count==0)
				{
					MyFunctions.display_toast(this, "End of content.", Toast.LENGTH_SHORT);
					sel_sms_count = 1;
				}	
				else if(sel_sms_count%20==0)
				{					
					// Favourites come from the local database and need no connection. For the
					// other types the step is undone when offline, so the position still matches
					// the message on screen.
					if(!MyFunctions.checkInternet(getApplicationContext()) && !itype.equals("favourites"))
					{
						sel_sms_count++;
						MyFunctions.display_toast(this, "Internet connection unavailable!", Toast.LENGTH_SHORT);
					}
					else
					{
						// sync_api_sms fetches the new set and draws it at index 19, the last slot
						// of a full set.
						set_id--;
						sel_sms_id = 19;
						last_btn_pressed = 0;
						new sync_api_sms().execute();
					}
				}
				else 
				{					
					// Inside the set only the index moves; the views are redrawn from the new
					// entry below.
					sel_sms_id--;					
					if(animation==1){
						tv_msgboard.setAnimation(animFlipInForeward);
						animFlipInForeward.start();
					}
					tv_likecount.setText("("+sms_list.get(sel_sms_id).lyk+")");
					tv_unlikecount.setText("("+sms_list.get(sel_sms_id).hate+")");
					tv_msgboard.setText(sms_list.get(sel_sms_id).content);
					// Resets to the top, because the previous message may have been scrolled.
					tv_msgboard.scrollTo(0, 0);
					sms_length = sms_list.get(sel_sms_id).content.length();
					tv_msgsize.setText("Size ("+sms_length+"/"+MyFunctions.calculate_sms_size(sms_length)+")");
					tv_msgcount.setText("("+sel_sms_count+"/"+sel_cat_count+")");
					tv_senderinfo.setText("Fwd : "+sms_list.get(sel_sms_id).uname);
					display_rating(sms_list.get(sel_sms_id).rate,sms_list.get(sel_sms_id).rcount);
					set_icon_fav(dbh.is_favourite(sms_list.get(sel_sms_id).id));					
					if(dbh.is_read(sms_list.get(sel_sms_id).id)){
						set_icon_read(true);
					}
					else{
						dbh.set_status_read(sms_list.get(sel_sms_id).id);
						set_icon_read(true);
					}					
				}
			}
			else
				new sync_api_sms().execute();
		}
		catch(RuntimeException e){
			// An index outside sms_list, for example after a short load, reloads the current set
			// instead of crashing.
			new sync_api_sms().execute();
		}
	}
    
    /**
     * Steps forward one message, the mirror of prev. Past sel_cat_count it stops with a toast.
     * When the new position minus one is a multiple of 20, the step enters the next set. Example
     * with 45 messages: position 20, set 0 index 19, becomes 21, and (21-1)%20 == 0, so set 1 is
     * loaded at index 0. Position 45 becomes 46 and is clamped back to 45.
     */
    public void next(){
		try{
			if(sms_list.size()>0)
			{								
				sel_sms_count++;
				if(sel_sms_count>sel_cat_count)
				{
					MyFunctions.display_toast(this, "End of content.", Toast.LENGTH_SHORT);
					sel_sms_count = sel_cat_count;
				}				
				else if((sel_sms_count-1)%20==0)
				{					
					// Same offline rule as prev: favourites still page, the other types undo the
					// step.
					if(!MyFunctions.checkInternet(getApplicationContext()) && !itype.equals("favourites"))
					{
						sel_sms_count--;
						MyFunctions.display_toast(this, "Internet connection unavailable!", Toast.LENGTH_SHORT);
					}
					else
					{
						set_id++;
						sel_sms_id = 0;
						// 1 makes onPostExecute use the backward flip, the same animation as a
						// step inside the set.
						last_btn_pressed = 1;
						new sync_api_sms().execute();
					}										
				}				
				else 
				{					
					sel_sms_id++;
					if(animation==1){
						tv_msgboard.setAnimation(animFlipInBackward);
						animFlipInBackward.start();
					}
					tv_likecount.setText("("+sms_list.get(sel_sms_id).lyk+")");
					tv_unlikecount.setText("("+sms_list.get(sel_sms_id).hate+")");
					tv_msgboard.setText(sms_list.get(sel_sms_id).content);
					tv_msgboard.scrollTo(0, 0);
					sms_length = sms_list.get(sel_sms_id).content.length();
					tv_msgsize.setText("Size ("+sms_length+"/"+MyFunctions.calculate_sms_size(sms_length)+")");
					tv_msgcount.setText("("+sel_sms_count+"/"+sel_cat_count+")");
					tv_senderinfo.setText("Fwd : "+sms_list.get(sel_sms_id).uname);
					display_rating(sms_list.get(sel_sms_id).rate,sms_list.get(sel_sms_id).rcount);
					set_icon_fav(dbh.is_favourite(sms_list.get(sel_sms_id).id));					
					if(dbh.is_read(sms_list.get(sel_sms_id).id)){
						set_icon_read(true);
					}
					else{
						dbh.set_status_read(sms_list.get(sel_sms_id).id);
						set_icon_read(true);
					}					
				}			
			}
			else
				new sync_api_sms().execute();
		}
		catch(RuntimeException e){
			// Same recovery as in prev: a bad index reloads the current set.
			new sync_api_sms().execute();
		}
	}
    
    /**
     * Sends the current message text to a share chooser. Any runtime failure, such as no entry at
     * sel_sms_id, is ignored.
     */
    public void share(){
		try{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, sms_list.get(sel_sms_id).content);
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
		catch(RuntimeException e){
			//do nothing..
		}
	}
    
    /**
     * Opens a messaging app with the text prefilled in the sms_body extra. Any failure, such as no
     * app for the mms-sms type, shows a toast instead.
     */
    public void sendmessage(){
		try{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);			
			sendIntent.putExtra("sms_body", sms_list.get(sel_sms_id).content); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
		catch(Exception e){
			MyFunctions.display_toast(this, "Oops!, unable to perform this action.", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
    
    /**
     * Before Honeycomb only the android.text clipboard exists. Later versions use
     * android.content.ClipboardManager with a plain-text ClipData. The lint suppression covers
     * that second branch, which the SDK check guards. It throws if sel_sms_id is outside sms_list.
     */
    @SuppressLint("NewApi") 
	public void copy(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);			
			clipboard.setText(sms_list.get(sel_sms_id).content);			
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);			
			ClipData clip = ClipData.newPlainText("cpydata", sms_list.get(sel_sms_id).content);			
			clipboard.setPrimaryClip(clip);
		}
		MyFunctions.display_toast(this, "Message Copied.", Toast.LENGTH_SHORT);
	}        

	/**
	 * Handles the screen buttons. Each case except back, home and settings reads
	 * sms_list.get(sel_sms_id), which is why the guard below reloads when the list is empty.
	 */
	@Override
	public void onClick(View view) {
		// A set that failed to load, or whose load was cancelled, leaves sms_list empty; an action on
		// its message then loads the set again, as prev and next do.
		if(sms_list.size()==0 && view.getId()!=R.id.btn_back && view.getId()!=R.id.btn_home && view.getId()!=R.id.btn_settings){
			new sync_api_sms().execute();
			return;
		}
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"back","btn_press",null).build());			
			break;
		case R.id.btn_settings:
			display_settings_dialog();
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"settings","btn_press",null).build());
			break;
		case R.id.btn_home:
			// CLEAR_TOP brings back an existing SmsActivity and removes the screens above it; this
			// one then finishes.
			Intent home = new Intent(getApplicationContext(),SmsActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"home","btn_press",null).build());
			finish();
			break;
		case R.id.btn_next:
			next();				
			break;
		case R.id.btn_prev:
			prev();			
			break;
		case R.id.btn_fav:
		    // Toggle: the icon and database change first, then a toast and an analytics event
		    // tagged with the category name and message id.
		    if(dbh.is_favourite(sms_list.get(sel_sms_id).id)){ 
		    	set_icon_fav(false); //if already favourite display btn_unfavourite
		    	dbh.set_unfavourite(sms_list.get(sel_sms_id).id);
		    	MyFunctions.display_toast(this, "Removed from favorites.", Toast.LENGTH_SHORT);
		    	easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"unfavourite",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
		    }
			else {
				set_icon_fav(true); //if not already favourite display btn_favourite
				// The whole message is stored so that the favourites type can later load its sets
				// from dbh alone, with no server call.
				dbh.set_favourite(sms_list.get(sel_sms_id).id,sms_list.get(sel_sms_id).cid,sms_list.get(sel_sms_id).cname,sms_list.get(sel_sms_id).lid,sms_list.get(sel_sms_id).content,
						sms_list.get(sel_sms_id).lyk,sms_list.get(sel_sms_id).hate,sms_list.get(sel_sms_id).rate,sms_list.get(sel_sms_id).rcount,sms_list.get(sel_sms_id).uid,sms_list.get(sel_sms_id).uname);
				MyFunctions.display_toast(this, "Added to favorites.", Toast.LENGTH_SHORT);
				easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"favourite",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
			}
			break;
		case R.id.btn_msgstatus:
			// Read-state toggle. Opening a message already marks it read, so pressing here usually
			// marks it unread again.
			if(dbh.is_read(sms_list.get(sel_sms_id).id)){
				set_icon_read(false);
				dbh.set_status_unread(sms_list.get(sel_sms_id).id);
				MyFunctions.display_toast(this, "Marked as unread.", Toast.LENGTH_SHORT);
				easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"unread",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
			}
			else{
				set_icon_read(true);
				dbh.set_status_read(sms_list.get(sel_sms_id).id);
				MyFunctions.display_toast(this, "Marked as read.", Toast.LENGTH_SHORT);
				easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"read",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
			}
			break;
		case R.id.btn_like:
			// Type 2 is a like and type 1 an unlike, the same numbers sent to api.set_feedback. A
			// stored rating of the type blocks a second one, and a connection is needed before the
			// confirm popup opens.
			if(!dbh.is_rated(sms_list.get(sel_sms_id).id,2))
			{
				if(MyFunctions.checkInternet(this))
				{
					// Popup with a transparent background and no title; the feature request has to
					// come before setContentView.
					final Dialog d = new Dialog(this);					
		            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                    
                    d.setContentView(getLayoutInflater().inflate(R.layout.popup_like, null));                    
                    Button btn_positive = (Button) d.findViewById(R.id.btn_positive);
                    Button btn_negative = (Button) d.findViewById(R.id.btn_negative);
					btn_positive.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"like",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
							// Recorded locally first so the button is blocked at once. The shown
							// count rises locally without waiting for the server.
							dbh.set_rating(sms_list.get(sel_sms_id).id,2,0);
							Sms upd_sms = sms_list.get(sel_sms_id);
							upd_sms.lyk++;
							sms_list.set(sel_sms_id, upd_sms);
							tv_likecount.setText("("+sms_list.get(sel_sms_id).lyk+")");
							MyFunctions.display_toast(SmsView.this, "Thank you for your feedback.", Toast.LENGTH_SHORT);
							// The server call runs off the UI thread and its errors are swallowed,
							// so a failed send leaves the local rating and count as they are.
							AsyncTask<Integer,Void,String> set_rating= new AsyncTask<Integer,Void,String>() {
								@Override
								protected String doInBackground(Integer... params) {
									try{
										api.set_feedback(params[0], 2, 0);
									}
									catch(NullPointerException e){					
									}
									catch(IndexOutOfBoundsException e){					
									}
									catch(RuntimeException e){					
									}
									catch(Exception e){					
									}
									return "";
								}
							};
							// The message id is read at confirm time and reaches doInBackground as
							// params[0].
							set_rating.execute(sms_list.get(sel_sms_id).id);
							d.dismiss();
						}
					});
					btn_negative.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							d.dismiss();	
						}
					});
					d.show();
				}
				else
				{
					MyFunctions.display_toast(this, "Internet connection unavailable!", Toast.LENGTH_SHORT);
				}				
			}
			else
			{
				MyFunctions.display_toast(this, "You have already rated this sms.", Toast.LENGTH_SHORT);
			}			
			break;
		case R.id.btn_unlike:
			// Same flow as the like case, with type 1 and the hate counter.
			if(!dbh.is_rated(sms_list.get(sel_sms_id).id,1))
			{
				if(MyFunctions.checkInternet(this))
				{
					final Dialog d = new Dialog(this);					
		            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                    
                    d.setContentView(getLayoutInflater().inflate(R.layout.popup_like, null));                    
                    Button btn_positive = (Button) d.findViewById(R.id.btn_positive);
                    Button btn_negative = (Button) d.findViewById(R.id.btn_negative);
					btn_positive.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"hate",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
							dbh.set_rating(sms_list.get(sel_sms_id).id,1,0);
							Sms upd_sms = sms_list.get(sel_sms_id);
							upd_sms.hate++;
							sms_list.set(sel_sms_id, upd_sms);
							tv_unlikecount.setText("("+sms_list.get(sel_sms_id).hate+")");
							MyFunctions.display_toast(SmsView.this, "Thank you for your feedback.", Toast.LENGTH_SHORT);
							AsyncTask<Integer,Void,String> set_rating= new AsyncTask<Integer,Void,String>() {
								@Override
								protected String doInBackground(Integer... params) {
									try{
										api.set_feedback(params[0], 1, 0);
									}
									catch(NullPointerException e){					
									}
									catch(IndexOutOfBoundsException e){					
									}
									catch(RuntimeException e){					
									}
									catch(Exception e){					
									}
									return "";
								}
							};
							set_rating.execute(sms_list.get(sel_sms_id).id);
							d.dismiss();
						}
					});
					btn_negative.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							d.dismiss();	
						}
					});
					d.show();
				}
				else
				{
					MyFunctions.display_toast(this, "Internet connection unavailable!", Toast.LENGTH_SHORT);
				}				
			}
			else
			{
				MyFunctions.display_toast(this, "You have already rated this sms.", Toast.LENGTH_SHORT);
			}			
			break;
		case R.id.btn_sendmsg:
			sendmessage();
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"forward",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
			break;
		case R.id.btn_share:
			// The share button also copies the text to the clipboard; the menu share item does
			// not.
			share();
			copy();
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"share",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
			break;
		case R.id.btn_copy:
			copy();		
			easyTracker.send(MapBuilder.createEvent("ui_action_"+itype,"copy",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());			
			break;		
		default:
			break;
		}
	}
	
	/**
	 * Top settings list. Each choice dismisses this dialog and opens its own single-choice dialog.
	 * That dialog saves the selection to dbh, applies it to the live views and closes itself.
	 */
	private void display_settings_dialog(){
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
		settings.setPositiveButton("Back", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		final CharSequence[] ds_options={"Font Size","Font Type","Animation","Report"};
		settings.setItems(ds_options,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					final CharSequence[] ds_fontsize={"8px","10px","12px","14px","16px","18px","20px","22px","24px","26px","28px","30px"};
				    // Options run 8 to 30 in steps of 2, so the checked index is (fontsize-8)/2;
				    // 16 gives index 4.
				    int selected = (fontsize-8)/2;
					AlertDialog.Builder settings = new AlertDialog.Builder(SmsView.this);
					settings.setPositiveButton("Back", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					settings.setSingleChoiceItems(ds_fontsize, selected, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int selectedoption) {
							// Strips the px suffix to get the number, so 18px becomes 18.
							fontsize = Integer.parseInt(((ds_fontsize[selectedoption].toString()).replace("px", "")));
							easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"settings_fontsize","fs_"+fontsize,null).build());
							dbh.set_settings_font_size(fontsize);
							tv_msgboard.setTextSize(fontsize);
							dialog.cancel();
						}							
					});
					// The parent list closes before the child dialog is shown, so only one is on
					// screen.
					dialog.dismiss();
					AlertDialog alert = settings.create();
					alert.show();
				}
				else if(which == 1){
					final CharSequence[] ds_fonttype={"Default","Century Gothic","Trebuchet MS","Tw Cen MT"};
					AlertDialog.Builder settings = new AlertDialog.Builder(SmsView.this);
					settings.setPositiveButton("Back", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}						
						});
					// The list index is itself the fonttype value 0 to 3, which set_font_typeface
					// reads.
					settings.setSingleChoiceItems(ds_fonttype,fonttype,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int selectedoption) {
							fonttype = selectedoption;
							easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"settings_fonttype","ft_"+fonttype,null).build());
							dbh.set_settings_font_type(selectedoption);
							set_font_typeface(fonttype);
							dialog.cancel();
						}						
						});
					dialog.dismiss();
					AlertDialog alert = settings.create();
					alert.show();
				}
				else if(which == 2){
					final CharSequence[] ds_animation={"Enable","Disable"};
					AlertDialog.Builder settings = new AlertDialog.Builder(SmsView.this);
					settings.setPositiveButton("Back", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					// The list is Enable then Disable, so animation 1 checks index 0 and animation
					// 0 checks index 1.
					int sel_anim = (animation==0)?1:0;
					settings.setSingleChoiceItems(ds_animation,sel_anim,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int selectedoption) {
							if(selectedoption == 0){
								animation = 1;
								dbh.set_settings_animation(1);
							}
							else if(selectedoption == 1){
								animation = 0;
								dbh.set_settings_animation(0);
							}
							easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"settings_animation","anim_"+animation,null).build());
							dialog.cancel();
						}						
					});
					dialog.dismiss();
					AlertDialog alert = settings.create();
					alert.show();
				}
				else if(which == 3){
					// Report opens the separate report dialog, which the options menu also opens.
					dialog.dismiss();
					display_report_dialog();
				}				
				}							
		});
		AlertDialog alert = settings.create();
		alert.show();
	}
	
	/**
	 * Lets the user report the current message for one of five reasons. The chosen index goes to
	 * the server as the value of feedback type 3.
	 */
	private void display_report_dialog()
	{
		// Without a loaded set there is nothing to report, so the set is loaded instead.
		if(sms_list.size()==0){
			new sync_api_sms().execute();
			return;
		}
		final CharSequence[] ds_report={"Repeated Message","Abusive Message","Invalid Category","Invalid Language","Spammy Content"};
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
		// The title carries the message id so the user sees which message is reported.
		settings.setTitle("Report Message "+sms_list.get(sel_sms_id).id);
		settings.setNegativeButton("Back", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		settings.setPositiveButton("Report", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(report<0)
					return;
				MyFunctions.display_toast(SmsView.this, "Thank you for your feedback.", Toast.LENGTH_SHORT);
				AsyncTask<Integer,Void,String> report_message = new AsyncTask<Integer,Void,String>() {
					@Override
					protected String doInBackground(Integer... params) {
						try{
							// Sends type 3 with the reason chosen when Report was pressed.
							api.set_feedback(params[0], 3, params[1]);
						}
						catch(NullPointerException e){						
						}
						catch(IndexOutOfBoundsException e){						
						}
						catch(RuntimeException e){						
						}
						catch(Exception e){

						}
						return "";
					}					
				};
				// The params are the message id and then the reason index, read in doInBackground
				// as params[0] and params[1].
				report_message.execute(sms_list.get(sel_sms_id).id, report);
			}			
		});
		// -1 starts with nothing checked; Report sends nothing until a reason is chosen.
		report = -1;
		settings.setSingleChoiceItems(ds_report, -1, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int selectedoption) {
				report = selectedoption;
			}						
		});
		AlertDialog alert = settings.create();
		alert.show();
	}
	
	/**
	 * 0 borrows the sender line's typeface, which the layout gives it. 1 to 3 load a font file
	 * from assets on each call. Any other value leaves the typeface as it is.
	 */
	private void set_font_typeface(int ft)
	{
		if(ft==0)
		{
			tv_msgboard.setTypeface(tv_senderinfo.getTypeface());
		}
		else if(ft==1)
		{
			Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/century_gothic.TTF");
			tv_msgboard.setTypeface(tf);
		}
		else if(ft==2)
		{
			Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/trebuchet_ms.TTF");
			tv_msgboard.setTypeface(tf);
		}
		else if(ft==3)
		{
			Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),"fonts/twcent.TTF");
			tv_msgboard.setTypeface(tf);
		}
	}
	
	/**
	 * Star-rating popup for the current message, feedback type 0. It needs a loaded set, no
	 * earlier type-0 rating and a connection; otherwise it reloads the set or shows a toast.
	 */
	private void display_user_rating_dialog(){
		if(sms_list.size()==0){
			new sync_api_sms().execute();
			return;
		}
		if(!dbh.is_rated(sms_list.get(sel_sms_id).id,0))
		{
			if(MyFunctions.checkInternet(getApplicationContext()))
			{
				// Cleared on each open. Confirming does nothing until a star is tapped.
				rval=0;
				final Dialog d = new Dialog(this);					
	            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                    
                d.setContentView(getLayoutInflater().inflate(R.layout.popup_rate, null));
                TextView tv_ratingcount = (TextView) d.findViewById(R.id.tv_ratingcount);
				// rcount is the number of votes and rate is the sum of their stars, as the update
				// below and display_rating treat them.
				tv_ratingcount.setText("Total Votes : "+sms_list.get(sel_sms_id).rcount);
                final ImageView iv_popup_star1 = (ImageView) d.findViewById(R.id.iv_popup_rate_1);
                // All five popup stars start empty, whatever the current average is.
                iv_popup_star1.setBackgroundResource(R.drawable.rate_hover);
                final ImageView iv_popup_star2 = (ImageView) d.findViewById(R.id.iv_popup_rate_2);
                iv_popup_star2.setBackgroundResource(R.drawable.rate_hover);
                final ImageView iv_popup_star3 = (ImageView) d.findViewById(R.id.iv_popup_rate_3);
                iv_popup_star3.setBackgroundResource(R.drawable.rate_hover);
                final ImageView iv_popup_star4 = (ImageView) d.findViewById(R.id.iv_popup_rate_4);
                iv_popup_star4.setBackgroundResource(R.drawable.rate_hover);
                final ImageView iv_popup_star5 = (ImageView) d.findViewById(R.id.iv_popup_rate_5);
                iv_popup_star5.setBackgroundResource(R.drawable.rate_hover);
                Button btn_positive = (Button) d.findViewById(R.id.btn_positive);
                Button btn_negative = (Button) d.findViewById(R.id.btn_negative);
				btn_positive.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						if(rval==0)
							return;
						easyTracker.send(MapBuilder.createEvent("ui_dialog_action_"+itype,"rate",sel_cname+"_id_"+sms_list.get(sel_sms_id).id+"_"+rval,null).build());
						// Stored locally before the send, so a second rating is refused even if
						// the send fails.
						dbh.set_rating(sms_list.get(sel_sms_id).id,0,rval);
						Sms upd_sms = sms_list.get(sel_sms_id);
						// Adds one vote and its stars to the sum. Example: rate 12 over rcount 3
						// shows 4 stars; a new 5 makes 17 over 4, which is still 4 stars by
						// integer division.
						upd_sms.rcount++;
						upd_sms.rate += rval;						
						sms_list.set(sel_sms_id, upd_sms);
						display_rating(sms_list.get(sel_sms_id).rate, sms_list.get(sel_sms_id).rcount);
						MyFunctions.display_toast(SmsView.this, "Thank you for your feedback.", Toast.LENGTH_SHORT);
						AsyncTask<Integer,Void,String> set_rating= new AsyncTask<Integer,Void,String>() {
							@Override
							protected String doInBackground(Integer... params) {
								try{
									api.set_feedback(params[0], 0, params[1]);
								}
								catch(NullPointerException e){					
								}
								catch(IndexOutOfBoundsException e){					
								}
								catch(RuntimeException e){					
								}
								catch(Exception e){					
								}
								return "";
							}
						};
						// Sends the message id and the star value as params[0] and params[1].
						set_rating.execute(sms_list.get(sel_sms_id).id, rval);
						d.dismiss();						
					}					
				});
				btn_negative.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						d.dismiss();
					}					
				});
				// Tapping star k fills stars 1 to k, empties the rest and sets rval to k. A later
				// tap replaces the earlier choice.
				iv_popup_star1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						iv_popup_star1.setBackgroundResource(R.drawable.rate);
						iv_popup_star2.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star3.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star4.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star5.setBackgroundResource(R.drawable.rate_hover);
						rval = 1;
					}					
				});
				iv_popup_star2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						iv_popup_star1.setBackgroundResource(R.drawable.rate);
						iv_popup_star2.setBackgroundResource(R.drawable.rate);
						iv_popup_star3.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star4.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star5.setBackgroundResource(R.drawable.rate_hover);
						rval = 2;
					}					
				});
				iv_popup_star3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						iv_popup_star1.setBackgroundResource(R.drawable.rate);
						iv_popup_star2.setBackgroundResource(R.drawable.rate);
						iv_popup_star3.setBackgroundResource(R.drawable.rate);
						iv_popup_star4.setBackgroundResource(R.drawable.rate_hover);
						iv_popup_star5.setBackgroundResource(R.drawable.rate_hover);
						rval = 3;
					}					
				});
				iv_popup_star4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						iv_popup_star1.setBackgroundResource(R.drawable.rate);
						iv_popup_star2.setBackgroundResource(R.drawable.rate);
						iv_popup_star3.setBackgroundResource(R.drawable.rate);
						iv_popup_star4.setBackgroundResource(R.drawable.rate);
						iv_popup_star5.setBackgroundResource(R.drawable.rate_hover);
						rval = 4;
					}					
				});
				iv_popup_star5.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						iv_popup_star1.setBackgroundResource(R.drawable.rate);
						iv_popup_star2.setBackgroundResource(R.drawable.rate);
						iv_popup_star3.setBackgroundResource(R.drawable.rate);
						iv_popup_star4.setBackgroundResource(R.drawable.rate);
						iv_popup_star5.setBackgroundResource(R.drawable.rate);
						rval = 5;
					}					
				});
				d.show();
			}
			else
			{
				MyFunctions.display_toast(this, "Internet connection unavailable!", Toast.LENGTH_SHORT);
			}			
		}
		else
		{
			MyFunctions.display_toast(this, "You have already rated this sms.", Toast.LENGTH_SHORT);
		}		
	}
	
	/**
	 * Fills the five header stars from rating over ratingcount, rounded down by integer division.
	 * Example: 14 over 4 votes gives 3 filled stars. Zero votes gives zero stars rather than a
	 * division by zero. A quotient above 5 or below 0 matches no branch and leaves the stars as
	 * they were.
	 */
	public void display_rating(int rating, int ratingcount){
		int r;
		if(ratingcount==0)
			r = 0;
		else
			r = rating/ratingcount;
		if(r==0)
		{
			iv_star1.setBackgroundResource(R.drawable.rate_hover);
			iv_star2.setBackgroundResource(R.drawable.rate_hover);
			iv_star3.setBackgroundResource(R.drawable.rate_hover);
			iv_star4.setBackgroundResource(R.drawable.rate_hover);
			iv_star5.setBackgroundResource(R.drawable.rate_hover);
		}
		else if(r==1)
		{
			iv_star1.setBackgroundResource(R.drawable.rate);
			iv_star2.setBackgroundResource(R.drawable.rate_hover);
			iv_star3.setBackgroundResource(R.drawable.rate_hover);
			iv_star4.setBackgroundResource(R.drawable.rate_hover);
			iv_star5.setBackgroundResource(R.drawable.rate_hover);
		}
		else if(r==2)
		{
			iv_star1.setBackgroundResource(R.drawable.rate);
			iv_star2.setBackgroundResource(R.drawable.rate);
			iv_star3.setBackgroundResource(R.drawable.rate_hover);
			iv_star4.setBackgroundResource(R.drawable.rate_hover);
			iv_star5.setBackgroundResource(R.drawable.rate_hover);
		}
		else if(r==3)
		{
			iv_star1.setBackgroundResource(R.drawable.rate);
			iv_star2.setBackgroundResource(R.drawable.rate);
			iv_star3.setBackgroundResource(R.drawable.rate);
			iv_star4.setBackgroundResource(R.drawable.rate_hover);
			iv_star5.setBackgroundResource(R.drawable.rate_hover);
		}
		else if(r==4)
		{
			iv_star1.setBackgroundResource(R.drawable.rate);
			iv_star2.setBackgroundResource(R.drawable.rate);
			iv_star3.setBackgroundResource(R.drawable.rate);
			iv_star4.setBackgroundResource(R.drawable.rate);
			iv_star5.setBackgroundResource(R.drawable.rate_hover);
		}
		else if(r==5)
		{
			iv_star1.setBackgroundResource(R.drawable.rate);
			iv_star2.setBackgroundResource(R.drawable.rate);
			iv_star3.setBackgroundResource(R.drawable.rate);
			iv_star4.setBackgroundResource(R.drawable.rate);
			iv_star5.setBackgroundResource(R.drawable.rate);
		}
	}
	
	/**
	 * Saves the position but not the messages; onCreate reads these keys back for the matching
	 * itype and reloads the set. global_set_id holds Globals' own set index, which onCreate writes
	 * back into Globals.
	 */
	@Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The keys for each type match what the same branch in onCreate reads; search also keeps
        // its parameter array.
        if(getIntent().getExtras().getString("itype").contains("sms"))
        {
        	state.putSerializable("sel_cid",sel_cid);
        	state.putSerializable("sel_cat_count",sel_cat_count);
        	state.putSerializable("set_id", set_id);
        	state.putSerializable("sel_sms_id",sel_sms_id);
        	state.putSerializable("sel_cname",sel_cname);
        	state.putSerializable("global_set_id",g.fetch_set_id());        	
        }
        else if(getIntent().getExtras().getString("itype").contains("favourites"))
        {
        	state.putSerializable("sel_cat_count",sel_cat_count);
        	state.putSerializable("sel_cname",sel_cname);
        	state.putSerializable("set_id", set_id);
        	state.putSerializable("sel_sms_id",sel_sms_id);
        	state.putSerializable("global_set_id",g.fetch_set_id());
        }
        else if(getIntent().getExtras().getString("itype").contains("search"))
        {
        	state.putSerializable("search_params", search_params);
        	state.putSerializable("sel_cat_count",sel_cat_count);
        	state.putSerializable("set_id", set_id);
        	state.putSerializable("sel_sms_id",sel_sms_id);
        	state.putSerializable("global_set_id",g.fetch_set_id());
        }        
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	/**
	 * Shows and loads a banner only when CTRL is one of the listed codes and a connection is
	 * present at this moment. In every other case the ad view is hidden.
	 */
	public void load_ads(){
		adview = (AdView)findViewById(R.id.adView);
		if(CTRL==0 || CTRL==1 || CTRL==2 || CTRL==3 || CTRL==6 || CTRL==7 || CTRL==8 || CTRL==9){
			if(MyFunctions.checkInternet(this)){
				adview.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adview.loadAd(adRequest);
			}
			else{
				adview.setVisibility(View.GONE);
			}			
		}
		else{
			adview.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Paired with activityStop in onStop so that analytics sees when this screen is visible.
	 */
	@Override
	public void onStart(){
		super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);	
	}
	
	/**
	 * Items handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smsview, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share, forward and copy need a loaded message, so with an empty list they reload
		// instead. Help and settings need no message, and report checks on its own.
		if(sms_list.size()==0 && (item.getItemId()==R.id.m_share || item.getItemId()==R.id.m_forward || item.getItemId()==R.id.m_copy)){
			new sync_api_sms().execute();
			return true;
		}
	    // Handle item selection
		switch (item.getItemId()) {
		case R.id.m_help:	                
				easyTracker.send(MapBuilder.createEvent("hw_action_"+itype,"help","hw_press",null).build());
				MyFunctions.load_help(this);
				return true;
		case R.id.m_settings:
				display_settings_dialog();
				easyTracker.send(MapBuilder.createEvent("hw_action_"+itype,"settings","hw_press",null).build());
				return true;
		case R.id.m_share:
				share();
				easyTracker.send(MapBuilder.createEvent("hw_action_"+itype,"share",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
				return true;
		case R.id.m_forward:
				sendmessage();
				easyTracker.send(MapBuilder.createEvent("hw_action_"+itype,"forward",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
				return true;
		case R.id.m_copy:
				copy();
				easyTracker.send(MapBuilder.createEvent("hw_action_"+itype,"copy",sel_cname+"_id_"+sms_list.get(sel_sms_id).id,null).build());
				return true;
		case R.id.m_report:
				display_report_dialog();
				return true;
		default:
				return super.onOptionsItemSelected(item);
		}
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
	
	/**
	 * Writes the current set back to Globals before closing, so Globals holds the set shown last
	 * rather than the one this screen started with.
	 */
	@Override
	public void onBackPressed(){		
		g.save_set_id(set_id); //save current global set index
		finish();
	}
	
	@Override
    protected void onDestroy() {
		// The ad view is destroyed before the activity. unbindReferences then works from the
		// rl_bgcolor root, and any failure there is ignored.
		adview.destroy();		
        super.onDestroy();
        try{
            MyFunctions.unbindReferences(this, R.id.rl_bgcolor);
        } 
        catch(RuntimeException e){
            // no need to handle
        }
        catch(Exception e){
        	//do nothing..
        }
    }
    
    /**
     * Turns horizontal flings on the message into paging: right to left calls next, left to right
     * calls prev.
     */
    class MyGestureDetector extends SimpleOnGestureListener {
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
            // A fling that drifts more than 250 px vertically is treated as a scroll and left
            // unhandled.
            if(Math.abs(e1.getY()-e2.getY())> SWIPE_MAX_OFF_PATH)
                return false;            
            // right to left swipe
            try {
                // e1 is the down event and e2 the up event, so a positive e1-e2 means the finger
                // moved left. Example: from x 400 to 250 at -900 px/s is 150 px and 900 px/s, both
                // over the limits, so next runs.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    next();                    
                }  
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    prev();
                }
            } 
            catch (Exception e) {
                // nothing
            }
            // Any fling within the vertical limit is reported as handled, even one too short or
            // too slow to page.
            return true;
        }
    }
    
    /**
     * Whole sets in the total, from integer division: 45 messages give 2.0.
     */
    double max_set;
	/**
	 * Loads set set_id for the current itype and draws the message at sel_sms_id, so callers set
	 * both first. onPreExecute empties sms_list and shows a cancelable progress dialog.
	 * doInBackground fetches into rows, or for favourites replaces sms_list from dbh.
	 * onPostExecute adds the rows and redraws only when res_fs is 1 and the list is not empty.
	 */
	class sync_api_sms extends AsyncTask<String, String,String> {		
		/**
		 * Cleared by onCancelled; doInBackground and onPostExecute do nothing once it is false.
		 */
		private volatile boolean running = true;
		// The set is built here off the UI thread; onPostExecute adds it to sms_list.
		private ArrayList<Sms> rows = new ArrayList<Sms>();
		@Override
	    protected void onPreExecute() {
			// Emptied first so that, for the whole load, the rest of the screen sees an empty list
			// and reloads rather than reading old items.
			sms_list.clear();
	    	pd = ProgressDialog.show(SmsView.this, "", "Hang on, Almost there...");
	    	pd.setCancelable(true);
	    	// Back or a touch outside cancels the task and closes the dialog. The list then stays
	    	// empty until the next action reloads it.
	    	pd.setOnCancelListener(new OnCancelListener(){
	        	@Override
	        	public void onCancel(DialogInterface dialog) {
	        		cancel(true);
		            if(pd.isShowing()){
		    			try{
		    				pd.dismiss();
		    				pd = null;
		    			}
		    			catch(Exception e){
		    					//do nothing..
		    			}
		    		}
	        	}     	
	        });
	    }
		
		@Override
		protected String doInBackground(String... args) {
			if(running){
				if(itype.equals("sms"))
				{
					try{
						// The server reply must hold success as a numeric string and, when it is
						// 1, a data array of message objects with the fields read below.
						json_sms_list = api.get_sms(LID, sel_cid, set_id, NATIVE_LANG, SORT_TYPE);					
						// A non-numeric success value throws and is caught below as a failed load.
						res_fs = Integer.parseInt(json_sms_list.getString(KEY_SUCCESS));				
						if(res_fs==1){
							json_sms_array = json_sms_list.getJSONArray(KEY_DATA);
							int sms_list_count = json_sms_array.length();
							for(int i = 0; i < sms_list_count; i++){
								// Stops parsing as soon as the task is cancelled.
								if(isCancelled())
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
					catch(NullPointerException e){
						// Any failure marks the load as failed. Items parsed before the failure
						// are not shown.
						res_fs = 0;
					}
					catch(IndexOutOfBoundsException e){
						res_fs = 0;
					}
					catch(RuntimeException e){
						res_fs = 0;
					}
					catch(Exception e){
						res_fs = 0;
					}
				}	
				else if(itype.equals("favourites"))
				{
					// No favourites means a failed load, so nothing is drawn.
					if(sel_cat_count==0){
						res_fs = 0;
					}
					else
					{
						// Favourites are read straight from dbh by set index and assigned to
						// sms_list here, not collected in rows.
						sms_list = dbh.get_favourites(set_id);
						res_fs = 1;
					}
				}
				else if(itype.equals("search"))
				{
					try{
						json_sms_list = api.search_sms(search_params[0].toString(),LID,sel_cid,set_id,NATIVE_LANG);			
						// Same reply format as the category call, plus a search_count value.
						res_fs = Integer.parseInt(json_sms_list.getString(KEY_SUCCESS));
						if(res_fs==1){	
							// Only the first set's reply sets the total from search_count; later
							// sets keep the total already known.
							if(set_id==0)
								sel_cat_count = Integer.parseInt(json_sms_list.getString("search_count"));
							json_sms_array = json_sms_list.getJSONArray(KEY_DATA);
							int sms_list_count = json_sms_array.length();
							for(int i = 0; i < sms_list_count; i++){							
								if(isCancelled())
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
					catch(NullPointerException e){
						res_fs = 0;
					}
					catch(IndexOutOfBoundsException e){
						res_fs = 0;
					}
					catch(RuntimeException e){
						res_fs = 0;
					}
					catch(Exception e){
						res_fs = 0;
					}
				}
			}
			return null;
		}
		
		/**
		 * Sets the running flag that the other callbacks check.
		 */
		@Override
		protected void onCancelled(){
			running = false;
		    cancel(true);
		}		
		
		@Override
		protected void onPostExecute(String result) {	
			if(running){
				if(pd.isShowing()){
					try{
						pd.dismiss();
						pd = null;
					}
					catch(Exception e){
						//Do nothing..
					}				
				}			
				// Rows parsed in the background are added here, on the UI thread. A failed load
				// leaves sms_list empty.
				if(res_fs==1)
					sms_list.addAll(rows);
				if(res_fs==0 || sms_list.size()==0)
				{   
					//error, do nothing..
				}
				else
				{
					if(animation==1){
						// 0, from prev, gives the forward flip and 1, from next, the backward one,
						// matching the steps inside a set.
						if(last_btn_pressed==0){
							tv_msgboard.setAnimation(animFlipInForeward);
							animFlipInForeward.start();
						}
						else{
							tv_msgboard.setAnimation(animFlipInBackward);
							animFlipInBackward.start();
						}						
					}
					tv_likecount.setText("("+sms_list.get(sel_sms_id).lyk+")");
					tv_unlikecount.setText("("+sms_list.get(sel_sms_id).hate+")");
					tv_msgboard.setText(sms_list.get(sel_sms_id).content);
					sms_length = sms_list.get(sel_sms_id).content.length();
					tv_msgsize.setText("Size ("+sms_length+"/"+MyFunctions.calculate_sms_size(sms_length)+")");
					// Position rebuilt from set_id and sel_sms_id; set 1 at index 0 shows 21.
					tv_msgcount.setText("("+(set_id*20+sel_sms_id+1)+"/"+sel_cat_count+")");
					tv_senderinfo.setText("Fwd : "+sms_list.get(sel_sms_id).uname);
					display_rating(sms_list.get(sel_sms_id).rate,sms_list.get(sel_sms_id).rcount);
					// As on every draw, showing the message marks it read.
					set_icon_fav(dbh.is_favourite(sms_list.get(sel_sms_id).id));
					if(dbh.is_read(sms_list.get(sel_sms_id).id)){
						set_icon_read(true);
					}
					else{
						dbh.set_status_read(sms_list.get(sel_sms_id).id);
						set_icon_read(true);
					}
				}
				cancel(true);
			}			
		}
	}	
}
