/*
 * A local WebSocket server that answers the connection handshake, records the channels each
 * connection subscribes to, and forwards trigger calls to those connections. Unlike Pusher's
 * service, it grants every subscription without authorization and ignores pusher:unsubscribe.
 */
package pusher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for Pusher's hosted service on this machine: a WebSocket server speaking the part of the
 * Pusher protocol that the app's client uses, which delivers each event its caller triggers to the
 * connections subscribed to that event's channel.
 */
public class PusherStandIn extends WebSocketServer {

    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch listening = new CountDownLatch(1);

    public PusherStandIn(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
    }

    public PusherStandIn listen() throws InterruptedException {
        start();
        listening.await();
        return this;
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        channels.put(connection, ConcurrentHashMap.<String>newKeySet());
        send(connection, "pusher:connection_established", null,
                "{\"socket_id\":\"" + channels.size() + "." + connection.hashCode() + "\",\"activity_timeout\":120}");
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        JsonObject json = new JsonParser().parse(message).getAsJsonObject();
        String event = json.get("event").getAsString();
        if (event.equals("pusher:subscribe")) {
            String channel = json.getAsJsonObject("data").get("channel").getAsString();
            channels.get(connection).add(channel);
            send(connection, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:ping")) {
            send(connection, "pusher:pong", null, "{}");
        }
    }

    public void trigger(String channel, String event, String data) {
        for (Map.Entry<WebSocket, Set<String>> entry : channels.entrySet()) {
            if (entry.getValue().contains(channel)) {
                send(entry.getKey(), event, channel, data);
            }
        }
    }

    public boolean isSubscribed(String channel) {
        for (Set<String> subscribed : channels.values()) {
            if (subscribed.contains(channel)) {
                return true;
            }
        }
        return false;
    }

    public int connectionCount() {
        return channels.size();
    }

    private static void send(WebSocket connection, String event, String channel, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        if (channel != null) {
            json.addProperty("channel", channel);
        }
        json.addProperty("data", data);
        connection.send(json.toString());
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        channels.remove(connection);
    }

    @Override
    public void onError(WebSocket connection, Exception error) {
        error.printStackTrace();
    }

    @Override
    public void onStart() {
        listening.countDown();
    }
}
