/*
 * Runs a dashboard screen where a logged-in user writes a message, picks a language and a category
 * from two spinners, and posts it through API, with at most ten posts per calendar day. On
 * creation it reads the stored daily counter from DBHelper and resets it when the stored date is
 * not today. When online it starts sync_api_spinner, which loads user info and languages from the
 * database and categories and totals from the API, then fills the spinners. The submit button
 * checks the cap, the length and the selections, then runs sync_api_submit, whose success path
 * raises the counters and writes "date#count" back. The background tasks share json_result, res,
 * res_post and pd with the activity, and the settings dialog and menu lead to renaming through
 * sync_api_set_pname and to logout.
 */
package com.caltador.sms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and item-selected listener, so every button and both spinners land
 * in onClick or onItemSelected, which branch on the view id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DashboardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private LinearLayout header;
	private RelativeLayout footer;

	private Spinner sp_category, sp_language;

	private EditText et_content;
	private TextView tv_dailylimit, tv_error, tv_welcome, tv_submitted_count, tv_added_count;

	private Button btn_back, btnSubmit, btnSettings, btnPaste, btnClear;

	/**
	 * These are static, so the selections and counters outlive this instance and carry over to the
	 * next DashboardActivity in the same process. A value of -1 in sel_cid or sel_lid means
	 * nothing was chosen, and onClick then refuses to submit.
	 */
	private static int sel_cid = -1, sel_lid = -1, submit_count = 0, total_count = 0, added_count = 0;

	private ProgressDialog pd;
	private JSONObject json_result;
	/**
	 * sync_api_set_pname and sync_api_spinner write res, and sync_api_submit writes res_post. A
	 * value of 1 means the API's success field parsed to 1, and every other value, including 0 set
	 * by the exception handlers, counts as failure.
	 */
	private int res = 0, res_post = 0;

	private ArrayAdapter<String> adapter_language, adapter_category;
	private JSONArray cat_list;

	private String KEY_SUCCESS = "success";
	private String KEY_DATA = "data";

	/**
	 * content is copied from the text box when submit is clicked and read later by sync_api_submit
	 * on its worker thread. date_old is the date of the stored counter and may differ from
	 * date_now.
	 */
	private String content = "", date_old = "", date_now = "";
	
	private EasyTracker easyTracker;

	Globals g;
	private API api;
	private DBHelper dbh;

	/**
	 * These are parallel lists: cname[i] goes with cid[i] and language[i] with lid[i], so a
	 * spinner position indexes the id list directly. Index 0 of user_info is sent as the user id
	 * in API calls, and index 2 is shown as the profile name.
	 */
	public ArrayList<String> user_info = new ArrayList<String>();
	public ArrayList<String> cname = new ArrayList<String>();
	public ArrayList<Integer> cid = new ArrayList<Integer>();
	public ArrayList<String> language = new ArrayList<String>();
	public ArrayList<Integer> lid = new ArrayList<Integer>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g = Globals.getInstance();
		dbh = new DBHelper(this);
		api = new API();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Black);
		} else {
			setTheme(android.R.style.Theme_Holo);
		}

		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		easyTracker = EasyTracker.getInstance(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.user_dashboard);

		header = (LinearLayout) findViewById(R.id.header);
		footer = (RelativeLayout) findViewById(R.id.footer);

		header.setBackgroundColor(this.getResources().getColor(R.color.bg_header));
		footer.setBackgroundColor(this.getResources().getColor(R.color.bg_header));

		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setTextColor(Color.parseColor("#333333"));
		et_content.setCursorVisible(true);
		et_content.setHint("");

		btnSettings = (Button) findViewById(R.id.btn_settings);
		btnSettings.setOnClickListener(this);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);

		btnPaste = (Button) findViewById(R.id.btnPaste);
		btnPaste.setOnClickListener(this);

		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_dailylimit = (TextView) findViewById(R.id.tv_dailyLimit);
		tv_submitted_count = (TextView) findViewById(R.id.tv_validcount);
		tv_added_count = (TextView) findViewById(R.id.tv_invalidcount);
		tv_welcome = (TextView) findViewById(R.id.tv_welcome);

		sp_language = (Spinner) findViewById(R.id.spinner_language);
		sp_language.setOnItemSelectedListener(this);

		sp_category = (Spinner) findViewById(R.id.spinner_category);
		sp_category.setOnItemSelectedListener(this);

		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		// Day, zero-based month and year are joined with '-'. For example, day 5 of the third month
		// gives "5-2-" followed by the four-digit year. The string is only compared for equality
		// against the stored one and never parsed back.
		date_now = "" + mDay + "-" + mMonth + "-" + mYear;

		// stored as "<date>#<count>"
		String dsl = dbh.get_daily_submit_limit();

		// With no stored record, today becomes the record date with zero posts. A stored
		// "<date>#3" splits into date_old "<date>" and submit_count 3.
		if (dsl == null) {
			date_old = date_now;
			submit_count = 0;
		} else {
			String[] splitarray = dsl.split("#");
			date_old = splitarray[0];
			submit_count = Integer.parseInt(splitarray[1]);
		}

		// A record from an earlier day sets the count to zero but keeps the old date_old. The cap
		// test in onClick then fails on its date clause until a successful post sets date_old to
		// today.
		if (!date_now.contentEquals(date_old)) {
			submit_count = 0;
		}

		// Offline, only user_info is read. The spinners get no adapter and the counters show
		// placeholder text.
		if (MyFunctions.checkInternet(getApplicationContext())) {
			new sync_api_spinner().execute();
		} else {
			user_info = dbh.get_user_info();
			tv_welcome.setText("Welcome, User !");
			tv_dailylimit.setText("Daily Limit : 0");
			tv_submitted_count.setText("Count : 0");
			tv_added_count.setText("Added : Unavailable");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
		case R.id.spinner_language:
			// The spinner positions line up with lid and cid because the adapters are built from
			// language and cname in the same order as those lists.
			sel_lid = lid.get(parent.getSelectedItemPosition());
			break;
		case R.id.spinner_category:
			sel_cid = cid.get(parent.getSelectedItemPosition());
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			easyTracker.send(MapBuilder.createEvent("ui_action", "back", "btn_press", null).build());
			finish();
			break;
		case R.id.btn_settings:
			load_settings_dialog();
			break;
		case R.id.btnClear:
			easyTracker.send(MapBuilder.createEvent("ui_action", "clear", "btn_press", null).build());
			et_content.setText("");
			tv_error.setText("");
			// When setSelection(0, false) changes the selection, onItemSelected runs and sets
			// sel_lid and sel_cid to the ids of the first entries.
			sp_language.setSelection(0, false);
			sp_category.setSelection(0, false);
			Toast.makeText(this, "Input Cleared.", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnPaste:
			easyTracker.send(MapBuilder.createEvent("ui_action", "paste", "btn_press", null).build());
			// Below API 11 only the text clipboard exists. From API 11 the first item of the
			// primary clip is coerced to text. In both cases the pasted text replaces the box's
			// contents instead of being inserted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard.hasText()) {
					String str = clipboard.getText().toString();
					et_content.setText(str);
					Toast.makeText(this, "Pasted.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "No Content Found.", Toast.LENGTH_SHORT).show();
				}
			} else {
				android.content.ClipboardManager mClipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (mClipboard.hasPrimaryClip()) {
					String str = mClipboard.getPrimaryClip().getItemAt(0).coerceToText(this).toString();
					et_content.setText(str);
					Toast.makeText(this, "Pasted.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "No Content Found.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btnSubmit:
			content = et_content.getText().toString();
			if (MyFunctions.checkInternet(getApplicationContext())) {
				// The checks run in this order: connection, daily cap, length, selections. Length
				// must exceed 15, so a 15-character message is rejected and a 16-character one
				// passes.
				if (date_now.contentEquals(date_old) && submit_count >= 10) {
					tv_error.setText("You can submit only 10 messages per day.");
				} else {
					if (content.length() <= 15) {
						tv_error.setText("Message content too short.");
					} else {
						if (sel_cid != -1 && sel_lid != -1) {
							tv_error.setText("Posting message...");
							new sync_api_submit().execute();
						} else {
							tv_error.setText("Invalid language/category");
						}
					}
				}
			} else {
				tv_error.setText("Internet Connection Unavailable.");
				Toast.makeText(this, "Internet Connection Unavailable!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void load_settings_dialog() {
		// In the items listener, which is the index in this array: 0 opens the rename dialog only
		// when online, and 1 logs out.
		CharSequence[] options = new CharSequence[] { "Change Profile Name", "Logout", };
		AlertDialog.Builder settings = new AlertDialog.Builder(DashboardActivity.this);
		settings.setPositiveButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		settings.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (MyFunctions.checkInternet(getApplicationContext())) {
						dialog.dismiss();
						load_change_profile_name_dialog();
					} else {
						Toast.makeText(DashboardActivity.this, "Internet Connection Required!", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (which == 1) {
					dialog.dismiss();
					easyTracker.send(MapBuilder.createEvent("ui_action", "logout", "btn_press", null).build());
					user_logout();
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = settings.create();
		alert.show();
	}

	/**
	 * The stored session is cleared through dbh before LoginActivity starts.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LoginActivity in the task,
	 * and finish() removes this screen.
	 */
	private void user_logout() {
		dbh.logout_user();
		Toast.makeText(this, "User Logged Out.", Toast.LENGTH_SHORT).show();
		Intent login = new Intent(getApplicationContext(), LoginActivity.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(login);
		finish();
	}

	private void load_change_profile_name_dialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Needs user_info to hold at least three entries. onCreate fills it when offline and
		// sync_api_spinner otherwise.
		alert.setMessage("Current Profile Name : \n" + user_info.get(2)
				+ "\n\nOnly Alpha-Numeric characters & period [A-Z][0-9][.] of length 6-30 characters allowed.\n\nNew Profile Name");
		final EditText et_new_pname = new EditText(this);
		alert.setView(et_new_pname);

		alert.setPositiveButton("Change", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String new_pname = et_new_pname.getText().toString();
				// The bounds are inclusive, so a 5-character name fails and 6 or 30 characters
				// pass. Either failure shows a toast and reopens this dialog so the user can try
				// again. The request is sent only when both checks pass.
				if (new_pname.length() >= 6 && new_pname.length() <= 30) {
					if (MyFunctions.isInvalidProfileName(new_pname)) {
						Toast.makeText(DashboardActivity.this,
								"Only alpha-numeric characters & dot [A-Z / 0-9 / .] allowed.", Toast.LENGTH_LONG)
								.show();
						load_change_profile_name_dialog();
					} else {
						new sync_api_set_pname().execute(new String[] { new_pname });
					}
				} else {
					Toast.makeText(DashboardActivity.this, "Profile name must be between 6-30 characters.",
							Toast.LENGTH_LONG).show();
					load_change_profile_name_dialog();
				}
			}
		});
		alert.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * activityStart here and activityStop in onStop together mark the span when the screen is
	 * visible for analytics.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Sends the user id and the proposed name. Its progress dialog cannot be cancelled, so the
	 * user waits for the answer.
	 */
	class sync_api_set_pname extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			res = 0;
			pd = ProgressDialog.show(DashboardActivity.this, "", "Verifying profile name, Please wait...");
			pd.setCancelable(false);
		}

		protected String doInBackground(String... args) {
			try {
				// Every exception, including a null result or a missing success key, leaves res at
				// 0. onPostExecute then reports the name as taken.
				json_result = api.set_pname(user_info.get(0), args[0]);
				res = Integer.parseInt(json_result.getString(KEY_SUCCESS));
			} catch (NullPointerException e) {
				res = 0;
			} catch (IndexOutOfBoundsException e) {
				res = 0;
			} catch (RuntimeException e) {
				res = 0;
			} catch (Exception e) {
				res = 0;
			}
			// The name argument is returned so onPostExecute gets the new name without another
			// field.
			return args[0];
		}

		protected void onPostExecute(String new_pname) {
			if (res == 1) {
				dbh.change_user_pname(new_pname);
				// user_info is kept in step with the database so that the rename dialog, when
				// reopened, shows the new current name.
				user_info.set(2, new_pname);
				tv_welcome.setText("Welcome, " + new_pname + " !");
				Toast.makeText(DashboardActivity.this, "Profile name changed!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DashboardActivity.this, "Profile name taken already. Please choose another profile name.", Toast.LENGTH_LONG).show();
				load_change_profile_name_dialog();
			}
			if (pd.isShowing()) {
				try {
					pd.dismiss();
					pd = null;
				} catch (Exception e) {
				}
			}
			easyTracker.send(MapBuilder.createEvent("ui_dialog_action", "change_pname", "btn_press", null)
					.build());
			cancel(true);
		}
	}

	/**
	 * Posts the message with the selected ids. Unlike the rename task, its progress dialog can be
	 * cancelled, and cancelling calls cancel(true) on the task.
	 */
	class sync_api_submit extends AsyncTask<String, String, String> {
		private volatile boolean running = true;

		protected void onPreExecute() {
			super.onPreExecute();
			res_post = 0;
			pd = ProgressDialog.show(DashboardActivity.this, "", "Posting Message, Please wait...");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					sync_api_submit.this.cancel(true);
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
					}
				}
			});
		}

		protected String doInBackground(String... args) {
			// running is checked only before the request starts. Once the task is cancelled,
			// AsyncTask calls onCancelled instead of onPostExecute, so the result of a request
			// already in flight is dropped.
			if (running) {
				try {
					json_result = api.submit_message(user_info.get(0), sel_lid, sel_cid, content);
					res_post = Integer.parseInt(json_result.getString(KEY_SUCCESS));
				} catch (NullPointerException e) {
					res_post = 0;
				} catch (IndexOutOfBoundsException e) {
					res_post = 0;
				} catch (RuntimeException e) {
					res_post = 0;
				} catch (Exception e) {
					res_post = 0;
				}
			}
			return null;
		}



		/**
		 * Clears the "Posting message..." status that onClick set before this task started.
		 */
		protected void onCancelled() {
			running = false;
			tv_error.setText("");
			cancel(true);
		}

		protected void onPostExecute(String x) {
			if (running) {
				if (res_post == 1) {
					// For example, going from 9 to 10 stores "<today>#10". Setting date_old to
					// today then makes the next submit hit the cap, even when the count had just
					// been reset from a stale date.
					submit_count++;
					total_count++;
					dbh.set_daily_submit_limit(date_now.concat("#").concat("" + submit_count));
					date_old = date_now;
					tv_error.setText("Message submitted successfully.");
					tv_dailylimit.setText("Daily Limit : " + submit_count + "/10");
					tv_submitted_count.setText("Submitted : " + total_count);
					Toast.makeText(DashboardActivity.this, "Message Posted.", Toast.LENGTH_SHORT).show();

					easyTracker.send(MapBuilder.createEvent("ui_action", "post", "btn_press", null).build());
					
					et_content.setText("");
					sp_category.setSelection(-1);
					sp_language.setSelection(-1);
				} else {
					tv_error.setText("Unable to post message. Please try again later.");
					Toast.makeText(DashboardActivity.this, "Unable to post message.", Toast.LENGTH_SHORT).show();
				}
				if (pd.isShowing()) {
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
					}
				}
				cancel(true);
			}
		}
	}

	/**
	 * Loads everything the spinners and counters need: user info, language ids and names from the
	 * database, then categories and totals from the API. Its progress dialog can be cancelled like
	 * the submit task's.
	 */
	class sync_api_spinner extends AsyncTask<String, String, String> {
		private volatile boolean running = true;

		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are emptied first because the category loop appends to cid and cname.
			// Without this, a second run would list every category twice.
			clear_data();
			res = 0;
			pd = ProgressDialog.show(DashboardActivity.this, "", "Almost there, Please wait...");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					sync_api_spinner.this.cancel(true);
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
					}
				}
			});
		}

		protected String doInBackground(String... args) {
			if (running) {
				try {
					// The database reads are inside the try block, so a failure there also leaves
					// res at 0 and shows the "Unavailable" texts.
					user_info = dbh.get_user_info();
					lid = dbh.get_user_lid();
					language = dbh.get_user_languages();

					json_result = api.get_cat_all(user_info.get(0));
					res = Integer.parseInt(json_result.getString(KEY_SUCCESS));
					// Categories and totals are parsed only when success is 1. Each array element
					// must carry a "cid" integer and a "cname" string, and SUBMIT_COUNT and
					// SUBMIT_ADDED_COUNT must parse as integers, or res falls back to 0.
					if (res == 1) {
						cat_list = json_result.getJSONArray(KEY_DATA);
						int cat_list_count = cat_list.length();

						for (int i = 0; i < cat_list_count; i++) {
							JSONObject c = cat_list.getJSONObject(i);
							cid.add(c.getInt("cid"));
							cname.add(c.getString("cname"));
						}
						total_count = Integer.parseInt(json_result.getString("SUBMIT_COUNT"));
						added_count = Integer.parseInt(json_result.getString("SUBMIT_ADDED_COUNT"));
					}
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

		/**
		 * Clears the status line only. The cancel listener has already dismissed the dialog, and
		 * the spinners stay unfilled.
		 */
		protected void onCancelled() {
			running = false;
			tv_error.setText("");
		}

		protected void onPostExecute(String x) {
			if (running) {
				// On success, building the adapters from the parallel lists keeps spinner
				// positions aligned with lid and cid, which onItemSelected relies on.
				if (res == 1) {
					adapter_language = new ArrayAdapter<String>(DashboardActivity.this,
							android.R.layout.simple_spinner_item, language);
					adapter_language.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_language.setAdapter(adapter_language);
					adapter_category = new ArrayAdapter<String>(DashboardActivity.this,
							android.R.layout.simple_spinner_item, cname);
					adapter_category.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_category.setAdapter(adapter_category);
					tv_welcome.setText("Welcome, " + user_info.get(2) + " !");
					tv_dailylimit.setText("Daily Limit : " + submit_count + "/10");
					tv_submitted_count.setText("Submitted : " + total_count);
					tv_added_count.setText("Added : " + added_count);
				} else {
					tv_welcome.setText("Welcome, " + user_info.get(2) + " !");
					tv_dailylimit.setText("Daily Limit : Unavailable");
					tv_submitted_count.setText("Count : Unavailable");
					tv_added_count.setText("Added : Unavailable");
				}
				if (pd.isShowing()) {
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
					}
				}
				cancel(true);
			}
		}
	}

	/**
	 * Empties the five shared lists. It runs on the UI thread in onPreExecute, before the worker
	 * refills them.
	 */
	private void clear_data() {
		cname.clear();
		cid.clear();
		language.clear();
		lid.clear();
		user_info.clear();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// These menu entries match the settings dialog, but the rename entry here opens the dialog
		// without the internet check that the dialog option makes.
		switch (item.getItemId()) {
		case R.id.m_help:
			easyTracker.send(MapBuilder.createEvent("hw_action", "help", "hw_press", null).build());
			MyFunctions.load_help(this);
			result = true;
			break;
		case R.id.m_change_pname:
			easyTracker.send(MapBuilder.createEvent("hw_action", "change_profile_name", "hw_press", null).build());
			load_change_profile_name_dialog();
			result = true;
			break;
		case R.id.m_logout:
			easyTracker.send(MapBuilder.createEvent("hw_action", "logout", "hw_press", null).build());
			user_logout();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * The hardware back key logs its own event and then finishes, the same as the on-screen back
	 * button.
	 */
	public void onBackPressed() {
		easyTracker.send(MapBuilder.createEvent("hw_action", "back", "hw_back", null).build());
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unbindReferences is swallowed, so destruction goes on whatever the
		// view tree's state.
		try {
			MyFunctions.unbindReferences(this, R.id.rootView);
		} catch (Exception e) {
		}
	}
}
