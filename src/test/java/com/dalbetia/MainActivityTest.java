/*
 * Robolectric tests of what MainActivity does on launch and on resume, checked through the shadows
 * of the notification manager and the application. Each test posts a notification under
 * BackgroundService.DEFAULT_ID_NOTIFICATION and expects the activity to have cleared it. The first
 * test also expects the activity to start BackgroundService with a ResultReceiver extra named
 * resultReceiver. BackgroundServiceTest calls launch as well.
 */
package com.dalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.ResultReceiver;

import com.dalbetia.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = application.getSystemService(NotificationManager.class);

    /**
     * Creates MainActivity as the launcher does.
     */
    public static ActivityController<MainActivity> launch(Application application) {
        // Android gives every app this folder; SoLoader reads it when React Native starts.
        application.getApplicationInfo().nativeLibraryDir = application.getCacheDir().getPath();
        // create() runs only onCreate, so callers chain start() or resume() to reach later
        // lifecycle steps.
        return Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    public void launchClearsTheLeadNotificationAndStartsTheServiceWithAReceiver() {
        // Fails early if Robolectric did not build the manifest's application class, because the
        // rest of the test needs the app's own setup.
        assertTrue(application instanceof MainApplication);
        notifications.notify(BackgroundService.DEFAULT_ID_NOTIFICATION, new Notification());
        launch(application);
        assertEquals(0, shadowOf(notifications).size());
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getParcelableExtra("resultReceiver") instanceof ResultReceiver);
    }

    @Test
    public void resumeClearsALeadNotificationPostedWhileAway() {
        ActivityController<MainActivity> activity = launch(application).start();
        notifications.notify(BackgroundService.DEFAULT_ID_NOTIFICATION, new Notification());
        // Only resume runs here, after start, so the notification must be cleared outside onCreate
        // too.
        activity.resume();
        assertEquals(0, shadowOf(notifications).size());
    }
}
