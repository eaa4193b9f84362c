/*
 * Runs BackgroundService under Robolectric against a local PusherStandIn, shared by all tests.
 * Each test caches a user as JSON, starts the service and watches for two things: the channel
 * lead_notification_<id> on the server, and the notification under DEFAULT_ID_NOTIFICATION. The
 * service and the WebSocket client run on other threads, so checks go through waitFor. Checks that
 * something did not happen follow a one-second sleep.
 */
package com.dalbetia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dalbetia.MainActivity;
import com.dalbetia.MainActivityTest;
import com.dalbetia.R;
import com.dalbetia.custommodule.UserProviderModule;
import com.dalbetia.util.CacheUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pusher.PusherStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Static, because JUnit makes a new instance for each test while the server must outlive them
     * all. It is created lazily by start, which reads its port from the app's resources.
     */
    private static PusherStandIn pusher;
    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = application.getSystemService(NotificationManager.class);

    @AfterClass
    public static void stopPusher() throws InterruptedException {
        pusher.stop();
    }

    @Test
    public void onlyACachedUserWithIdAndNomeSubscribesToItsLeadChannel() throws InterruptedException {
        start(null, new Intent());
        // Baseline count after a start with nothing cached. A user with an id but no name must not
        // raise it.
        int connections = pusher.connectionCount();
        start("{\"id_usuario\":41}", new Intent());
        Thread.sleep(1000);
        assertEquals(connections, pusher.connectionCount());

        ServiceController<BackgroundService> service = start("{\"id_usuario\":42,\"nm_usuario\":\"Rita\"}", new Intent());
        waitFor(() -> pusher.isSubscribed("lead_notification_42"));
        // Started again, as on reopening the app: the new connection replaces the one before.
        int open = pusher.connectionCount();
        // A second start command on the same service instance. The wait below tolerates a count
        // that differs for a while, provided it settles back at open with the channel still
        // subscribed.
        service.startCommand(0, 2);
        Thread.sleep(1000);
        waitFor(() -> pusher.connectionCount() == open && pusher.isSubscribed("lead_notification_42"));
    }

    @Test
    public void aLeadBecomesTheNotificationThatOpensTheApp() throws InterruptedException {
        start("{\"id_usuario\":43,\"nome\":\"Rita\"}", new Intent());
        waitFor(() -> pusher.isSubscribed("lead_notification_43"));
        // A payload that is not JSON must post nothing. The later lead calls on the same channel
        // show that the subscription survives it.
        pusher.trigger("lead_notification_43", "nova-lead-recebida", "not json");
        Thread.sleep(1000);
        assertEquals(0, shadowOf(notifications).size());

        lead(43, "{\"nome_cliente\":\"Ana\"}", "Ana");
        Notification notification = shadowOf(notifications).getNotification(BackgroundService.DEFAULT_ID_NOTIFICATION);
        assertEquals(application.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        // The content intent must target MainActivity, so tapping the notification opens the app.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // nome is used over nome_cliente. With neither key present, the text falls back to Um
        // cliente.
        lead(43, "{\"nome\":\"Bia\",\"nome_cliente\":\"Ana\"}", "Bia");
        lead(43, "{}", "Um cliente");
        // Started without MainActivity's receiver, as UserProviderModule starts it: no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLeadShowsTheToastWhenMainActivityStartedTheService() throws InterruptedException {
        MainActivityTest.launch(application);
        // The Intent MainActivity started the service with carries its resultReceiver. Building
        // the service from it, rather than from an empty Intent, is what enables the toast.
        start("{\"id_usuario\":45,\"nome\":\"Rita\"}", shadowOf(application).getNextStartedService());
        lead(45, "{\"nome\":\"Ana\"}", "Ana");
        waitFor(() -> "Nova lead recebida".equals(ShadowToast.getTextOfLatestToast()));
    }

    private ServiceController<BackgroundService> start(String user, Intent intent) throws InterruptedException {
        if (pusher == null) {
            // listen blocks until the server's onStart, so the service cannot connect before the
            // port is open.
            pusher = new PusherStandIn(application.getResources().getInteger(R.integer.pusher_ws_port)).listen();
        }
        if (user != null) {
            new CacheUtil(application).save(UserProviderModule.USER_KEY, user);
        }
        return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Sends a lead to the user's channel once subscribed and waits for its notification.
     */
    private void lead(int userId, String data, String name) throws InterruptedException {
        waitFor(() -> pusher.isSubscribed("lead_notification_" + userId));
        pusher.trigger("lead_notification_" + userId, "nova-lead-recebida", data);
        // The notification id is reused for every lead, so the match is on content text to tell
        // this lead from the previous one.
        waitFor(() -> {
            Notification notification = shadowOf(notifications).getNotification(BackgroundService.DEFAULT_ID_NOTIFICATION);
            return notification != null && shadowOf(notification).getContentText().equals(name + " entrou em contato interessado(a)");
        });
    }

    /**
     * Waits up to ten seconds for the service's and Pusher's threads, running the main looper meanwhile.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper 100 ms and sleeps 100 ms of real time for the other
        // threads. After 100 rounds the final assertion fails the test if the condition is still
        // false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
