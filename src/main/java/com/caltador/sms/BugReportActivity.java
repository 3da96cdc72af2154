/*
 * Shows a form for either a bug report or a suggestion, picked by the "itype" intent extra, then
 * checks the input and a per-day sending limit before submitting through API on a background task.
 * onCreate loads the stored "date#count" limit from DBHelper and sets up the send button for the
 * chosen mode. The send handler validates the form and starts sync_api_bugreport, which sets
 * res_br off the main thread. onPostExecute then raises the count, writes it back and clears the
 * form on success. The mode, counts and form values live in fields shared by the click handler and
 * the task, and itype and both counts are static.
 */
package com.caltador.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BugReportActivity extends Activity {
	
	/**
	 * Created in onPreExecute and set to null once dismissed, either by the cancel listener or by
	 * onPostExecute.
	 */
	private ProgressDialog pd;
	private API api;
	/**
	 * Holds the latest server reply; it is read only inside doInBackground.
	 */
	private JSONObject json_result;
	
	private DBHelper dbh;
	
	/**
	 * Static, so it outlives the activity instance, but onCreate reloads it from the database
	 * every time the bug report mode opens.
	 */
	private static int bug_count = 1 ;
	private static int suggestion_count = 1 ;
	
	private Button btn_send;
	private Button btn_clear;
	private Button btn_back;
	
	private EditText et_name;
	private EditText et_email;
	private EditText et_buginfo;
	private TextView tv_error_msg;
	
	private TextView tv_info;
	
	Globals g;
	
	/**
	 * Key in the server reply whose value is parsed as an integer, where 1 means the message was
	 * sent.
	 */
	private static String KEY_SUCCESS = "success";
	
	/**
	 * Either "bug_report" or "suggestion"; both the click handlers and the background task branch
	 * on it.
	 */
	private static String itype = "";
	
	/**
	 * Device details are filled in and sent only in bug report mode, and they stay empty if
	 * gathering them fails.
	 */
	private String dev_resolution = "";
	private String dev_android_version = "";
	private String dev_sdk_version = "";
	private String dev_device_name = "";
	private String dev_manufacturer = "";
	private String dev_app_version = "";
	
	private ImageView iv_header_icon;
	private TextView tv_header;
	
	/**
	 * Copied from the form when send is pressed; the task reads these copies, not the EditTexts.
	 */
	private String name = "";
	private String email = "";
	private String content_info = "";
	
	private String date_now = "";
	private String date_old = "";
	
	/**
	 * Result of the last submit: 1 sent, 0 failed.
	 */
	private int res_br = 0;
	
	private LinearLayout header;
	private LinearLayout footer;
	
	private EasyTracker easyTracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 	
        // Fixed to portrait, so rotating the device does not recreate the activity and reset the
        // form.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
        
        easyTracker = EasyTracker.getInstance(this);
    	
        // Any value other than the two known modes leaves the send button with no listener.
        itype = getIntent().getExtras().getString("itype");
        
        g = Globals.getInstance();
        
        dbh = new DBHelper(this);
        
        api = new API();
            
        // Set before setContentView so the theme applies to the views inflated from the layout.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
	   		setTheme(android.R.style.Theme_Black);												
	   	}
	   	else{    		
	   		setTheme(android.R.style.Theme_Holo);        		
	   	}

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);               
        setContentView(R.layout.user_bugreport);
        
        header = (LinearLayout) findViewById(R.id.header);
		footer = (LinearLayout) findViewById(R.id.footer);
		
		header.setBackgroundColor(getResources().getColor(R.color.bg_header));
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));
        
        iv_header_icon = (ImageView) findViewById(R.id.ImageView01);
        
        et_name = (EditText) findViewById(R.id.bugName);
        et_name.setTextColor(Color.parseColor("#333333"));
		et_name.setCursorVisible(true);
		
		et_email = (EditText) findViewById(R.id.bugEmail);
        et_email.setTextColor(Color.parseColor("#333333"));
		et_email.setCursorVisible(true);
		
		et_buginfo = (EditText) findViewById(R.id.bugInfo);
        et_buginfo.setTextColor(Color.parseColor("#333333"));
		et_buginfo.setCursorVisible(true);
		
        btn_send = (Button) findViewById(R.id.btnSend);
        btn_clear = (Button) findViewById(R.id.btnClear);
        btn_back = (Button) findViewById(R.id.btn_bug_back);
        
        tv_error_msg = (TextView) findViewById(R.id.bug_error);
        
        tv_header = (TextView) findViewById(R.id.textView1);
        tv_info = (TextView) findViewById(R.id.tv_info);
        	        
        btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("ui_action","back","btn_press",null).build());
				finish();
								
			}
		});
        
        
        
        Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Built with '-' from a zero-based month, so it only works as an equality key against the
		// stored date, not for ordering or display.
		date_now = mDay + "-" + mMonth  + "-" + mYear;
        
        if (itype.equals("bug_report")){
        	
        	iv_header_icon.setImageResource(R.drawable.header_ico_bug);
        	tv_header.setText("Bug Report");
        	tv_info.setText("Bug Report");
        	et_buginfo.setHint("Found a bug in the app! Elaborate us about the bug so that, we can fix the issue and provide additional support.");
        	
        	String dbl = dbh.get_daily_bug_limit();
        	
        	if(dbl==null){
        		date_old = date_now;
        		// With no stored record, bug reports start counting from 1, as suggestions below
        		// do, so the fourth report of a day is refused.
        		bug_count =1;
        	}else{
        		// The stored limit is "date#count"; a count stored on another day starts again at 1.
        		// A value without '#' or with a non-numeric count throws here and stops the screen
        		// from opening.
        		String[] splitarray = dbl.split("#");
        		date_old = splitarray[0];
        		bug_count = date_now.contentEquals(date_old) ? Integer.parseInt(splitarray[1]) : 1;
        	}
        	
        	/**
        	 * Device Info
        	 */
        	
            try{	
			
	     		// Gives a resolution string such as "720 x 1280".
	     		DisplayMetrics dm = new DisplayMetrics();
	    		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    		dev_resolution = dm.widthPixels + " x " + dm.heightPixels;
	    		
	    		// If getPackageInfo throws, the fields after it stay empty while the resolution is
	    		// already set.
	    		dev_app_version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	    		dev_android_version = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" ;
	    		dev_sdk_version = Build.VERSION.SDK;
	    		dev_device_name = Build.DEVICE;
	    		dev_manufacturer = Build.MODEL + " (" + Build.PRODUCT +")" ;
	    		
	    		
            }catch(Exception e){
            	
            }
              	
            btn_send.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    	        			
    				// Connectivity is checked first, so no validation message appears while
    				// offline.
    				if(MyFunctions.checkInternet(getApplicationContext())){
    		
	    				name = et_name.getText().toString();
	    				email =  et_email.getText().toString();
	    				content_info  =et_buginfo.getText().toString();
	    		
	    		
	    				// Checks run in order (limit, name, email, length), and only the first
	    				// failure is shown. A name must be 3 to 21 ASCII letters or digits, so
	    				// "Al" is too short and "Ann Lee" fails because of the space.
	    				if (date_now.contentEquals(date_old) && bug_count > 3){
	    					tv_error_msg.setText("Only 3 bug reports allowed per day.");
	    				}else if (name.length()  < 3 || name.length() == 0 || name.length() >= 22 || has_non_alpha_numeric(name) == true){
	    					tv_error_msg.setText("Please input a valid name.");
	    				}else if (is_valid_email(email) == false){
	    					tv_error_msg.setText("Please input a valid email id.");
	    				}else if (content_info.length() < 20){
	    					tv_error_msg.setText("Please input a descriptive bug info.");
	    				}else{
	    					tv_error_msg.setText("Sending bug report, Please wait...");
	    					// The task sends the name, email and content values stored just above.
	    					new sync_api_bugreport().execute();
	    				}
    				}else{
    					tv_error_msg.setText("Internet connection unavailable!.");
						Toast.makeText(BugReportActivity.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();    						
    				}
    			}
    		});
        	
        }else if (itype.equals("suggestion")){
        	
        	iv_header_icon.setImageResource(R.drawable.header_ico_mail);
        	tv_header.setText("Suggestions & Feedback");
        	tv_info.setText("Suggestions/Feedback*");
        	et_buginfo.setHint("Got a great suggestion for improving our product/service or want to give us some feedback on how we're doing? We want to hear it all! Submit this form and let us know what you're thinking.");
        	
        	// The suggestion record uses the same "date#count" format as bug reports, with the
        	// count restarting at 1 on a new day.
        	String dbl = dbh.get_daily_suggestion_limit();
        	
        	if(dbl==null){
        		date_old = date_now;
        		suggestion_count =1;
        	}else{
        		String[] splitarray = dbl.split("#");
        		date_old = splitarray[0];
        		suggestion_count = date_now.contentEquals(date_old) ? Integer.parseInt(splitarray[1]) : 1;
        	}
        	
        	btn_send.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    	        			
    				if(MyFunctions.checkInternet(getApplicationContext())){
    		        			
		    			name = et_name.getText().toString();
		        		email =  et_email.getText().toString();
		        		content_info  =et_buginfo.getText().toString();
		    		
		    		
		        		// The count starts at 1 and rises after each confirmed send, so sends at
		        		// counts 1 and 2 pass and the third attempt sees 3 > 2.
		        		if (date_now.contentEquals(date_old) && suggestion_count > 2){
		        			tv_error_msg.setText("Only 2 suggestion/feedback allowed per day.");
		        		}else if (name.length()  < 3 || name.length() == 0 || name.length() >= 22 || has_non_alpha_numeric(name) == true){
		        			tv_error_msg.setText("Please input a valid name.");
		        		}else if (is_valid_email(email) == false){
		        			tv_error_msg.setText("Please input a valid email id.");
		        		}else if (content_info.length() < 20){
		        			tv_error_msg.setText("Suggestion/feedback too short.");
		        		}else{
		        			tv_error_msg.setText("Sending suggestion/feedback, Please wait...");
		        			new sync_api_bugreport().execute();
		        		}
    				}else{
						tv_error_msg.setText("Internet connection unavailable!.");
						Toast.makeText(BugReportActivity.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();    						
					}
    			}
    		});
        	
        	
        }
        

        // Empties the fields and shows a toast; clear_input does the same without a toast after a
        // successful send.
        btn_clear.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				et_name.setText("");
				et_email.setText("");
				et_buginfo.setText("");
				
				Toast.makeText(BugReportActivity.this, "Values Cleared!", Toast.LENGTH_SHORT).show();    				
				
			}
		});
        
    }
	
	private void clear_input(){
		et_name.setText("");
		et_email.setText("");
		et_buginfo.setText("");
	}
	
    /**
     * Returns true when the string holds anything other than ASCII letters or digits; an empty
     * string matches the pattern, so it returns false.
     */
    private boolean has_non_alpha_numeric(String s){
    	String pattern= "^[a-zA-Z0-9]*$";
    	return !s.matches(pattern);
    }
    
    private boolean is_valid_email(String email)
    {
    	boolean isValid = false;
    	
    	String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
    	CharSequence inputStr = email;
    	
    	Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(inputStr);
    	if (matcher.matches()) {
    		isValid = true;
    	}
    	
    	return isValid;
    }
    
        
	 @Override
	    protected void onSaveInstanceState(Bundle outState) {
	       
		 // The superclass saves the default view state, including the text of EditTexts that have
		 // ids.
		 super.onSaveInstanceState(outState);

	        if (getIntent().getExtras().getString("itype").contains("sms")){  
	        	
	        
	        }else if (getIntent().getExtras().getString("itype").contains("favourites")){
	        
	        	
	        }
	        
	    }
	 
	/**
	 * GA Integration
	 */
	
	@Override
	/**
	 * Gets activity start for GA Integration
	 */
	public void onStart() {
		
		super.onStart();
		// Must be paired with activityStop in onStop so analytics sees whole activity sessions.
		EasyTracker.getInstance(this).activityStart(this);
		
	}

	@Override
	/**
	 * Gets activity stop for GA Integration
	 */
	public void onStop(){
		
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
	}
	
	 
	/**
	 * onPreExecute shows the dialog on the main thread, doInBackground makes the network call on a
	 * worker thread, and onPostExecute updates the counts and UI back on the main thread. The
	 * running flag keeps a cancelled task from reporting.
	 */
	class sync_api_bugreport extends AsyncTask<String, String, String> {

	   	/**
	   	 * Volatile because onCancelled writes it on the main thread while doInBackground reads it
	   	 * on the worker thread.
	   	 */
	   	private volatile boolean running = true;
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	
	    	
	    	// Reset so that a 1 left over from an earlier send cannot be read as success for this
	    	// one.
	    	res_br =0;
	   	  	
	    	pd = ProgressDialog.show(BugReportActivity.this, "","Almost there, Please wait...");		        
	     	// Being cancelable lets the back key dismiss the dialog, which fires the listener
	     	// below and cancels the task.
	     	pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker and makes AsyncTask call onCancelled
					// instead of onPostExecute.
					cancel(true);
					if (pd.isShowing()){
						try {
							pd.dismiss();
							pd=null;
						} catch (Exception e) {
						}
					}
				}
			});
	    	
	    }
	    
	    @Override
	    protected String doInBackground(String... arg0) {
	    	
	    	// Checked only once on entry, so a cancel that arrives during the request does not
	    	// stop the call already made.
	    	if (running){
			
	    	
		    	if (itype.equals("bug_report")){
		    		
		    		try{
			    			        			
		    			// A blocking network call, which is why it runs here on the worker thread.
		    			json_result = api.email_bug_report(name, email, content_info, dev_resolution, dev_app_version, dev_android_version, dev_sdk_version, dev_device_name, dev_manufacturer);
		    			
		    			// Throws if the reply is null, the key is missing or the value is not
		    			// numeric; the catches below turn every such failure into 0.
		    			res_br= Integer.parseInt(json_result.getString(KEY_SUCCESS));
		    		  
		    			
		    		}catch(NullPointerException | IndexOutOfBoundsException e){
		    			res_br =0;
		    		}catch(RuntimeException e){
		    			res_br =0;
		    		}catch(Exception e){
		    			res_br =0;
		    		}
		    		
		    		
		    	}else if (itype.equals("suggestion")){
		    		
		    		try{
			    			        			
		    			json_result = api.email_suggestion_report(name, email, content_info);
		    			
		    			res_br= Integer.parseInt(json_result.getString(KEY_SUCCESS));
		    		  
		    			
		    		}catch(NullPointerException | IndexOutOfBoundsException e){
		    			res_br =0;
		    		}catch(RuntimeException e){
		    			res_br =0;
		    		}catch(Exception e){
		    			res_br =0;
		    		}
		    		
		    	}
	    	}
			 return null;
	    }
	    	    	
		@Override
		protected void onCancelled() {
	    	// Clears the "Please wait" message left by the send handler.
	    	running = false;
	    	tv_error_msg.setText("");
	    }
	
	   @Override
	   protected void onPostExecute(String file_url) {
		
		   // Skips all reporting once onCancelled has cleared the flag.
		   if (running){
			   	    		  
	    		// A success value other than 1 or 0 shows no message, but the dialog below is
	    		// still dismissed.
	    		if (res_br == 1){
	    			
	    			if(itype.equals("bug_report")){
	    				// Raised only after a confirmed send and then saved as "date#count" for
	    				// the next onCreate. For example, the first send of the day turns 1 into 2
	    				// and stores date_now + "#2".
	    				bug_count = bug_count + 1;
	    				
	    				dbh.set_daily_bug_limit(date_now.concat("#").concat(""+bug_count));
	    			 	        				
		    			// Keeps the limit check comparing against today now that today's record
		    			// exists.
		    			date_old = date_now;
		    			
		    			tv_error_msg.setText("Bug report sent successfully.");
		    			Toast.makeText(BugReportActivity.this, "Bug report sent successfully.", Toast.LENGTH_SHORT).show();
		    			
		    			easyTracker.send(MapBuilder.createEvent("ui_action","send_bug_report","btn_press",null).build());
		    			
	    			}else{
	    				suggestion_count = suggestion_count + 1;
	    				
	    				dbh.set_daily_suggestion_limit(date_now.concat("#").concat(""+suggestion_count));
	    				date_old = date_now;
		    			
		    			tv_error_msg.setText("Suggestion/Feedback sent successfully.");
		    			Toast.makeText(BugReportActivity.this, "Suggestion/Feedback sent successfully.", Toast.LENGTH_SHORT).show();
		    			
		    			easyTracker.send(MapBuilder.createEvent("ui_action","send_suggestion","btn_press",null).build());
		    			
	    			}
	    			
	    			// Runs only on success, so the text stays in the form for a retry after a
	    			// failed send.
	    			clear_input();
	    			
	    		}else if (res_br == 0){
	    			
	    			if(itype.equals("bug_report")){
	    				tv_error_msg.setText("Unable to submit bug report.");
	    				Toast.makeText(BugReportActivity.this, "Unable to send bug report.", Toast.LENGTH_SHORT).show();
	    				
	    			}else{
	    				tv_error_msg.setText("Unable to submit suggestion/queries.");
	    				Toast.makeText(BugReportActivity.this, "Unable to send suggestion/feedback.", Toast.LENGTH_SHORT).show();
	    				
	    			}
	    				
	    			
	    		}
	    		// Errors from dismissing the dialog are caught and ignored, and the reference is
	    		// dropped afterwards.
	    		if (pd.isShowing()){
					try {
						pd.dismiss();
						pd=null;
					} catch (Exception e) {
					}
	    		}
			   	cancel(true); 
		   }
		
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    // Fills the options menu with the help item.
	    inflater.inflate(R.menu.help, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The help item logs an analytics event and opens help; every other item goes to the
            // default handling.
            case R.id.m_help:
            	easyTracker.send(MapBuilder.createEvent("hw_action","help","hw_press",null).build());
            	MyFunctions.load_help(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
	}
	
	@Override
	public void onBackPressed() {
		
		// The hardware back key is logged as its own event, separate from the on-screen back
		// button.
		easyTracker.send(MapBuilder.createEvent("hw_action","back","hw_back",null).build());
         finish();		
	     
	    return;
	}
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the views under rootView; any exception is ignored so teardown still
            // finishes.
            MyFunctions.unbindReferences(this, R.id.rootView);
        } catch (Exception e) {
        }
    }
	
}
