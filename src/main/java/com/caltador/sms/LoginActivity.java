/*
 * Runs the login screen. It checks the email and password on the device, then calls the login API
 * on a background thread and sends the user to the dashboard, a ban alert or an error message. A
 * forgot-password dialog runs a second background task that calls the reset API. Both tasks share
 * the outer fields res, json_result and pd: onPreExecute sets res to 0 and shows a progress
 * dialog, and onPostExecute reads res. Cancelling the progress dialog cancels the task, and the
 * task's running flag then makes onPostExecute do nothing. Button and hardware presses are
 * reported to EasyTracker.
 */
package com.caltador.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private ProgressDialog pd;
	private API api;

	private EditText et_email, et_password;
	private Button btn_login, btn_register, btn_back, btn_forget;
	private TextView tv_error;
	private JSONObject json_result;
	private String email = "", password = "";
	private int res = 0;
	private DBHelper dbh;
	private LinearLayout header, footer;
	private EasyTracker easyTracker;
	Globals g;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock portrait for default
        this.easyTracker = EasyTracker.getInstance(this);
        dbh = new DBHelper(this);
		api = new API();

        // Holo themes start at Honeycomb (API 11), so older devices fall back to Theme_Black;
        // setTheme has to run before setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Black);
        } else {
            setTheme(android.R.style.Theme_Holo);
        }
        
		// Android only accepts window features before content is added, so this call must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		
		header = (LinearLayout) findViewById(R.id.header);
		footer = (LinearLayout) findViewById(R.id.footer);
		header.setBackgroundColor(getResources().getColor(R.color.bg_header));
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));

		et_email = (EditText) findViewById(R.id.loginEmail);
		et_email.setTextColor(Color.parseColor("#333333"));
		et_email.setCursorVisible(true);

		et_password = (EditText) findViewById(R.id.loginPassword);
		et_password.setTextColor(Color.parseColor("#333333"));
		et_password.setCursorVisible(true);
		// Clears any hint the layout set on the password field.
		et_password.setHint("");

		btn_login = (Button) findViewById(R.id.btnLogin);
		btn_register = (Button) findViewById(R.id.btnLinkToRegisterScreen);
		tv_error = (TextView) findViewById(R.id.login_error);
		btn_forget = (Button) findViewById(R.id.btnForgotPassword);
		
		btn_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_reset_dialog();
			}
		});
		
		btn_back = (Button) findViewById(R.id.btn_login_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
		        easyTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
                                "back",  // Event action (required)
                                "btn_press",   // Event label
                                null)            // Event value
                           .build());
				finish();						
			}
			
		});		
		
		// Login button Click Event
		btn_login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Stays false unless both password checks pass; only then does the network task
				// start.
				boolean passtest = false;
				// Connectivity is checked first, so offline the fields are not read or validated
				// and only the error is shown.
				if (MyFunctions.checkInternet(getApplicationContext())) {
					// Stored in fields rather than passed to execute, because
					// sync_api_login.doInBackground reads email and password from here.
					email = et_email.getText().toString();
					password = et_password.getText().toString();

					if (!MyFunctions.isEmailValid(email)) {
						tv_error.setText("Invalid email. Please check your email id.");
					} else {
						// Length must be 6 to 18 inclusive: "abc12" (5 characters) is rejected,
						// "abc123" (6) goes on to the character check.
						if (password.length() < 6 || password.length() > 18  || password.equalsIgnoreCase("")) {
							tv_error.setText("Invalid password. Please check your password.");
						} else if (MyFunctions.hasNonAlphaNumeric(password)) {
							tv_error.setText("Invalid password. Please check your password.");
						} else {
							passtest = true;
						}
		
						if(passtest) {
							// Send credentials to the server for verification
		    				tv_error.setText("Verifying user...");
							// A new task object is created on every press, because an AsyncTask
							// instance can be executed only once.
							new sync_api_login().execute();
						}
					}
				} else {
					tv_error.setText("Internet Connection Unavailable!");
					Toast.makeText(LoginActivity.this, "Internet Connection Unavailable.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
		        easyTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
                        "register",  // Event action (required)
                        "btn_press",   // Event label
                        null)            // Event value
                   .build());        
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(i);
				// Finishing takes the login screen off the back stack, so Back from registration
				// does not return here.
				finish();

			}
		});
	}
		
	/**
	 * Builds a dialog with an email field. Reset checks the email format first and connectivity
	 * second, then starts sync_api_reset with the email as its only argument (args[0]). Back just
	 * cancels the dialog.
	 */
	private void load_reset_dialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setMessage("Reset your password in 3 easy steps.\n\n1. Fill in your login email address below.\n\n2. We’ll email you a password reset link.\n\n3. Open the link & create a new password.\n\n");
		// Declared final so the anonymous Reset listener can read the typed email.
		final EditText et_reset_email = new EditText(this);
		et_reset_email.setHint("Enter login email here.");
		alert.setView(et_reset_email);

		alert.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String reset_email = et_reset_email.getText().toString();
				if(MyFunctions.isEmailValid(reset_email)) {
					if (MyFunctions.checkInternet(getApplicationContext())) {
						new sync_api_reset().execute(reset_email);
				        easyTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
			                        "reset_password",  // Event action (required)
			                        "btn_press",   // Event label
			                        null)            // Event value
			                   .build());						
					} else {
						Toast.makeText(LoginActivity.this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "Invalid E-mail ID.", Toast.LENGTH_SHORT).show();
				}
			} // End of onClick(DialogInterface dialog, int whichButton)
		});

		alert.setNegativeButton("Back",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.cancel();
				}
			}
		);
		alert.show();
	}

	/**
	 * Shown by sync_api_login.onPostExecute when the server reports success 2; OK only dismisses
	 * the dialog.
	 */
	private void alert_activation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage("Sorry, you have been banned for abusing our system. Please contact us at support@sms-support.example if you believe this is an error or to file a reconsideration request!")
		       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
	} 

	@Override
	public void onStart() {
	  super.onStart();
	  // EasyTracker's activityStart and activityStop calls are paired across onStart and onStop to
	  // report this screen.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

	// Menu related codes
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.m_help:
        		easyTracker.send(MapBuilder.createEvent("hw_action",   // Event category (required)
                        "help",  // Event action (required)
                        "hw_press",   // Event label
                        null)            // Event value
                   .build());         	        
	            MyFunctions.load_help(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		easyTracker.send(MapBuilder.createEvent("hw_action",   // Event category (required)
                "back",  // Event action (required)
                "hw_back",   // Event label
                null)            // Event value
           .build());
		// Back reports an analytics event, then closes the screen.
		finish();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Any exception from unbinding the root view's references is swallowed, so the activity is
	    // still destroyed.
	    try {
	    	MyFunctions.unbindReferences(this, R.id.rootView);
	    } catch (Exception e) {
	    	// do nothing
	    }
	}
	
	// Async Task for Query User Authentication from internet
	class sync_api_login extends AsyncTask<String, String, String> {
	    /**
	     * Set to false in onCancelled and checked by onPostExecute; doInBackground checks it only
	     * once, before the network call.
	     */
	    private volatile boolean running = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Reset so a result from an earlier attempt cannot carry over; 0 stands for failure.
			res = 0;
			pd = ProgressDialog.show(LoginActivity.this, "", "Logging in, Please wait...");
			// Cancelable, so pressing Back on the dialog runs the listener below, which cancels
			// the task and dismisses the dialog.
			pd.setCancelable(true);
	        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialogInterface) {
	                sync_api_login.this.cancel(true);
	                if (pd.isShowing())  {
	                	try {
		                	pd.dismiss();
		                	pd = null;
	                	} catch (Exception e) {
	                		// do nothing
	                	}
	                }
	            }
	        });
		}
		
		protected String doInBackground(String... args) {
			if(running) {
				try {
					// The server's "success" string is parsed into res: 1 logs the user in, 2
					// means banned, anything else is a failure. For example, "success":"1" makes
					// res 1, and the "data" object's uid, emailid and pname are then saved with
					// dbh.set_user_login_info.
					json_result = api.user_login(email, password);
					res = Integer.parseInt(json_result.getString("success"));
					if(res==1) {
						JSONObject c = json_result.getJSONObject("data");
						dbh.set_user_login_info(c.getInt("uid"), c.getString("emailid"), c.getString("pname"));
					}
				} catch(NullPointerException nex) {
					res = 0;
				} catch(IndexOutOfBoundsException nex) {
					res = 0;
				} catch(RuntimeException nex) {
					res = 0;
				} catch(Exception nex) {
					res = 0;
				}
			}
			return null;
		}
				
	    @Override
	    protected void onCancelled()
	    {
	        // Clears the "Verifying user..." status text.
	        running = false;
	        tv_error.setText("");
	        cancel(true);
	    }

	    @Override
		protected void onPostExecute(String file_url) {
	    	if(running) {
	    		if(res==1) {
	    			// finish only marks the login screen for closing, so the toast and the
	    			// dashboard start below still run, and Back from the dashboard does not return
	    			// here.
	    			finish();
			        easyTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
		                    "login",  // Event action (required)
		                    "btn_press",   // Event label
		                    null)            // Event value
		               .build());	
					Toast.makeText(LoginActivity.this, "User Verified.", Toast.LENGTH_SHORT).show();
					Intent submit = new Intent(getApplicationContext(),DashboardActivity.class);
					startActivity(submit);
	    		} else if(res==2) {
	    			alert_activation();
	    			tv_error.setText("User banned for abusing the system.");
	    	        easyTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
	    	                    "login",  // Event action (required)
	    	                    "banned",   // Event label
	    	                    null)            // Event value
	    	               .build());	    			
	    		} else {
	    			// login failed.
					Toast.makeText(LoginActivity.this, "Invalid E-mail/Password.", Toast.LENGTH_SHORT).show();
					tv_error.setText("Invalid E-mail/Password.");
	    		}
				// The progress dialog is dismissed after every result and the reference cleared;
				// any exception is ignored.
				if (pd.isShowing())  {
                	try {
	                	pd.dismiss();
	                	pd = null;
                	} catch (Exception e) {
                		// do nothing
                	}
                }
				cancel(true);
	    	} // If cancelled, do nothing...
		}
	}
	
	class sync_api_reset extends AsyncTask<String, String, String> {
	    private volatile boolean running = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			res = 0;
			pd = ProgressDialog.show(LoginActivity.this, "", "Resetting your Password...");
			pd.setCancelable(true);
	        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialogInterface) {
	                sync_api_reset.this.cancel(true);
	                if (pd.isShowing())  {
	                	try {
		                	pd.dismiss();
		                	pd = null;
	                	} catch (Exception e) {
	                		// do nothing
	                	}
	                }
	            }
	        });
		}
		
		protected String doInBackground(String... args) {
			if(running) {
				try {
					// args[0] is the email typed in the reset dialog.
					json_result = api.user_reset(args[0]);
					// If this throws, res keeps the 0 set in onPreExecute, which onPostExecute
					// reports as "No account found".
					res = Integer.parseInt(json_result.getString("success"));
				} catch(NullPointerException nex) {
					// do nothing.
				} catch(IndexOutOfBoundsException nex) {
					// do nothing.
				} catch(RuntimeException nex) {
					// do nothing.
				} catch(Exception nex) {
					// do nothing.
				}
			}
			return null;
		}
				
	    @Override
	    protected void onCancelled()
	    {
	        running = false;
	        // Clears the status text; onPostExecute then skips its handling because running is
	        // false.
	        tv_error.setText("");
	    }

	    @Override
		protected void onPostExecute(String file_url) {
	    	if(running) {
	    		// 1 means the email was sent, 2 means the server could not act, 0 means no
	    		// account. Any other value shows no toast, but the progress dialog is still
	    		// dismissed.
	    		if(res==1) {
					Toast.makeText(LoginActivity.this, "Reset password email sent. Please check your email inbox/spam.", Toast.LENGTH_LONG).show();
	    		} else if(res==2) {
	    			Toast.makeText(LoginActivity.this, "Unable to perform this action. Try again later.", Toast.LENGTH_SHORT).show();
	    		} else if(res==0) {
					Toast.makeText(LoginActivity.this, "No account found with that email address.", Toast.LENGTH_LONG).show();
	    		}
				if (pd.isShowing())  {
                	try {
	                	pd.dismiss();
	                	pd = null;
                	} catch (Exception e) {
                		// do nothing
                	}
                }
				cancel(true);
	    	} // If cancelled, do nothing...
		}
	}	
}
