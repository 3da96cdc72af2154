/*
 * Shows a settings screen as a list of twelve entries and acts on a tap by the entry's position in
 * the list. The entry texts come from two parallel lists. Most entries open a dialog that reads
 * the current value through the DBHelper instance, preselects it, writes the user's choice back
 * and sends an analytics event. Other entries open store pages, start the report or about screens,
 * or delete the database file and end the process. The stored theme is read in onCreate before any
 * view is built, and it also sets the list's text colors in the adapter. Choosing a new theme
 * restarts the activity so that the theme is applied from scratch.
 */
package com.caltador.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class Settings extends Activity {
	//preference variables
	private int theme = 0;
	
	//local variables
	private ArrayList<String> set_title = new ArrayList<String>();
	/**
	 * Descriptions are kept index-aligned with set_title because the adapter reads both lists at
	 * the same position, so entries must always be added in pairs.
	 */
	private ArrayList<String> set_desc = new ArrayList<String>();
	
	//global class variables
	private RelativeLayout rl_root;
	private LinearLayout footer;
	private Button btn_settings_back;
	private ListView lv_set;
	
   //preference variable
	private int sort_type;
	private int font_size;
	private int font_type;
	private int animation;
	
	//others
	private AdView adview;
	/**
	 * Control code loaded from the database in onCreate; load_ads shows a banner only for the
	 * values it lists.
	 */
	private int CTRL = 0;
	private DBHelper dbh;
	Globals g;
	private EasyTracker easyTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		g = Globals.getInstance();
		dbh = new DBHelper(this);
		
		// Theme and control code are read first because setTheme below has to run before
		// super.onCreate and setContentView for the chosen theme to reach the inflated views.
		theme = dbh.get_theme();
		CTRL = dbh.get_ctrl_code();
		
		// Value 1 picks the dark system theme and any other value the light one; the older
		// non-Holo themes are used on devices below Honeycomb.
		if(theme==1){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){ setTheme(android.R.style.Theme_Black); }
			else{ setTheme(android.R.style.Theme_Holo); }
		}else{
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){ setTheme(android.R.style.Theme); }
			else{ setTheme(android.R.style.Theme_Holo_Light); }
		}
		
		// The title bar has to be removed before setContentView, because requesting a window
		// feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		easyTracker = EasyTracker.getInstance(this);
		
		// The list texts are filled before the adapter is attached below, so getCount already sees
		// all twelve entries.
		fillarray();
		
		footer = (LinearLayout) findViewById(R.id.footer);
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));
		
		rl_root = (RelativeLayout) findViewById(R.id.rootView);
	    // The root background follows the same rule as the theme: value 1 gets one fixed color and
	    // any other value gets the other.
	    if(theme==1){
	    	rl_root.setBackgroundColor(Color.parseColor("#000001"));
		}else{
			rl_root.setBackgroundColor(Color.parseColor("#f7f7f7"));
		}
		
		// The on-screen back button logs a "ui_action" event and closes the screen.
		btn_settings_back = (Button) findViewById(R.id.btn_settings_back);
		btn_settings_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("ui_action", "back", "btn_press",null)
                        .build());
				Settings.this.finish();
			}
		});
		
		lv_set = (ListView) findViewById(R.id.lv_set);
		lv_set.setAdapter(new menuAdapter(this));
		// Dispatch is by row index, so each number here has to match the order in which fillarray
		// adds titles; for example, position 4 is the fifth title, "Sort Order". Entries 9 and 10
		// start the same report screen and differ only in the "itype" extra, and the last three
		// entries also close this screen.
		lv_set.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position==0){
					MyFunctions.goto_playstore(Settings.this);
				}else if(position==1){
					MyFunctions.goto_devstore(Settings.this);
				}else if(position==2){
					set_native_font();
				}else if(position==3){
					set_theme();
				}else if(position==4){
					set_sort_type();
				}else if(position==5){
					set_font_size();
				}else if(position==6){
					set_font_type();
				}else if(position==7){
					set_animation();
				}else if(position==8){
					reset_application();
				}else if(position==9){
					Intent suggestion_report = new Intent(getApplicationContext(),BugReportActivity.class);
					suggestion_report.putExtra("itype", "suggestion");
					startActivity(suggestion_report);
					Settings.this.finish();
				}else if(position==10){
					Intent bug_report = new Intent(getApplicationContext(),BugReportActivity.class);
					bug_report.putExtra("itype", "bug_report");
					startActivity(bug_report);
					Settings.this.finish();
				}else if(position==11){
					Intent about_us = new Intent(getApplicationContext(),AboutUs.class);
					startActivity(about_us);
					Settings.this.finish();
				}
			}
		});
		
		//ad code
		load_ads();
	    //ad code end
	}
	
	
	//methods
	private void set_native_font(){
		// Below Ice Cream Sandwich only an informational dialog is shown and nothing is stored.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Regional language font support is not available in your device. Please update to latest version of Android OS (ICS and above).");
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			AlertDialog.Builder settings = new AlertDialog.Builder(this);
				settings.setMessage("Enable/Disable loading regional font messages.\n\n(Enable this only if your device supports regional language fonts like hindi, tamil, telugu etc.)");
				// Enable stores 1 and Disable stores 0 through DBHelper; the dialog does not show
				// the current state, so either button simply overwrites the stored value.
				settings.setPositiveButton("Enable",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dbh.set_native_language(1);
						easyTracker.send(MapBuilder.createEvent("ui_action", "native_font", "Enabled",null)
								.build());
						Toast.makeText(Settings.this,"Regional Fonts Enabled.",Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
				settings.setNegativeButton("Disable",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dbh.set_native_language(0);
						easyTracker.send(MapBuilder.createEvent("ui_action", "native_font", "Disabled",null)
								.build());
						Toast.makeText(Settings.this,"Regional Fonts Disabled.",Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
				AlertDialog alert = settings.create();
			alert.show();
		}
	}
	
	//sort_type
	private void set_sort_type(){
		// The stored sort value doubles as the preselected row, so it must lie within the index
		// range of the eight labels. The tapped index is saved unchanged and also picks the label
		// sent to analytics.
		sort_type=dbh.get_sort_type();
		final CharSequence[] sort = {"Newest","Oldest","Smallest","Largest","High Rating","Low Rating","Most Liked","Most Hated"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(sort,sort_type,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sort_type = which;
					dbh.set_sort_type(sort_type);
					Toast.makeText(Settings.this, "Sort Settings Saved.",Toast.LENGTH_SHORT).show();
					easyTracker.send(MapBuilder.createEvent("ui_action", "sort", ""+sort[sort_type],null).build());
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Back",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	//fontsize
	private void set_font_size(){
		final CharSequence[] ds_fontsize = { "8px", "10px","12px","14px","16px","18px","20px","22px","24px","26px","28px","30px" };
		// The size labels step by 2 from 8, so a stored size maps to its row as (size - 8) / 2;
		// for example, 14 gives (14 - 8) / 2 = 3, the "14px" row. This holds only for even sizes
		// from 8 to 30.
		font_size = dbh.get_settings_font_size(); int selected = ((font_size-8)/2);
		
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
			settings.setPositiveButton("Back",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			settings.setSingleChoiceItems(ds_fontsize,selected,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int selectedoption) {
					// The size to store is parsed back from the label text, so "22px" becomes 22;
					// each label therefore has to keep the number-plus-"px" form.
					font_size = Integer.parseInt(ds_fontsize[selectedoption].toString().replace("px", ""));
					dbh.set_settings_font_size(font_size);
					easyTracker.send(MapBuilder.createEvent("ui_action", "fontsize", (font_size+" px"),null).build());
					dialog.cancel();
				}
			});
			AlertDialog alert = settings.create();
		alert.show();
	}
	
	//fonttype
	private void set_font_type(){
		// The stored font type is the row index itself, and the tapped index is saved back the
		// same way.
		font_type = dbh.get_settings_font_type();
		final CharSequence[] ds_fonttype = { "Default", "Century Gothic","Trebuchet MS","Tw Cen MT"};
		
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
			settings.setPositiveButton("Back",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			settings.setSingleChoiceItems(ds_fonttype,font_type,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int selectedoption) {
					font_type = selectedoption;
					dbh.set_settings_font_type(font_type);
					easyTracker.send(MapBuilder.createEvent("ui_action", "fonttype", ""+ds_fonttype[font_type],null).build());
					dialog.cancel();
				}
			});
			AlertDialog alert = settings.create();
		alert.show();
	}

	//animation
	private void set_animation(){
		animation = dbh.get_settings_animation();
		final CharSequence[] ds_animation = {"Enable", "Disable" };
		
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
			settings.setPositiveButton("Back",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.cancel();
				}
			});
			// Stored and displayed orders are inverted: stored 1 (enabled) shows row 0, stored 0
			// shows row 1, and any other stored value falls to row 0.
			int sel_anim  = 0;
			if(animation==0){
				sel_anim=1;
			}else{
				sel_anim=0;
			}
			settings.setSingleChoiceItems(ds_animation,sel_anim,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int selectedoption) {
					// Row 0 ("Enable") stores 1 and row 1 ("Disable") stores 0, undoing the
					// inversion used for the preselection.
					if(selectedoption==0){
						animation = 1;
						dbh.set_settings_animation(1);
						easyTracker.send(MapBuilder.createEvent("ui_action", "animation", ""+animation,null).build());
					}else if(selectedoption==1){
						animation = 0;
						dbh.set_settings_animation(0);
						easyTracker.send(MapBuilder.createEvent("ui_action", "animation", ""+animation,null).build());
					}
					dialog.cancel();
				}
			});
			AlertDialog alert = settings.create();
		alert.show();
	}
	
//reset_application
private void reset_application(){
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	alertDialog.setTitle("Warning !");
	alertDialog.setMessage("All your favourite sms, category preferences & settings will be cleared. Are you sure ?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try{
					easyTracker.send(MapBuilder.createEvent("ui_action", "reset", "btn_press",null)
	                        .build());
					// The database file is deleted from the folder DBHelper uses, and then the process ends.
					// The app therefore starts fresh next time instead of running on with state
					// loaded from the deleted file.
					File f=getDatabasePath("lnsdb.sqlite");
			        f.delete();
			        
			        System.exit(0);
				}catch(Exception e){
					// If any step above throws, the process keeps running and the user only sees a
					// toast.
					Log.d("DB_clear", "unable to delete database.");
					Toast.makeText(Settings.this, "Unable to perform this action.", Toast.LENGTH_LONG).show();
				}
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	// Nothing is deleted unless Yes is pressed; No just closes the dialog.
	alertDialog.show();
}
	
	//theme_style
	private void set_theme(){
		final CharSequence[] ds_theme = {"Light (Day Mode)", "Dark (Night Mode)" };
		
		AlertDialog.Builder settings = new AlertDialog.Builder(this);
			settings.setPositiveButton("Back",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			// The theme value is used directly as the preselected row, so row 0 is light and row 1
			// is dark, which matches the checks in onCreate.
			settings.setSingleChoiceItems(ds_theme,theme,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int selectedoption) {
					if(selectedoption==0){
						theme = 0;
						dbh.set_theme(0);
					}else if(selectedoption==1){
						theme = 1;
						dbh.set_theme(1);
					}
					// The activity is closed and started again so that onCreate runs anew and
					// calls setTheme with the saved value; without the restart the running screen
					// keeps its old theme.
					Settings.this.finish();
					startActivity(new Intent(getApplicationContext(), Settings.class ));
					dialog.cancel();
				}
			});
			AlertDialog alert = settings.create();
		alert.show();
	}

	private void fillarray(){
		// Both lists are cleared first so that a repeated call does not append a second copy of
		// every entry.
		set_title.clear();set_desc.clear();
		
		set_title.add("Rate Application"); set_desc.add("Rate us on app store.");
		set_title.add("More Applications"); set_desc.add("Download more apps from Brightleaf Apps");
		set_title.add("Regional Font SMS"); set_desc.add("Enable/Disable regional language font messages.");
		
		set_title.add("Theme Style"); set_desc.add("Change application theme.");
		
		set_title.add("Sort Order"); set_desc.add("Set order in which messages are displayed.");
		set_title.add("Font Size"); set_desc.add("Change text message font size.");
		set_title.add("Font Type"); set_desc.add("Change text message font family.");
		set_title.add("Animation"); set_desc.add("Enable/Disable text message animation.");
	
		set_title.add("Reset Application"); set_desc.add("Restore app to initial state.");
		
		set_title.add("Email Us"); set_desc.add("Let us know about your suggestions & feedback.");
		set_title.add("Report A Bug"); set_desc.add("Let us know about any bugs/crashes.");
		
		set_title.add("About"); set_desc.add("Information about latestnewsms.");
	}

	//admob
	public void load_ads(){
		adview = (AdView) findViewById(R.id.adView);
		
		// Ads load only when CTRL is one of the listed values and MyFunctions.checkInternet
		// succeeds. In every other case the banner is hidden with GONE, so it takes no layout
		// space.
		if((CTRL==0||CTRL==3||CTRL==5||CTRL==7||CTRL==9) && MyFunctions.checkInternet(Settings.this)){
			adview.setVisibility(View.VISIBLE);
	        // Load an ad into the AdMob banner view.
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adview.loadAd(adRequest);
		}else{
			adview.setVisibility(View.GONE);
		}
	}
	
	@Override 
    public void onStart() { 
        super.onStart(); 
        // Report activity start to analytics
        EasyTracker.getInstance(this).activityStart(this); 
    } 
    
    @Override public void onStop() { 
        super.onStop(); 
        // Stop the analytics tracking 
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
    
    public void onBackPressed() {
		// The hardware back press is reported as its own "hw_action" event, separate from the
		// on-screen button's event, before the screen closes.
		easyTracker.send(MapBuilder.createEvent("hw_action", "back", "hw_back",null)
                .build());
    	finish();
    	return;
	}
	
	@Override
	protected void onDestroy() {
		// The ad view found in load_ads during onCreate is destroyed before super.onDestroy. Any
		// exception from unbinding view references is ignored so that teardown still finishes.
		adview.destroy();
		super.onDestroy();
		
		try { MyFunctions.unbindReferences(this, R.id.rootView); } catch (Exception e) {}
	}

	/**
	 * Serves one row per title from the outer lists; getItem and getItemId carry no data, so the
	 * click handler relies only on the position.
	 */
	private class menuAdapter extends BaseAdapter{
		public menuAdapter(Settings settings){}
		
		public int getCount() {
			return set_title.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			// A row is inflated only when no recycled view is offered; a recycled row brings its
			// ViewHolder in the tag, which saves repeating findViewById.
			if (v == null)
			{
				 v=((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_customlist,parent,false);
				 vh = new ViewHolder();
					 vh.tv_settings_title = (TextView) v.findViewById(R.id.tv_settings_title);
					 vh.tv_settings_desc = (TextView) v.findViewById(R.id.tv_settings_desc);
				 v.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) v.getTag();
			}
			
			// Both texts come from the same index, so a title and its description stay paired as
			// long as fillarray adds them together.
			vh.tv_settings_title.setText(set_title.get(position));
			vh.tv_settings_desc.setText(set_desc.get(position));
			
			// Colors are set on every call, not only on inflation, because a recycled row has to
			// be repainted; theme 1 gets the colors meant for the dark background.
			if(theme==1){
				vh.tv_settings_title.setTextColor(Color.parseColor("#ffffff"));
				vh.tv_settings_desc.setTextColor(Color.parseColor("#999999"));
			}else{
				vh.tv_settings_title.setTextColor(Color.parseColor("#000000"));
				vh.tv_settings_desc.setTextColor(Color.parseColor("#777777"));
			}
			return v;
		}
	}
	
	/**
	 * Holds a row's two text views so that a recycled row can be refilled without looking them up
	 * again.
	 */
	static class ViewHolder{
		int position;
		 TextView tv_settings_title,tv_settings_desc;
	}
}
