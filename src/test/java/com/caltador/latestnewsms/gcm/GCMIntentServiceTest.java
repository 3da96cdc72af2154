/*
 * Feeds JSON payloads to GCMIntentService as push intents and checks what NotificationManager then
 * holds. push builds the service and starts one command right away, so the outcome can be read as
 * soon as push returns. tapOfTheOnlyNotification checks that exactly one notification exists and
 * then cancels all, so each later check starts from an empty manager. It returns the intent that
 * the notification's PendingIntent would launch. The image URL points at the replacement server,
 * so the icon and picture can be downloaded.
 */
package com.caltador.latestnewsms.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.caltador.latestnewsms.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** A message pushed through the GCM stand-in, as GCM hands it to the app's listener service. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private Application app;
    private NotificationManager manager;
    /**
     * One URL served by the replacement server, used for both the icon and the big picture.
     */
    private String image;

    @Before
    public void setUp() throws Exception {
        image = ReplacementServer.ensureStarted().getOrigin() + "/messages/v3/intro_ad.png";
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String message) {
        // The message extra carries the JSON payload that the service parses.
        Intent intent = new Intent(app, GCMIntentService.class).putExtra("from", "100000000001").putExtra("message", message);
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private Intent tapOfTheOnlyNotification() {
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Cancelling here keeps the next single-notification check from counting this one.
        manager.cancelAll();
        // refused at target SDK 31 and up without it
        assertTrue((shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The saved intent is what a tap on the notification would launch.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushedMessageIsShownOnceWithItsTapAction() {
        String store = "{\"code\": 5, \"action\": 1, \"title\": \"New app\", \"desc\": \"Try it\", \"url_icon\": \"" + image
                + "\", \"url_image\": \"" + image + "\", \"url_googleplay\": \"market://details?id=new.app\","
                + " \"url_web_googleplay\": \"http://play.google.com/store/apps/details?id=new.app\"}";
        // Code 5 with action 1 is a store notification carrying title, images and both store URLs.
        push(store);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New app", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // icon and picture through Universal Image Loader from the server
        assertNotNull(shown.getLargeIcon());
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
        // no Play store on this device: its web page
        assertEquals("http://play.google.com/store/apps/details?id=new.app", tapOfTheOnlyNotification().getDataString());

        // the same code again, or no code: nothing is shown
        push(store);
        push("{\"code\": 0, \"title\": \"No code\"}");
        // The repeat of code 5 and the payload with code 0 both leave the manager empty.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Action 0 opens MainActivity.
        push("{\"code\": 6, \"action\": 0, \"title\": \"Hello\", \"desc\": \"New messages\"}");
        assertEquals(MainActivity.class.getName(), tapOfTheOnlyNotification().getComponent().getClassName());
        // Action 2 opens url_web_googleplay as a plain web address.
        push("{\"code\": 7, \"action\": 2, \"title\": \"Read this\", \"url_web_googleplay\": \"http://example.org/page\"}");
        assertEquals("http://example.org/page", tapOfTheOnlyNotification().getDataString());
    }
}
