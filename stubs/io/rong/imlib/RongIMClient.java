/* Stand-in for the Rong Cloud IM client (io.rong.imlib): there is no IM server here, so the
 * client never connects. connect, reconnect, syncGroup and sendMessage report NOT_CONNECTED
 * through their callbacks on the main thread, and no message is ever received. */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class RongIMClient {

    public static enum ErrorCode {
        NOT_CONNECTED("not connected to the IM server");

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

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ConnectionStatusListener connectionStatusListener;

    private OnReceiveMessageListener onReceiveMessageListener;

    private RongIMClient() {
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** Returns a client that is not connected; the callback then gets NOT_CONNECTED. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = new RongIMClient();
        client.reconnect(callback);
        return client;
    }

    public void reconnect(final ConnectCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
        });
    }

    /** Nothing is open, so there is nothing to close. */
    public void disconnect(boolean receivePush) {
    }

    public void syncGroup(List<Group> groups, final OperationCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId,
            MessageContent content, String pushContent, String pushData,
            final SendMessageCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(null, ErrorCode.NOT_CONNECTED);
            }
        });
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.onReceiveMessageListener = listener;
    }
}
