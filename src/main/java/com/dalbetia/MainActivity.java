/*
 * Hosts the React Native UI. Each time it is created, it initializes Firebase, clears the
 * service's notification and starts BackgroundService with a ResultReceiver. The service sends a
 * result through that receiver after posting a lead notification, and the receiver turns it into a
 * short toast on the main thread. Resuming the activity clears the same notification id again, so
 * a notification posted while the user was away is dismissed on return.
 */
package com.dalbetia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.dalbetia.services.BackgroundService;
import com.facebook.react.ReactActivity;
import com.google.firebase.FirebaseApp;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "BannetMobile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(getApplicationContext());

        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the one id the service notifies with; other notifications of the app stay.
        nMgr.cancel(BackgroundService.DEFAULT_ID_NOTIFICATION);

        this.startNotificationService();
    }

    private void startNotificationService() {
        Intent intentService = new Intent(MainActivity.this, BackgroundService.class);
        // With a null handler the callback runs on whichever thread calls send, not the main
        // thread, so the toast is posted to the main looper explicitly.
        ResultReceiver mReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "Nova lead recebida", Toast.LENGTH_SHORT).show();
                    }
                }, 100);
            }
        };
        intentService.putExtra("resultReceiver", mReceiver);
        startService(intentService);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(BackgroundService.DEFAULT_ID_NOTIFICATION);
    }
}
