package com.caltador.library;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Thin client for the textfeed server. Each method sends exactly one request through the shared
 * jsonParser and returns its JSONObject unchanged, without inspecting it.
 */
public class API {
	private static String API = System.getProperty("api.server", "https://api.textfeed.example") + "/api_v1_3/";

	private static String STORE = "googleplay";

    private JSONParser jsonParser = new JSONParser();

    public API() {

	}

	/** Get Category List from server
     * @param lid language id
	 * @param nlang native language
	 * @return jsonobj
	 */
	public JSONObject get_cat(String lid, int nlang) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "cat/lid/" +lid+"/native/"+nlang+"/store/"+STORE+"/", "GET", params);

		// The store segment is always "googleplay", taken from STORE. For example, get_cat("1", 0)
		// requests API + "cat/lid/1/native/0/store/googleplay/".
		return jsonobj;
	}

	
	/** Get main content from server
     * @param lid language id
     * @param cid category id
     * @param sid subcategory id
	 * @param nlang native language
	 * @param sort_type sorting type
	 * @return jsonobj
	 */
	public JSONObject get_sms(String lid, int cid, int sid, int nlang, int sort_type) {
		// GET endpoints carry all their arguments in the URL path, so this list stays empty. For
		// example, lid "1", cid 3, sid 0, nlang 0 and sort_type 2 produce API +
		// "sms/lid/1/cid/3/sid/0/native/0/sort_type/2/".
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "sms/lid/"+lid+"/cid/"+cid+"/sid/"+sid+"/native/"+nlang+"/sort_type/"+sort_type+"/", "GET", params);

		return jsonobj;
	}

	/** Get all category content from server
     * @param uid user id
	 */
	public JSONObject get_cat_all(String uid) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "cat_all/uid/"+ uid +"/", "GET", params);

		return jsonobj;
	}

	
	/** Rate, hate, like or report to server
     * @param id message id
     * @param type rate, hate, like, report
	 * @param rval value
	 */
	public JSONObject set_feedback(int id, int type, int rval) {
		// Building Parameters
		JSONObject jsonobj = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The int id becomes a string, so 42 is sent as "42".
		params.add(new BasicNameValuePair("id", ""+id));
		
		// Getting JSON from URL
		if(type==0) { // rate
			// rval is sent only for rate (0) and report (3). For hate and like the value passed in
			// is ignored and the body holds only id.
			params.add(new BasicNameValuePair("rval", ""+rval));
			jsonobj = jsonParser.makeHttpRequest(API + "feedback_rate/", "POST", params);
		} else if(type==1) { // hate
			jsonobj = jsonParser.makeHttpRequest(API + "feedback_hate/", "POST", params);
		} else if(type==2) { // like
			jsonobj = jsonParser.makeHttpRequest(API + "feedback_like/", "POST", params);
		} else if(type==3) { // report
			params.add(new BasicNameValuePair("rval", ""+rval));
			jsonobj = jsonParser.makeHttpRequest(API + "feedback_report/", "POST", params);
		}
		
		// Holds the parser's result for a known type, or null for an unknown one.
		return jsonobj;
	}
	
	/** Send bug reports to developer
     * @param name Name
     * @param email Email address
	 * @param bug_info message
	 * @param dev_resolution
	 * @param dev_app_version
	 * @param dev_android_version
	 * @param dev_sdk_version
	 * @param dev_device_name
	 * @param dev_manufacturer
	 */
	public JSONObject email_bug_report(String name, String email, String bug_info, String dev_resolution,
                                       String dev_app_version, String dev_android_version, String dev_sdk_version, String dev_device_name,
                                       String dev_manufacturer) {

        // Each field becomes one HTML line followed by a blank line. For example, a resolution of
        // "1080x1920" and an app version of "2.1" start the text as "Resolution :
        // 1080x1920<br><br>App Version : 2.1<br><br>".
        String device_info = "Resolution : "+ dev_resolution +"<br><br>" +
                "App Version : "+ dev_app_version +"<br><br>" +
                "Android Version : "+ dev_android_version +"<br><br>" +
                "SDK Version : "+ dev_sdk_version +"<br><br>" +
                "Device Name : "+ dev_device_name +"<br><br>" +
                "Manufacturer : "+ dev_manufacturer +"<br><br>";

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("bug_info", bug_info));
		params.add(new BasicNameValuePair("device_info", device_info)); 
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "email_bugreport/", "POST", params);

		return jsonobj;
	}

	/** Send suggestion reports to developer
     * @param name Name
     * @param email Email address
	 * @param suggestion_info message
	 */
	public JSONObject email_suggestion_report(String name, String email, String suggestion_info) {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("suggestion_info", suggestion_info));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "email_suggestion/", "POST", params);

		return jsonobj;
	}

	/** User Login
     * @param email
	 * @param password
	 */
	public JSONObject user_login(String email, String password) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "user_login/", "POST", params);

		return jsonobj;
	}

	/** User Signup
	 * @param name
	 * @param email
	 * @param password
	 * @param gender
	 */
	public JSONObject user_signup(String name, String email, String password, int gender) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("gender", ""+gender));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "user_signup/", "POST", params);

		return jsonobj;
	}

	/** User Reset Password
	 * @param email
	 */
	public JSONObject user_reset(String email) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", email));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "user_reset/", "POST", params);

		return jsonobj;
	}

	/** Submit User Message
	 * @param uid
	 * @param lid
	 * @param cid
	 * @param content
	 */
	public JSONObject submit_message(String uid, int lid, int cid, String content) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uid", uid));
		// Here lid is an int, while search_sms and the GET methods take it as a String. Both forms
		// are sent as text.
		params.add(new BasicNameValuePair("lid", ""+lid));
		params.add(new BasicNameValuePair("cid", ""+cid));
		params.add(new BasicNameValuePair("content", content));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "submit_message/", "POST", params);

		return jsonobj;
	}

	/** Change User Profile Name
	 * @param uid
	 * @param pname
	 */
	public JSONObject set_pname(String uid, String pname) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("pname", pname));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "change_profile_name/", "POST", params);

		return jsonobj;
	}

	/** Search SMS
	 * @param keyword
	 * @param lid
	 * @param cid
	 * @param sid
	 * @param nlang
	 */
	public JSONObject search_sms(String keyword, String lid, int cid, int sid, int nlang) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("cid", ""+cid));
		params.add(new BasicNameValuePair("sid", ""+sid));
		// nlang is posted under the key "native", the same name as its path segment in the GET
		// endpoints.
		params.add(new BasicNameValuePair("native", ""+nlang));
		// Getting JSON from URL
		JSONObject jsonobj = jsonParser.makeHttpRequest(API + "search_sms/", "POST", params);

		return jsonobj;
	}

}
