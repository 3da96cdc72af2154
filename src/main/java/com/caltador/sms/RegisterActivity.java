/*
 * Runs a sign-up screen that checks a name, email, matching passwords and a gender on the device,
 * then sends them to the signup service on a worker thread and reports the numeric result. The
 * register click copies the text views into fields. The sync_api_signup task reads those fields,
 * stores the parsed outcome in res, and onPostExecute turns codes 1 to 3 into a message and an
 * analytics event. Code 1 also opens an activation dialog that leads to LoginActivity. Cancelling
 * the progress dialog cancels the task, and onCancelled then clears the error text instead of
 * reporting an outcome.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.MyFunctions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private Button btn_register;
	private Button btn_login;
	private EditText et_name;
	private EditText et_email;
	private EditText et_password;
	private EditText et_confirm_password;
	private TextView tv_error;
	private ProgressDialog pd;
	private API api;
	/**
	 * Outcome code from the last signup attempt; 0 stands for failure or an unreadable reply, and
	 * 1, 2 and 3 are the codes onPostExecute reports.
	 */
	private int res = 0;

	private String name = "";
	private String email = "";
	private String password = "";
	private String confirm_password = "";
	private String error_msg = "";
	private JSONObject json_result;
	private Spinner sp_gender;
	Globals g;
	private ArrayAdapter<String> dataAdapter;
	/**
	 * Holds -1 until the spinner reports a selection, and registration is refused while it is -1;
	 * after that it holds the 1/0 value sent to the signup call.
	 */
	private int gender = -1;
	/**
	 * Order matters: the listener maps position 0 to gender 1 and any other position to 0.
	 */
	private String[] gender_options = { "Male", "Female" };
	private LinearLayout header;
	private LinearLayout footer;
	private EasyTracker easyTracker;
	private Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Force the screen to portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The theme is chosen before setContentView so the inflated layout picks it up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setTheme(android.R.style.Theme_Black);
		else
			setTheme(android.R.style.Theme_Holo);
		// Window features must be requested before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		api = new API();
		easyTracker = EasyTracker.getInstance(this);

		header = (LinearLayout) findViewById(R.id.header);
		footer = (LinearLayout) findViewById(R.id.footer);
		header.setBackgroundColor(getResources().getColor(R.color.bg_header));
		footer.setBackgroundColor(getResources().getColor(R.color.bg_header));

		sp_gender = (Spinner) findViewById(R.id.sp_gender);
		et_name = (EditText) findViewById(R.id.registerName);
		et_name.setTextColor(Color.parseColor("#333333"));

		et_email = (EditText) findViewById(R.id.registerEmail);
		et_email.setTextColor(Color.parseColor("#333333"));

		et_password = (EditText) findViewById(R.id.registerPassword);
		et_password.setTextColor(Color.parseColor("#333333"));

		et_confirm_password = (EditText) findViewById(R.id.registerConfirmPassword);
		et_confirm_password.setTextColor(Color.parseColor("#333333"));

		btn_register = (Button) findViewById(R.id.btnRegister);
		btn_login = (Button) findViewById(R.id.btnLinkToLoginScreen);
		tv_error = (TextView) findViewById(R.id.register_error);
		btn_back = (Button) findViewById(R.id.btn_register_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				easyTracker.send(MapBuilder
						.createEvent("ui_action", "back", "btn_press", null)
						.build());
				finish();
			}
		});
		// spinner data binding
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gender_options);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		sp_gender.setAdapter(dataAdapter);
		sp_gender.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// For example, choosing "Female" (position 1) stores 0, and "Male" (position 0)
				// stores 1.
				if (pos == 0)
					gender = 1;
				else
					gender = 0;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Validation runs only when the connectivity check passes. The checks run in order
				// (name length, name characters, email, password match, password length and
				// characters, gender), and the first failing check sets tv_error and stops.
				if (MyFunctions.checkInternet(getApplicationContext())) {
					name = et_name.getText().toString();
					email = et_email.getText().toString();
					password = et_password.getText().toString();
					confirm_password = et_confirm_password.getText()
							.toString();
					// The accepted name length is 3 to 21 characters, so "Al" (2) and a
					// 22-character name are both rejected; the == 0 test is already covered by <
					// 3.
					if (name.length() < 3 || name.length() == 0
							|| name.length() >= 22) {
						tv_error.setText("Please enter a valid name.");
					} else if (MyFunctions.hasNonAlphaNumeric(name)) {
						tv_error.setText("Invalid sender name. Only alphanumeric characters allowed.");
					} else if (!MyFunctions.isEmailValid(email))
						tv_error.setText("Invalid E-mail. Please check your mail id.");
					else if (!password.contentEquals(confirm_password))
						tv_error.setText("Password doesnt match. Make sure both are same.");
					else if (password.length() < 6
							|| password.length() > 18
							|| MyFunctions.hasNonAlphaNumeric(password))
						tv_error.setText("Password can contain only 6-18 alpha-numeric characters.");
					else if (gender == -1)
						tv_error.setText("Please select a gender.");
					else {
						tv_error.setText("Signing up, Please wait...");
						// The task takes no arguments and reads the name, email, password and
						// gender fields set just above.
						new sync_api_signup().execute();
					}
				} else {
					tv_error.setText("Internet Connection Unavailable.");
					Toast toast = Toast.makeText(RegisterActivity.this,
							"Internet Connection Unavailable!",
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// finish() only schedules this screen to close, so the event send and the start of
				// LoginActivity below still run.
				finish();
				easyTracker
						.send(MapBuilder
								.createEvent("ui_action", "login", "btn_press",
										null).build());

				Intent i = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Shown only for result code 1; pressing OK closes the dialog and this screen and opens the
	 * login screen.
	 */
	private void alert_activation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("" + "An activation email has been sent to your email id, Please click on "
				+ "the activation link to activate your account. Also check spam/junk folder"
				+ " incase mail is not found in inbox. After successful activation login with "
				+ "your credentials.");
		builder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
						Intent i = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(i);

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	class sync_api_signup extends AsyncTask<String, String, String> {
		/**
		 * Set to false by onCancelled; doInBackground and onPostExecute do their work only while
		 * it is true.
		 */
		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting here keeps a code from an earlier attempt from being reported if this
			// attempt fails.
			res = 0;
			pd = ProgressDialog.show(RegisterActivity.this, "",
					"Signing up, Please wait...");
			// A cancelable progress dialog lets the user abandon the request; its cancel listener
			// cancels the task and drops the dialog reference.
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					cancel(true);
					if (pd.isShowing())
						try {
							pd.dismiss();
							pd = null;
						} catch (Exception e) {
						}
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
					// This is a blocking network call, so it runs on the worker thread, not in the
					// click handler.
					json_result = api.user_signup(name, email, password,
							gender);
					// The reply's "success" string is parsed as an integer, so "2" means the email
					// is already registered. A null reply, a missing key or a non-numeric value
					// throws, and every catch below leaves res at 0.
					res = Integer.parseInt(json_result.getString("success"));
				} catch (NullPointerException e) {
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
			// When the task is cancelled, onCancelled runs on the UI thread; clearing running and
			// the status text means no outcome is shown for this attempt.
			running = false;
			tv_error.setText("");
			cancel(true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				// Code 0 shows the generic failure. A value other than 0 to 3 shows no message,
				// but the progress dialog is still dismissed below.
				if (res == 0) {
					easyTracker
							.send(MapBuilder
									.createEvent("ui_action", "signup",
											"error", null).build());
					tv_error.setText("Unable to perform this action.");
					Toast toast = Toast.makeText(RegisterActivity.this,
							"Unable to perform this action. Please try again later.",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				if (res == 1) {
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "signup",
									"verify_email", null).build());
					// The activation dialog is the route to the login screen after a successful
					// signup; this screen stays open until OK is pressed.
					alert_activation();
					tv_error.setText("Verify your email id to login.");
					Toast toast = Toast.makeText(RegisterActivity.this,
							"Verify your email to login.", Toast.LENGTH_SHORT);
					toast.show();
				} else if (res == 2) {
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "signup",
									"email_exists", null).build());
					tv_error.setText("An account already exists with this email id.");
					Toast toast = Toast.makeText(RegisterActivity.this,
							"An account already exists with this email id.",
							Toast.LENGTH_SHORT);
					toast.show();
				} else if (res == 3) {
					easyTracker.send(MapBuilder
							.createEvent("ui_action", "signup",
									"verify_email_pending", null)
							.build());
					tv_error.setText("Account verification pending. Please verify your E-mail.");
					Toast toast = Toast.makeText(
							RegisterActivity.this,
							"Account verification pending. Please verify your E-mail.",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				// The progress dialog is dismissed only after the outcome is shown, and any error
				// while dismissing is ignored.
				if (pd.isShowing())
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
					}
				cancel(true);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activityStart and activityStop calls are paired in onStart and onStop so analytics
		// tracks the time this screen is visible.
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
		// Stays true when the help item is handled here; other items take the superclass result.
		boolean ret_val = true;
		switch (item.getItemId()) {
		case R.id.m_help:
			easyTracker.send(MapBuilder.createEvent("hw_action", "help",
					"hw_press", null).build());
			MyFunctions.load_help(RegisterActivity.this);
			break;
		default:
			ret_val = super.onOptionsItemSelected(item);
			break;
		}
		return ret_val;
	}

	@Override
	public void onBackPressed() {
		// The back-key event is logged before finish(), so the press is recorded as this screen
		// closes.
		easyTracker.send(MapBuilder.createEvent("hw_action", "back", "hw_back",
				null).build());
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Releases view references under rootView when the screen is destroyed; any exception
			// is swallowed so teardown continues.
			MyFunctions.unbindReferences(this, R.id.rootView);
		} catch (Exception e) {
		}

	}
}
