/*
 * Runs GCMRegistrationService against the replacement server and checks the three keys it keeps in
 * default shared preferences: gcm_device_id, gcm_reg_id and gcm_retry_count. register builds the
 * service and calls onHandleIntent on a separate thread, waiting up to 20 s for it. The server
 * address comes from a system property, which one test points at an unreachable port to force
 * failures. tearDown always restores that property.
 */
package com.caltador.latestnewsms.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrationServiceTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so tearDown can restore the property after a test changes it.
     */
    private String origin;

    @Before
    public void setUp() throws Exception {
        origin = ReplacementServer.ensureStarted().getOrigin();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        System.setProperty(ReplacementServer.PROPERTY, origin);
    }

    /** Runs the service's work on a worker thread, as an IntentService does. */
    private void register(Intent intent) throws Exception {
        GCMRegistrationService service = Robolectric.buildIntentService(GCMRegistrationService.class, intent)
                .create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // The timed join keeps a stuck request from blocking the test past 20000 ms, and the
        // assertions then read whatever the preferences hold.
        worker.join(20000);
    }

    @Test
    public void registersAndAgainOnTokenRefresh() throws Exception {
        register(new Intent(app, GCMRegistrationService.class));
        // The default of 0 makes a missing id fail the check below.
        int deviceId = prefs.getInt("gcm_device_id", 0);
        assertTrue(deviceId > 0);
        // The stored token must end with the scope and this app's sender id, joined by colons.
        assertTrue(prefs.getString("gcm_reg_id", "").endsWith(":" + GoogleCloudMessaging.INSTANCE_ID_SCOPE + ":" + app.getString(com.caltador.latestnewsms.R.string.gcm_sender_id)));
        // A default of -1 tells a missing key apart from a stored 0: success resets the count to
        // 0.
        assertEquals(0, prefs.getInt("gcm_retry_count", -1));

        // a token refresh starts registration again, which keeps the device id the server gave
        prefs.edit().remove("gcm_reg_id").apply();
        // The token-refresh service only queues the registration service, which is then read from
        // the application's started-service queue and run by hand.
        Robolectric.buildService(GCMInstanceIDService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), started.getComponent().getClassName());
        register(started);
        // Registering again keeps the device id stored by the first run.
        assertEquals(deviceId, prefs.getInt("gcm_device_id", 0));
        assertTrue(prefs.contains("gcm_reg_id"));
    }

    @Test
    public void serverRefusalKeepsNothing() throws Exception {
        // With 999 already stored, the server refuses. Afterwards no token is stored, the id is
        // left as it was, and no retry is counted.
        prefs.edit().putInt("gcm_device_id", 999).apply();
        register(new Intent(app, GCMRegistrationService.class));
        assertNull(prefs.getString("gcm_reg_id", null));
        assertEquals(999, prefs.getInt("gcm_device_id", 0));
        assertEquals(0, prefs.getInt("gcm_retry_count", 0));
    }

    @Test
    public void failuresCountUntilSuccess() throws Exception {
        System.setProperty(ReplacementServer.PROPERTY, "http://127.0.0.1:1");
        register(new Intent(app, GCMRegistrationService.class));
        register(new Intent(app, GCMRegistrationService.class));
        // Each failed attempt adds one to the retry count, so two runs give 2, and no device id is
        // stored.
        assertEquals(2, prefs.getInt("gcm_retry_count", 0));
        assertEquals(0, prefs.getInt("gcm_device_id", 0));

        System.setProperty(ReplacementServer.PROPERTY, origin);
        register(new Intent(app, GCMRegistrationService.class));
        // One success resets the count to 0 and stores a device id.
        assertEquals(0, prefs.getInt("gcm_retry_count", -1));
        assertTrue(prefs.getInt("gcm_device_id", 0) > 0);
    }
}
