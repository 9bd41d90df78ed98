/*
 * Hands incoming Rong messages to MessageDispatcher on a dedicated worker thread, with sound
 * allowed for at most one message per 3-second window. enqueue puts a message on a blocking queue
 * and raises noOperateMsg_num. The worker takes one message at a time and passes its text content
 * to handleIncoming: group messages go with their target id, private and system ones with the
 * local sender id. After a message handled with sound, sound stays off until ResetHandler turns it
 * back on. stop ends the worker and drops queued messages.
 */
package com.zalnetia.weile.im;

import android.os.Handler;

import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatcher2 {
    private boolean running = true;
    private LinkedBlockingQueue<Message> messageQueue;
    private Thread workerThread;
    /**
     * Milliseconds until ResetHandler enables sound again after a message that played sound.
     */
    private final int notifyDelayMs = 3000;
    private boolean soundEnabled;
    private ResetHandler resetHandler;
    private Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            // stop clears the flag and interrupts a thread blocked in take(), so the loop ends.
            while (running) {
                try {
                    Message takeMessage;

                    if (messageQueue == null) {
                        messageQueue = new LinkedBlockingQueue<Message>(10);
                    }

                    // take blocks until a message arrives, so the thread idles without polling,
                    // and it never returns null.
                    if ((takeMessage = messageQueue.take()) != null) {
                        LogUitl.SystemOut("消息队列中消息个数 ====> " + messageQueue.size() + " , 是否需要声音 =====> " + soundEnabled);

                        if (takeMessage.getConversationType() == Conversation.ConversationType.GROUP) {
                            LogUitl.SystemOut("收到讨论组消息");
                            if (takeMessage.getContent() instanceof TextMessage) {
                                MessageDispatcher.handleIncoming(((TextMessage) takeMessage.getContent()).getContent(),
                                        takeMessage.getTargetId(), soundEnabled);
                            }
                        } else if (takeMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            LogUitl.SystemOut("收到私聊消息");
                            if (takeMessage.getContent() instanceof TextMessage) {
                                // Private messages are passed the local user's id, not the
                                // conversation target.
                                MessageDispatcher.handleIncoming(((TextMessage) takeMessage.getContent()).getContent(),
                                        getCurrentSenderId(), soundEnabled);
                            }
                        } else if (takeMessage.getConversationType() == Conversation.ConversationType.SYSTEM) {
                            LogUitl.SystemOut("收到系统消息");
                            // Only system messages lower the pending counter that enqueue raises.
                            UserInfoManager.getUserInfo().noOperateMsg_num--;
                            if (takeMessage.getContent() instanceof TextMessage) {
                                MessageDispatcher.handleIncoming(((TextMessage) takeMessage.getContent()).getContent(),
                                        getCurrentSenderId(), soundEnabled);
                            }
                        }

                        // The first message in a window keeps sound, and later ones within 3
                        // seconds are silent. Messages at 0 s and 1 s: the first sounds, the
                        // second does not, and one at 4 s sounds again.
                        if (soundEnabled) {
                            soundEnabled = false;
                            // 间隔 3 秒之后才再次允许声音提示
                            resetHandler.sendEmptyMessageDelayed(1111, notifyDelayMs);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * A logged-in user is identified by memberId; a guest by the phone UUID passed through
     * MessageDispatcher.decodeKey, or null if that throws.
     */
    private String getCurrentSenderId() {
        String phoneId;

        if(LoginUtil.hasLogin()){
            phoneId = UserInfoManager.getUserInfo().memberId;
        }else{
            phoneId = null;
            try {
                phoneId = MessageDispatcher.decodeKey(DeviceConfig.getPhoneUuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneId;
    }

    public MessageDispatcher2() {
        // Capacity 1000; enqueue blocks its caller while the queue is full.
        messageQueue = new LinkedBlockingQueue<Message>(1000);
        workerThread = new Thread(workerTask);
        workerThread.start();
        soundEnabled = true;
        // Built in the constructor, so it binds to the constructing thread's Looper, and sound is
        // re-enabled on that thread.
        resetHandler = new ResetHandler();
    }

    private class ResetHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            soundEnabled = true;
        }
    }

    /**
     * Queued messages are discarded, not dispatched.
     */
    public void stop() {
        running = false;
        workerThread.interrupt();

        if (messageQueue != null) {
            messageQueue.clear();
        }
    }

    public void enqueue(Message message) {
        try {
            // The counter rises only after the message is actually queued; an interrupted put
            // leaves it unchanged.
            messageQueue.put(message);
            UserInfoManager.getUserInfo().noOperateMsg_num++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
