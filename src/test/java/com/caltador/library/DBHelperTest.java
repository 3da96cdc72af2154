/*
 * Tests DBHelper on the database it copies from the lnsdb.sqlite asset, covering language choices
 * read back as a dash-joined id string and storing, reading and paging favourites. createDataBase
 * runs before every test, and checkDataBase must then report the database present.
 */
package com.caltador.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DBHelper over the lnsdb.sqlite asset that createDataBase copies, as SmsActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private DBHelper dbh;

	@Before
	public void copy_asset() throws Exception {
		dbh = new DBHelper(RuntimeEnvironment.getApplication());
		dbh.createDataBase();
		assertTrue(dbh.checkDataBase());
	}

	@Test
	public void language_selection_round_trip() {
		String[] languages = dbh.get_languages();
		boolean[] selected = dbh.get_languages_selected();
		// Language names, their flags and the user language list all have the same length and are
		// indexed alike.
		assertEquals(languages.length, selected.length);
		assertEquals(dbh.get_user_languages().size(), languages.length);
		// On a fresh copy only language 1 is chosen.
		assertEquals("1", dbh.get_lid());

		ArrayList<Integer> lids = dbh.get_user_lid();
		for (int i = 0; i < selected.length; i++) {
			// Index i in selected lines up with index i in get_user_lid's ids.
			selected[i] = lids.get(i) == 1 || lids.get(i) == 4 || lids.get(i) == 21;
		}
		dbh.set_languages_selected(languages, selected);
		// The chosen ids are joined by dashes in list order, so 1, 4 and 21 give "1-4-21".
		assertEquals("1-4-21", dbh.get_lid());
		assertArrayEquals(selected, dbh.get_languages_selected());

		dbh.set_languages_selected(languages, new boolean[languages.length]);
		// Choosing no language gives an empty string.
		assertEquals("", dbh.get_lid());
	}

	@Test
	public void favourite_set_unset_and_page() {
		// Each argument is expected to land in the Sms field checked below, in this order.
		dbh.set_favourite(7, 3, "Funny", 1, "A message", 4, 1, 9, 2, 5, "Asha");
		assertTrue(dbh.is_favourite(7));
		Sms sms = dbh.get_favourites(0).get(0);
		assertEquals(7, sms.id);
		assertEquals(3, sms.cid);
		assertEquals("Funny", sms.cname);
		assertEquals("1", sms.language);
		assertEquals("A message", sms.content);
		assertEquals(4, sms.lyk);
		assertEquals(1, sms.hate);
		assertEquals(9, sms.rate);
		assertEquals(2, sms.rcount);
		assertEquals(5, sms.uid);
		assertEquals("Asha", sms.uname);

		dbh.set_unfavourite(7);
		assertFalse(dbh.is_favourite(7));
		assertEquals(0, (int) dbh.get_favourites_count());

		for (int id = 1; id <= 21; id++) {
			dbh.set_favourite(id, 1, "Love", 1, "Text " + id, 0, 0, 0, 0, 1, "Team");
		}
		assertEquals(21, (int) dbh.get_favourites_count());
		// A page holds 20 favourites, so 21 fill page 0 and leave one on page 1, the last one
		// inserted, id 21.
		assertEquals(20, dbh.get_favourites(0).size());
		ArrayList<Sms> second = dbh.get_favourites(1);
		assertEquals(1, second.size());
		assertEquals(21, second.get(0).id);
	}
}
