/*
 * Calls API's methods against the replacement server, which JSONParser reaches over HTTP, and
 * checks the JSON they return. One test reads messages filtered by a language list, category and
 * flag. Another posts feedback and reads the same message again to see its counters move, and the
 * third points JSONParser at a closed port. The server starts once for the class, and all tests
 * share its state.
 */
package com.caltador.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** API through JSONParser against the replacement server: a GET that filters, a POST that changes its state, no server. */
@RunWith(RobolectricTestRunner.class)
public class APITest {

	private final API api = new API();

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	@Test
	public void get_sms_filters_by_language_category_and_native() throws Exception {
		// The language ids are joined by dashes, in the same shape get_lid returns. With the
		// fourth argument set to 1 more rows come back, yet every row stays in category 1 and
		// language 2 or 3.
		JSONArray latin = api.get_sms("2-3", 1, 0, 0, 0).getJSONArray("data");
		JSONArray all = api.get_sms("2-3", 1, 0, 1, 0).getJSONArray("data");
		assertTrue(latin.length() > 0 && all.length() > latin.length());
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			assertEquals(1, c.getInt("cid"));
			assertEquals("Friendship", c.getString("cname"));
			assertTrue(c.getInt("lid") == 2 || c.getInt("lid") == 3);
		}
	}

	@Test
	public void feedback_changes_the_counters() throws Exception {
		// The first row of category 6 is read before and after, so both reads must return the same
		// message first.
		JSONObject before = api.get_sms("1", 6, 0, 0, 0).getJSONArray("data").getJSONObject(0);
		int id = before.getInt("id");
		assertEquals("1", api.set_feedback(id, 2, 0).getString("success"));
		// set_feedback(id, 2, 0) adds one like, and set_feedback(id, 0, 4) adds 4 to rate and 1 to
		// rcount: rate 10 with rcount 2 becomes 14 with 3.
		assertEquals("1", api.set_feedback(id, 0, 4).getString("success"));
		JSONObject after = api.get_sms("1", 6, 0, 0, 0).getJSONArray("data").getJSONObject(0);
		assertEquals(before.getInt("lyk") + 1, after.getInt("lyk"));
		assertEquals(before.getInt("rate") + 4, after.getInt("rate"));
		assertEquals(before.getInt("rcount") + 1, after.getInt("rcount"));
		// An id of -1 matches no message, so success comes back as "0".
		assertEquals("0", api.set_feedback(-1, 1, 0).getString("success"));
	}

	@Test
	public void request_to_an_unreachable_server_gives_null() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and closing the socket straight away leaves
		// nothing listening there, so the request fails and makeHttpRequest returns null.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(new JSONParser().makeHttpRequest("http://127.0.0.1:" + port + "/api_v1_3/cat_all/uid/0/", "GET",
				new ArrayList<NameValuePair>()));
	}
}
