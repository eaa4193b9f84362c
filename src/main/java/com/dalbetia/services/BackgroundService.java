/*
 * Keeps a Pusher connection open for the cached user and turns each "nova-lead-recebida" event
 * into a system notification. Each start command records the optional ResultReceiver and queues a
 * message to a background looper thread. That thread reads the user JSON from CacheUtil, parses it
 * with Usuario and, if it is valid, connects to a channel named from the user id. The bound
 * listener rechecks the cached user before building the notification, and it reuses one id, so a
 * new lead replaces the previous notification.
 */
package com.dalbetia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.dalbetia.MainActivity;
import com.dalbetia.R;
import com.dalbetia.custommodule.UserProviderModule;
import com.dalbetia.model.Usuario;
import com.dalbetia.util.CacheUtil;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {

    private CacheUtil cacheUtil;

    /**
     * Fixed id shared with MainActivity, which cancels it on create and resume.
     */
    public static int DEFAULT_ID_NOTIFICATION = 885;

    /**
     * Replaced on every start that has an intent; a start without the receiver extra, like the one
     * from UserProviderModule, sets it to null.
     */
    ResultReceiver resultReceiver;

    private ServiceHandler mServiceHandler;

    private Pusher pusher;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cacheUtil = new CacheUtil(getApplicationContext());
        if (intent != null) {
            this.resultReceiver = intent.getParcelableExtra("resultReceiver");
        }
        // One looper thread, created on the first start command, runs the cache read and the
        // connection setup off the main thread.
        if (mServiceHandler == null) {
            HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            mServiceHandler = new ServiceHandler(thread.getLooper());
        }

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // START_STICKY asks the system to restart the service after it is killed, and such a
        // restart may deliver a null intent, which is why the receiver is read only when an intent
        // is present.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing happens when no user is cached or it lacks id or name, so any connection
            // opened by an earlier start stays in place.
            String jsonUsuario = (String) cacheUtil.get(UserProviderModule.USER_KEY);
            if (jsonUsuario != null) {
                Usuario usuario = Usuario.getUsuarioFromJsonString(jsonUsuario);
                if (usuario != null && usuario.isValid()) {
                    pusherConnect(usuario);
                }
            }
        }
    }

    private class NotificationSubscriptionEventListener implements SubscriptionEventListener {

        @Override
        public void onEvent(String channelName, String eventName, final String msg) {
            String jsonUsuario = (String) cacheUtil.get(UserProviderModule.USER_KEY);
            // A null or unparseable cached value gives a null user and the event is dropped;
            // isValid is not checked here, so "{}" still lets the notification through.
            @Nullable Usuario usuario = Usuario.getUsuarioFromJsonString(jsonUsuario);
            if (usuario != null) {
                try {
                    System.out.println("Notificação Recebida com sucesso: " + msg);
                    createUserNotification(msg);

                } catch (NullPointerException e) {
                    System.out.println("Erro ao tentar notificar usuário. Erro: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private void createUserNotification(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Falls back to a generic label when neither "nome" nor "nome_cliente" is in the
            // payload; "nome" wins when both exist. A payload that is not a JSON object throws
            // JSONException, which is caught below, and no notification is shown.
            String nameCliente = "Um cliente";
            if (jsonObject.has("nome")) {
                nameCliente = jsonObject.getString("nome");
            } else if (jsonObject.has("nome_cliente")) {
                 nameCliente = jsonObject.getString("nome_cliente");
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.mipmap.ic_bannet)
                    .setContentTitle(this.getResources().getString(R.string.app_name))
                    .setContentText(String.format("%s entrou em contato interessado(a)", nameCliente));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so every
            // notification opens MainActivity.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);

            NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(BackgroundService.DEFAULT_ID_NOTIFICATION, mBuilder.build());
            // Shows the toast when MainActivity started the service with its receiver.
            if (this.resultReceiver != null) {
                // Sends code 0 with no data; MainActivity's receiver ignores both and only shows a
                // toast.
                this.resultReceiver.send(0, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void pusherConnect(Usuario usuario) {
        PusherOptions options = new PusherOptions()
                .setHost(this.getResources().getString(R.string.pusher_host))
                .setWsPort(this.getResources().getInteger(R.integer.pusher_ws_port))
                .setEncrypted(this.getResources().getBoolean(R.bool.pusher_encrypted));
        // A new start replaces the connection that an earlier start opened.
        if (this.pusher != null) {
            // Disconnecting first leaves at most one connection per service instance.
            this.pusher.disconnect();
        }
        this.pusher = new Pusher(this.getResources().getString(R.string.pusher_id), options);
        // For example, user id 42 subscribes to "lead_notification_42".
        String channelName = "lead_notification_" + usuario.getId();
        Channel channel = pusher.subscribe(channelName);
        channel.bind("nova-lead-recebida", new NotificationSubscriptionEventListener());
        pusher.connect();
    }
}
