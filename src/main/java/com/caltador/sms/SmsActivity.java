/*
 * Runs the app's home screen: it opens the local database, applies a one-time setup keyed on
 * ex_mode, wires the tiles and menu items to other screens, and decides from a per-day session
 * counter whether to request an interstitial ad. Each tile tap sends an analytics event before
 * acting. The search tile checks connectivity, then runs sync_api_spinner, which fills four
 * parallel lists in the background (language names and ids from the database, category names and
 * ids from the API). When it succeeds, the search dialog opens; its spinners turn list positions
 * into ids in static fields that are passed on to MsgList. BACK opens an exit dialog instead of
 * leaving, and the static exit_on_double flag tells a button-driven cancel apart from a second
 * BACK press.
 */
package com.caltador.sms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsActivity extends Activity implements View.OnClickListener { 
	
	/**
	 * Set true by the "Rate us" and "Cancel" buttons so the exit dialog's cancel listener only
	 * resets it and stays; while false, a cancel of that dialog closes the app.
	 */
	private static boolean exit_on_double = false;
	/**
	 * Outcome of the last category fetch: 1 means success, 0 means failure or nothing fetched yet.
	 * It is written on the background thread and read in onPostExecute.
	 */
	private static int res = 0;
	
	private RelativeLayout btn_search, btn_language, btn_bugreport, btn_exit, btn_sms, btn_submit, btn_fav, btn_settings;
	private ImageView iv_search, iv_language, iv_bugreport, iv_exit, btn_about;
	private TextView tv_search, tv_language, tv_bugreport, tv_exit;
	private ProgressDialog pd;
	private JSONObject json_result;
	private JSONArray cat_list;

	/**
	 * Parallel lists, so index i of search_cname belongs to search_cid at i, and index i of
	 * search_language belongs to search_lid at i; the spinner positions index into both lists of a
	 * pair.
	 */
	private ArrayList<String> search_cname = new ArrayList<String>();
	private ArrayList<Integer> search_cid = new ArrayList<Integer>();
	private ArrayList<String> search_language = new ArrayList<String>();
	private ArrayList<Integer> search_lid = new ArrayList<Integer>();
    /**
     * Ids chosen in the search spinners, or -1 if no selection callback has fired. They are
     * static, so the last choice outlives the dialog and is sent as decimal text in the search
     * params.
     */
    private static int search_sel_cid = -1;
    private static int search_sel_lid = -1;
    
	//Ads Related
	private static boolean is_ad_shown = false;
	static String AD_INTER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd interstitial;
    private AdRequest adRequest;
    /**
     * Overwritten in onCreate from the database's "date:counter" ad setting; load_ad compares the
     * two dates and uses the counter's parity.
     */
    private static int settingsCounter = 1;
	private static String currentDate= "00-00-0000", settingsDate = "00-00-0000";
    
	private EasyTracker easyTracker;
	private DBHelper dbh;
	private API api;
	private Globals g;
	/**
	 * Setup stage read from the database; 0, 1 and 2 trigger the one-time work in onCreate, which
	 * then stores 3.
	 */
	public static int ex_mode;
	private String Dimensions;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	//force set portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// Get the top level Easy Tracker instance
    	easyTracker = EasyTracker.getInstance(this);
    	
        super.onCreate(savedInstanceState);
        
		dbh = new DBHelper(this);
		api = new API();
		g = Globals.getInstance();
    	// A failure here is only logged; the activity goes on and still calls dbh below.
    	try {
        	dbh.createDataBase();
    		System.out.println("successfully created/open database");
    	}
    	catch (IOException e){
    		System.out.println("failed to create database error");
    		e.printStackTrace();
    	}
		
		// The theme must be set before setContentView inflates the layout, or it does not apply to
		// these views.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Black);
		}
		else {
			setTheme(android.R.style.Theme_Holo);
		}
		// A window feature must be requested before the content view is set, so this call has to
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Stage 0 sizes the font from the deviceType string and picks the native language by API
		// level. Stages 1 and 2 are passed to set_db_changes. Either way the stage becomes 3, so
		// later launches skip the block. Values above 2 are left alone.
		ex_mode = dbh.get_ex_mode();
		if (ex_mode <= 2) {
			if (ex_mode == 0) {
				// Adjust Fonts Automatically on initiallization according to deviceType
				Dimensions = getResources().getString(R.string.deviceType);
				// Checked in this order, and the first match wins; for example a deviceType
				// holding "360dp" stores 18. If none matches, the stored font size is unchanged.
				if(Dimensions.contains("220dp")) {
					dbh.set_settings_font_size(14);
				} else if(Dimensions.contains("320dp")) {
					dbh.set_settings_font_size(16);
				} else if(Dimensions.contains("360dp")) {
					dbh.set_settings_font_size(18);
				} else if(Dimensions.contains("480dp")) {
					dbh.set_settings_font_size(22);
				} else if(Dimensions.contains("600dp")) {
					dbh.set_settings_font_size(26);
				} else if(Dimensions.contains("800dp")) {
					dbh.set_settings_font_size(30);
				}
				
				// Set native_language
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					dbh.set_native_language(0);
				}
				else {
					dbh.set_native_language(1);
				}
			}
			else {
				dbh.set_db_changes(ex_mode);
			}
			dbh.set_ex_mode(3);
		}
		
		btn_sms = (RelativeLayout) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);
		
		btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		btn_fav = (RelativeLayout) findViewById(R.id.btn_favourites);
		btn_fav.setOnClickListener(this);
		
		btn_settings = (RelativeLayout) findViewById(R.id.btn_settings);
		btn_settings.setOnClickListener(this);
		
		btn_search = (RelativeLayout) findViewById(R.id.rl_search);
		btn_search.setOnClickListener(this);
		
		btn_language = (RelativeLayout) findViewById(R.id.rl_language);
		btn_language.setOnClickListener(this);
		
		btn_bugreport = (RelativeLayout) findViewById(R.id.rl_bugreport);
		btn_bugreport.setOnClickListener(this);
		
		btn_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		btn_exit.setOnClickListener(this);
		
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_language = (ImageView) findViewById(R.id.iv_language);
		iv_bugreport = (ImageView) findViewById(R.id.iv_bugreport);
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_bugreport = (TextView) findViewById(R.id.tv_bugreport);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		
		btn_about = (ImageView) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);

		
		final Button btn1 = (Button) findViewById(R.id.btn1);
		final Button btn2 = (Button) findViewById(R.id.btn2);
		final Button btn3 = (Button) findViewById(R.id.btn3);
		final Button btn4 = (Button) findViewById(R.id.btn4);
		
		// Each tile's button is highlighted on press and restored on release. Returning false
		// leaves the event unconsumed, so the click listener registered above still fires.
		btn_sms.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		btn1.setBackgroundResource(R.color.bg_home_trans_white);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		btn1.setBackgroundResource(R.color.bg_home_trans_black);
	            }
	            return false;
	        }
	    });
		btn_submit.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		btn2.setBackgroundResource(R.color.bg_home_trans_white);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		btn2.setBackgroundResource(R.color.bg_home_trans_black);
	            }
	            return false;
	        }
	    });
		btn_fav.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		btn3.setBackgroundResource(R.color.bg_home_trans_white);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		btn3.setBackgroundResource(R.color.bg_home_trans_black);
	            }
	            return false;
	        }
	    });
		btn_settings.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		btn4.setBackgroundResource(R.color.bg_home_trans_white);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		btn4.setBackgroundResource(R.color.bg_home_trans_black);
	            }
	            return false;
	        }
	    });
		
		// The four lower rows swap in a hover icon and white text on press. On release they
		// restore the normal icon and a fixed per-row text colour.
		btn_search.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("NewApi")
	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		iv_search.setImageResource(R.drawable.ico_search_hover);
	        		tv_search.setTextColor(Color.WHITE);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		iv_search.setImageResource(R.drawable.ico_search);
	        		tv_search.setTextColor(Color.parseColor("#007EFF"));
	            }
	            return false;
	        }
	    });
		btn_language.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("NewApi")
	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		iv_language.setImageResource(R.drawable.ico_language_hover);
	        		tv_language.setTextColor(Color.WHITE);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		iv_language.setImageResource(R.drawable.ico_language);
	        		tv_language.setTextColor(Color.parseColor("#4DE900"));
	            }
	            return false;
	        }
	    });
		btn_bugreport.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("NewApi")
	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		iv_bugreport.setImageResource(R.drawable.ico_bug_hover);
	        		tv_bugreport.setTextColor(Color.WHITE);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		iv_bugreport.setImageResource(R.drawable.ico_bug);
	        		tv_bugreport.setTextColor(Color.parseColor("#FE580A"));
	            }
	            return false;
	        }
	    });
		btn_exit.setOnTouchListener(new View.OnTouchListener() {
	        @SuppressLint("NewApi")
	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		iv_exit.setImageResource(R.drawable.ico_logout_hover);
	        		tv_exit.setTextColor(Color.WHITE);
	            }
	        	else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		iv_exit.setImageResource(R.drawable.ico_logout);
	        		tv_exit.setTextColor(Color.parseColor("#B627E9"));
	            }
	            return false;
	        }
	    });
		
		// The stored setting must be "date:counter" with a numeric counter; for "D:3",
		// settingsDate becomes "D" and settingsCounter 3. A value without ":" or with a
		// non-numeric counter throws here. This local array hides the static field res.
		String res[] = dbh.get_ad_settings().split(":");
		settingsDate = res[0]; settingsCounter = Integer.parseInt(res[1]);
		currentDate = MyFunctions.current_date();
		
		// Called only after both dates are set, because load_ad compares them.
		load_ad();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sms:
				easyTracker.send(MapBuilder.createEvent("ui_action", "messages", "btn_press", null).build());
				startActivity(new Intent(this, SmsCategory.class));
				break;
			case R.id.btn_submit:
				easyTracker.send(MapBuilder.createEvent("ui_action", "submit", "btn_press", null).build());
				// A logged-in user (is_logged_in returns 1) goes to the dashboard; any other value
				// opens the login screen.
				if (dbh.is_logged_in() == 1)
					startActivity(new Intent(this, DashboardActivity.class));
				else 
					startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.btn_favourites:
				easyTracker.send(MapBuilder.createEvent("ui_action", "favourites", "btn_press", null).build());
				Intent favourites = new Intent(getApplicationContext(), MsgList.class);
				favourites.putExtra("itype", "favourites");
				startActivity(favourites);
				break;
			case R.id.btn_settings:
				easyTracker.send(MapBuilder.createEvent("ui_action", "settings", "btn_press", null).build());
				startActivity(new Intent(this, Settings.class));
				break;
			case R.id.rl_search:
				easyTracker.send(MapBuilder.createEvent("ui_action", "search", "btn_press", null).build());
				// The category list comes from the API, so search is refused offline with both a
				// toast and an alert.
				if (MyFunctions.checkInternet(getApplicationContext())) {
					new sync_api_spinner().execute();
				} else {
					Toast.makeText(this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.setMessage("Internet connection required! Please make sure that you are connected to the internet.");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
					    dialog.dismiss(); 
					} }); 
					alertDialog.show(); 
				}
				break;
			case R.id.rl_language:
				easyTracker.send(MapBuilder.createEvent("ui_action", "language", "btn_press", null).build());
				load_language_dialog();
				break;
			case R.id.rl_bugreport:
				easyTracker.send(MapBuilder.createEvent("ui_action", "bugreport", "btn_press", null).build());
				Intent bugreport = new Intent(getApplicationContext(), BugReportActivity.class);
				bugreport.putExtra("itype", "bug_report");
				startActivity(bugreport);
				break;
			case R.id.rl_exit:
				easyTracker.send(MapBuilder.createEvent("ui_action", "exit", "btn_press", null).build());
				// Routes through the same exit dialog as the hardware BACK key.
				onBackPressed();
				break;
			case R.id.btn_about:
				easyTracker.send(MapBuilder.createEvent("ui_action", "about", "btn_press", null).build());
				MyFunctions.load_help(SmsActivity.this);
				break;
			default:
				// Do nothing.
		}
	}
	
	/**
	 * Opened only from onPostExecute after a successful fetch, when the four search lists are
	 * filled. The adapters are built directly on those lists. "Back" dismisses the dialog and
	 * empties the lists. "Search" launches MsgList with the keyword and the selected ids and
	 * leaves the lists for the next fetch to clear.
	 */
	private void load_search_dialog() {
		final Dialog d_search = new Dialog(SmsActivity.this);
		d_search.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d_search.setContentView(R.layout.dialog_search);
		// Configure the views
		final EditText et_keyword = (EditText) d_search.findViewById(R.id.et_keyword);
		final Spinner sp_language = (Spinner) d_search.findViewById(R.id.sp_language);
		final Spinner sp_category = (Spinner) d_search.findViewById(R.id.sp_category);
		
		ArrayAdapter<String> adapter_language = new ArrayAdapter<String>(SmsActivity.this, android.R.layout.simple_spinner_item, search_language);
		adapter_language.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		sp_language.setAdapter(adapter_language);
		sp_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Relies on search_language and search_lid having the same order and length,
				// because the position into one is used to index the other.
				search_sel_lid = search_lid.get(arg2);
			}
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		ArrayAdapter<String> adapter_category = new ArrayAdapter<String>(SmsActivity.this, android.R.layout.simple_spinner_item, search_cname);
		adapter_category.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		sp_category.setAdapter(adapter_category);
		sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				search_sel_cid = search_cid.get(arg2);
			}
			public void onNothingSelected(AdapterView<?> arg0) { }
		});		
		
		Button btn_back = (Button) d_search.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_search.dismiss();
				clear_search_data();
			}
		});		
		Button btn_search = (Button) d_search.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Keyword, language id and category id are sent as text; for example keyword
				// "love", lid 2 and cid 5 give {"love", "2", "5"}.
				CharSequence params[] = new CharSequence[] { et_keyword.getText().toString(), search_sel_lid + "", search_sel_cid + "" };
				Intent i = new Intent(getApplicationContext(), MsgList.class);
				i.putExtra("itype", "search");
				i.putExtra("params", params);
				startActivity(i);
				d_search.dismiss();
			}
		});		
		d_search.show();
	}

	/**
	 * The names and check states are parallel arrays from the database. Ticking a box only edits
	 * the local array, "Save" writes both arrays back, and "Back" discards the changes.
	 */
	private void load_language_dialog() {
		final CharSequence lang[] = dbh.get_languages();
		final boolean lang_checked[] = dbh.get_languages_selected();
		AlertDialog.Builder builder = new AlertDialog.Builder(SmsActivity.this);
		
		builder.setMultiChoiceItems(lang, lang_checked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
               // Copies the checkbox state into the local array at the same index as the language
               // name.
               if(isChecked){
                  lang_checked[which] =  true;
               }else{
                  lang_checked[which] = false;
               }
            }
         });
		
		builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {           
            public void onClick(DialogInterface dialog, int id)         {
               dialog.dismiss();
            }
         });
		
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)        {
            	dbh.set_languages_selected(lang, lang_checked);
            	Toast.makeText(SmsActivity.this, "Language Settings Saved.", Toast.LENGTH_SHORT).show();
            }
         });

         AlertDialog dialog = builder.create();
         dialog.show();
		
	}
	
	@Override 
	public void onBackPressed() {
		easyTracker.send(MapBuilder.createEvent("hw_action", "exit", "hw_back", null).build());
		// super.onBackPressed is never called, so BACK only opens this dialog. An OutOfMemoryError
		// or RuntimeException while building it is swallowed and the screen stays; any other
		// Exception finishes the activity and ends the process.
		try {
	            // Reset on every BACK, so cancelling this dialog with a second BACK press exits
	            // the app, as the toast says.
	            exit_on_double = false;
	            Toast.makeText(this, "Press BACK again to exit.", Toast.LENGTH_SHORT).show();
	            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	            alertDialog.setMessage("Do you want to exit?");
	            
	            alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // "Exit" finishes the activity and then ends the whole process
	                            // with System.exit(0).
	                            dialog.cancel();
	                            easyTracker.send(MapBuilder.createEvent("home_dialog_action", "d_exit_exit", "btn_exit", null).build());
	                            finish();
	                            System.exit(0);
	                        }
	                    });
	
	            alertDialog.setNeutralButton("Rate us", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.cancel();
	                            easyTracker.send(MapBuilder.createEvent("home_dialog_action", "d_exit_rate", "btn_rate", null).build());
	                            // Set so the cancel listener does not treat this cancel as a
	                            // request to exit while the store page opens.
	                            exit_on_double = true;
	                            Toast.makeText(SmsActivity.this, "Rate us on google play store!", Toast.LENGTH_SHORT).show();
	                            MyFunctions.goto_playstore(SmsActivity.this);
	                        }
	                    });
	
	            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	exit_on_double = true;
	                            dialog.cancel();
	                            easyTracker.send(MapBuilder.createEvent("home_dialog_action", "d_exit_cancel", "btn_back", null).build());
	                        }
	                    });
	
	            // A cancel not caused by "Rate us" or "Cancel" (e.g. a second BACK press) exits the app
	            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                        @Override
	                        public void onCancel(DialogInterface dialog) {
	                        	// A true flag means a button caused the cancel, so the flag is
	                        	// reset and the app stays. Otherwise the cache is deleted, view
	                        	// references under root_home are released (any error ignored), and
	                        	// the process ends.
	                        	if(exit_on_double){
	                        		exit_on_double = false;	
	                        	}else{
	                        		trimCache(getApplicationContext());
	                        		try {
	                        			MyFunctions.unbindReferences(SmsActivity.this, R.id.root_home);	
	                        		} catch(Exception e) { }
	                        		finish();
									dialog.cancel();
									System.exit(0);
	                        	}
	                        }
	                    });
	            
	            alertDialog.show();
        } catch(OutOfMemoryError e) {
        } catch(RuntimeException e) {
        } catch(Exception e) {
        	finish();
			System.exit(0);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		// Returning true makes the home menu show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the four handled items; any other item's result comes from the
		// superclass.
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.m_help:
				easyTracker.send(MapBuilder.createEvent("hw_action", "help", "hw_press", null).build());
				MyFunctions.load_help(SmsActivity.this);
				break;
			case R.id.m_settings:
				easyTracker.send(MapBuilder.createEvent("hw_action", "settings", "hw_press", null).build());
				startActivity(new Intent(this, Settings.class));
				break;
			case R.id.m_lang:
				easyTracker.send(MapBuilder.createEvent("hw_action", "language", "hw_press", null).build());
				load_language_dialog();
				break;
			case R.id.m_about:
				easyTracker.send(MapBuilder.createEvent("hw_action", "about", "hw_press", null).build());
				// The menu's About opens AboutUs, while the about icon on the screen loads the
				// help via MyFunctions.
				startActivity(new Intent(this, AboutUs.class));
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Empties all four search lists. doInBackground replaces the language lists but appends to the
	 * category lists, so this clear before each fetch is what stops repeated searches from
	 * duplicating categories.
	 */
	private void clear_search_data()
	{
		search_cname.clear();
		search_cid.clear();
		search_language.clear();
		search_lid.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	// Google analytics for activityStart
	@Override
	public void onStart() {
		super.onStart();
		
		// Add Google analytics
		EasyTracker.getInstance(this).activityStart(this);
	}
	// Google analytics for activityStop()
	@Override
	public void onStop() {
		super.onStop();
		
		// Add Google analytics
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Skipped for the rest of the process once an ad has been shown, and skipped offline. When
	 * online, the session counter is updated whether or not an ad was requested. For example, the
	 * same day with counter 3 (odd) requests no ad and stores 4; the next launch sees 4 (even) and
	 * requests one.
	 */
	public void load_ad(){
		if(!is_ad_shown)
			if(MyFunctions.checkInternet(getApplicationContext())) {
				// Show on every other session of the same day, and on the first one of a new day
				if((settingsDate.equals(currentDate) && settingsCounter % 2 == 0) 
					|| !settingsDate.equals(currentDate)){
				
						adRequest = new AdRequest.Builder().build();		
				        // Create the interstitial.
				        interstitial = new InterstitialAd(this);
				        interstitial.setAdUnitId(AD_INTER);
				        // Set the AdListener.
				        interstitial.setAdListener(new AdListener() {
		
				                @Override
				                public void onAdLoaded() {
				                	super.onAdLoaded();
				                    // The ad is shown as soon as it loads. is_ad_shown is set only
				                    // here, so an ad that fails to load does not count as shown.
				                    if (interstitial.isLoaded()) {
				                    	is_ad_shown = true;
				                        interstitial.show();
				                    }
				                }
		
				        });
				        interstitial.loadAd(adRequest);
				}
					
					updateSessionCounter();
			}
				
	}
	
	/**
	 * On a new day the database counter restarts at 1 and settingsDate moves to today. The
	 * in-memory counter is not reset, but the next onCreate reloads it from the database. On the
	 * same day the counter is incremented and saved.
	 */
	private void updateSessionCounter(){
		if (!settingsDate.equals(currentDate)) {
			dbh.update_ad_settings(currentDate, 1);
			settingsDate = currentDate;
		} else {
			settingsCounter++;
			dbh.update_ad_settings(currentDate, settingsCounter);
		}	
	}
	
	// Delete the app's cache directory
	public static void trimCache(Context context) {
	      // Any error while deleting the cache is ignored, so exiting goes on.
	      try {
	         File dir = context.getCacheDir();
	         if (dir != null && dir.isDirectory()) {
	            deleteDir(dir);
	         }
	      } catch (Exception e) {
	      }
	}

	/**
	 * Deletes depth-first and stops at the first entry that cannot be deleted, returning false. A
	 * plain file is deleted directly. The directory passed in is removed as well, and the result
	 * is that final delete's result.
	 */
	public static boolean deleteDir(File dir) {
	      if (dir != null && dir.isDirectory()) {
	         String[] children = dir.list();
	         for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	               return false;
	            }
	         }
	      }
	      return dir.delete();
	}
	
	/**
	 * onPreExecute runs on the UI thread and clears the lists, resets res and shows a cancellable
	 * progress dialog. Cancelling it calls cancel(true), and AsyncTask then calls onCancelled
	 * instead of onPostExecute, which sets running to false.
	 */
	class sync_api_spinner extends AsyncTask<String, String, String> {
		private volatile boolean running = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clear_search_data();
			res = 0;
			pd = ProgressDialog.show(SmsActivity.this, "", "Almost there, Please wait...");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	cancel(true);
	                if (pd.isShowing()) {
	                	try {
	                		pd.dismiss();
	                		pd = null;
	                	} catch (Exception e) {
	                		// Do nothing.
	                	}
	                }
	            }
	        });
		}
		@Override
		protected String doInBackground(String... arg0) {
			if(running){
			            int i;
			    		try {
			    			// The language names and ids are replaced from the database.
			    			// Categories are then fetched from the API, and a "success" field of
			    			// "1" means the "data" array is read.
			    			search_lid = dbh.get_user_lid();
			    			search_language = dbh.get_user_languages();
			    			json_result = api.get_cat_all("0");
			        		res = Integer.parseInt(json_result.getString("success"));
			        		if(res == 1) {
			        			cat_list = json_result.getJSONArray("data");
			            		int cat_list_count = cat_list.length();
			        			for (i = 0; i < cat_list_count; i++) {
			        				JSONObject c = cat_list.getJSONObject(i);
			        				// Each entry adds its id and a label; for example {"cid": 4,
			        				// "cname": "Love"} adds 4 and "Love Messages".
			        				search_cid.add(c.getInt("cid"));
			                		search_cname.add(c.getString("cname") + " Messages");
			                       }
			            	}
			    		} catch (NullPointerException e) {
			    			// Any exception sets res to 0, even one partway through the loop after
			    			// res was 1, so a partly filled list never opens the dialog.
			    			res = 0;
			    		} catch (IndexOutOfBoundsException e) {
			    			res = 0;
			    		} catch (RuntimeException e) {
			    			res = 0;
			    		} catch (Exception e) {
			    			res = 0;
			    		}
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			running = false;
		}
		
        @Override
        protected void onPostExecute(String x) {
        	if(running){
        		// A successful fetch opens the search dialog; otherwise a toast reports the
        		// failure. Either way the progress dialog is then dismissed.
        		if(res == 1) {
        			load_search_dialog();
        		} else {
        			Toast.makeText(SmsActivity.this, "Unable to perform this action. Please try again later.", Toast.LENGTH_SHORT).show();
        		}
        		if (pd.isShowing()) {
            		try {
	            		pd.dismiss();
	            		pd = null;
        			} catch (Exception e) {
        				// do nothing
        			}
            	}
        		cancel(true);
        	}
		}
	}
}
