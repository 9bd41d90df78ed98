/* Stand-in for the Rong Cloud IM client (io.rong.imlib): it carries the messages over XMPP (Smack 3)
 * through the chat server the token names. The token the app's server hands out at IM login reads
 * "xmpp://USER:PASSWORD@HOST:PORT/DOMAIN". Private and system messages go to USER@DOMAIN as chat
 * messages (the conversation kind travels in the packet property "rongType", the target in
 * "targetId"); group messages go to the multi-user room GROUPID@conference.DOMAIN, which
 * syncGroup joins. Results and received messages are reported as Rong does: connect and send
 * callbacks on the main thread, status changes and received messages on the client's own thread.
 * Messages that arrive before a receive listener is set are kept and handed over when it is; the
 * receive listener, like the status listener, serves every client (a reconnect makes a new one). */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RongIMClient {

    public static enum ErrorCode {
        NOT_CONNECTED("not connected to the IM server"),
        SEND_FAILED("the message could not be sent");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        public static enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ConnectCallback {
        /** Called with the signed-in user id. */
        public abstract void onSuccess(Object userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        /** Called with the id of the sent message; passes it on to onSuccess(Integer). */
        public void onSuccess(Object messageId) {
            onSuccess((Integer) messageId);
        }

        public void onSuccess(Integer messageId) {
        }

        /** messageId is null when the message was never stored. */
        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left is the number of messages still waiting after this one. */
        boolean onReceived(Message message, int left);
    }

    /** Packet property with the conversation kind (a ConversationType name). */
    public static final String PROPERTY_TYPE = "rongType";
    /** Packet property with the conversation's target (the sender for private messages). */
    public static final String PROPERTY_TARGET = "targetId";
    public static final String PROPERTY_PUSH_CONTENT = "pushContent";
    public static final String PROPERTY_PUSH_DATA = "pushData";
    /** XMPP resource of the clients. */
    private static final String RESOURCE = "rong";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger messageIds = new AtomicInteger();
    private static volatile ConnectionStatusListener connectionStatusListener;
    /** The client of the last connect: a new connect closes the previous one. */
    private static RongIMClient current;

    private final String token;
    private String user;
    private String password;
    private String host;
    private int port;
    private String domain;
    private volatile XMPPConnection connection;
    private volatile boolean closing;
    private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
    /** Received messages waiting for a listener; the listener is one for all clients, as in Rong. */
    private static final List<Message> pending = new ArrayList<Message>();
    private static OnReceiveMessageListener onReceiveMessageListener;

    private RongIMClient(String token) {
        this.token = token;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** Returns a client that connects in the background; the callback gets the result. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = new RongIMClient(token);
        synchronized (RongIMClient.class) {
            if (current != null) {
                current.disconnect(false);
            }
            current = client;
        }
        client.reconnect(callback);
        return client;
    }

    /** Reads "xmpp://USER:PASSWORD@HOST:PORT/DOMAIN"; false when the token is not of that form. */
    private boolean parseToken() {
        try {
            URI uri = new URI(token);
            String userInfo = uri.getUserInfo();
            String path = uri.getPath();
            if (!"xmpp".equals(uri.getScheme()) || userInfo == null || userInfo.indexOf(':') < 0
                    || uri.getHost() == null || uri.getPort() <= 0 || path == null || path.length() < 2) {
                return false;
            }
            user = userInfo.substring(0, userInfo.indexOf(':'));
            password = userInfo.substring(userInfo.indexOf(':') + 1);
            host = uri.getHost();
            port = uri.getPort();
            domain = path.substring(1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens (again) the connection on a new thread. */
    public void reconnect(final ConnectCallback callback) {
        closing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (token == null || !parseToken()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTokenIncorrect();
                            }
                        }
                    });
                    return;
                }
                boolean ok = open();
                if (ok) {
                    changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                final boolean connected = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (connected) {
                            callback.onSuccess(user);
                        } else {
                            callback.onError(ErrorCode.NOT_CONNECTED);
                        }
                    }
                });
            }
        }, "rong-connect").start();
    }

    private synchronized boolean open() {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }
        closeConnection();
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        config.setCompressionEnabled(false);
        config.setReconnectionAllowed(false);
        config.setRosterLoadedAtLogin(false);
        config.setSendPresence(true);
        final XMPPConnection conn = new XMPPConnection(config);
        try {
            conn.connect();
            conn.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    receive((org.jivesoftware.smack.packet.Message) packet);
                }
            }, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
            conn.login(user, password, RESOURCE);
            conn.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosed() {
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    if (closing || connection != conn) {
                        return;
                    }
                    boolean kicked = e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
                            && "conflict".equals(((XMPPException) e).getStreamError().getCode());
                    changeStatus(kicked ? ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                            : ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }

                @Override
                public void reconnectingIn(int seconds) {
                }

                @Override
                public void reconnectionSuccessful() {
                }

                @Override
                public void reconnectionFailed(Exception e) {
                }
            });
            connection = conn;
            synchronized (rooms) {
                rooms.clear();
            }
            return true;
        } catch (Exception e) {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    private static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    private void receive(org.jivesoftware.smack.packet.Message packet) {
        if (packet.getBody() == null || packet.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
            return;
        }
        Message message;
        String from = packet.getFrom() == null ? "" : packet.getFrom();
        if (packet.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            // the room sends every message back to its sender too
            if (user.equals(StringUtils.parseResource(from))) {
                return;
            }
            message = new Message(Conversation.ConversationType.GROUP, StringUtils.parseName(from),
                    TextMessage.obtain(packet.getBody()));
        } else {
            Object type = packet.getProperty(PROPERTY_TYPE);
            Object target = packet.getProperty(PROPERTY_TARGET);
            Conversation.ConversationType kind = Conversation.ConversationType.SYSTEM.name().equals(type)
                    ? Conversation.ConversationType.SYSTEM : Conversation.ConversationType.PRIVATE;
            message = new Message(kind, target != null ? String.valueOf(target) : StringUtils.parseName(from),
                    TextMessage.obtain(packet.getBody()));
        }
        OnReceiveMessageListener listener;
        synchronized (pending) {
            listener = onReceiveMessageListener;
            if (listener == null) {
                pending.add(message);
                return;
            }
        }
        listener.onReceived(message, 0);
    }

    /** Closes the connection; receivePush has no meaning here. */
    public void disconnect(boolean receivePush) {
        closing = true;
        synchronized (this) {
            closeConnection();
        }
    }

    private void closeConnection() {
        XMPPConnection conn = connection;
        connection = null;
        if (conn != null) {
            try {
                conn.disconnect(new Presence(Presence.Type.unavailable));
            } catch (Exception e) {
                // already gone
            }
        }
    }

    /** True while the client is signed in to the chat server. */
    public boolean isConnected() {
        XMPPConnection conn = connection;
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    /** Joins the room of every group, so that the group's messages reach this client. */
    public void syncGroup(final List<Group> groups, final OperationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = isConnected();
                if (ok && groups != null) {
                    for (Group group : groups) {
                        ok &= joinRoom(group.getId()) != null;
                    }
                }
                final boolean done = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (done) {
                            callback.onSuccess();
                        } else {
                            callback.onError(ErrorCode.NOT_CONNECTED);
                        }
                    }
                });
            }
        }, "rong-sync").start();
    }

    private MultiUserChat joinRoom(String groupId) {
        XMPPConnection conn = connection;
        if (conn == null || groupId == null) {
            return null;
        }
        synchronized (rooms) {
            MultiUserChat room = rooms.get(groupId);
            if (room != null && room.isJoined()) {
                return room;
            }
            try {
                room = new MultiUserChat(conn, groupId + "@conference." + domain);
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(0);
                room.join(user, null, history, 10000);
                rooms.put(groupId, room);
                return room;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public void sendMessage(final Conversation.ConversationType type, final String targetId,
            final MessageContent content, final String pushContent, final String pushData,
            final SendMessageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Integer id = null;
                boolean sent = false;
                try {
                    XMPPConnection conn = connection;
                    if (conn != null && conn.isAuthenticated() && content instanceof TextMessage) {
                        org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
                        packet.setBody(((TextMessage) content).getContent());
                        if (pushContent != null) {
                            packet.setProperty(PROPERTY_PUSH_CONTENT, pushContent);
                        }
                        if (pushData != null) {
                            packet.setProperty(PROPERTY_PUSH_DATA, pushData);
                        }
                        packet.setProperty(PROPERTY_TYPE, type.name());
                        if (type == Conversation.ConversationType.GROUP) {
                            MultiUserChat room = joinRoom(targetId);
                            if (room != null) {
                                packet.setTo(room.getRoom());
                                packet.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
                                room.sendMessage(packet);
                                sent = true;
                            }
                        } else {
                            packet.setTo(targetId + "@" + domain);
                            packet.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                            packet.setProperty(PROPERTY_TARGET, user);
                            conn.sendPacket(packet);
                            sent = true;
                        }
                        if (sent) {
                            id = messageIds.incrementAndGet();
                        }
                    }
                } catch (Exception e) {
                    sent = false;
                }
                final boolean ok = sent;
                final Integer messageId = id;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.onSuccess((Object) messageId);
                        } else {
                            callback.onError(null, isConnected() ? ErrorCode.SEND_FAILED : ErrorCode.NOT_CONNECTED);
                        }
                    }
                });
            }
        }, "rong-send").start();
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        List<Message> waiting;
        synchronized (pending) {
            onReceiveMessageListener = listener;
            if (listener == null) {
                return;
            }
            waiting = new ArrayList<Message>(pending);
            pending.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            listener.onReceived(waiting.get(i), waiting.size() - 1 - i);
        }
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
