/*
 * Android service that keeps a receive listener on the Rong IM client and hands each incoming
 * non-null message to a MessageDispatcher2 queue. onStartCommand puts the service in the
 * foreground and starts listening. When the client is not connected yet, a background thread polls
 * every five seconds and registers once the connection is up. onDestroy sets finished, interrupts
 * that thread, detaches the listener and stops the queue; the finished flag is what prevents a
 * late registration.
 */
package com.zalnetia.weile.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.LogUitl;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * IM 后台监听service
 */
public class IMService extends Service
{
    /**
     * Polling thread that waits for the IM connection; it is created only when startIMListening
     * finds no connection.
     */
    private Thread connectThread;

    private RongIMClient client;

    /**
     * Set once registration runs, so later onStartCommand calls skip adding a second listener.
     */
    private boolean listening;

    private MessageDispatcher2 messageStore;

    /**
     * Set by onDestroy and read by the polling loop and by registerMessageListener, which
     * registers nothing once it is true.
     */
    private boolean finished;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        LogUitl.SystemOut("IMService ----- > onCreate");
        messageStore = new com.zalnetia.weile.im.MessageDispatcher2();
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        LogUitl.SystemOut("IMService ----- > 关闭");
        // The receive listener serves every client; taken off, it no longer feeds the stopped store.
        if (client != null)
        {
            client.setOnReceiveMessageListener(null);
        }
        client = null;
        if (connectThread != null)
        {
            // finished is set before the interrupt. The interrupted sleep's exception is
            // swallowed, so the loop exits only by seeing finished, and registerMessageListener
            // then returns without registering.
            finished = true;
            connectThread.interrupt();
        }

        if (messageStore != null)
        {
            messageStore.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUitl.SystemOut("IMService ----- > onStartCommand");
        try
        {
            Notification notification = new Notification(R.drawable.logo,
                    "weileIM", System.currentTimeMillis());
            notification.setLatestEventInfo(this, "weile", "weile service",
                    PendingIntent.getService(this, 0, intent, 0));
            // Any exception while building or posting the notification is ignored, and listening
            // still starts.
            this.startForeground(4, notification);
        }
        catch (Exception e)
        {

        }

        startIMListening();
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which runs startIMListening again.
        return START_REDELIVER_INTENT;
    }

    private void startIMListening()
    {

        if (client == null)
        {
            LogUitl.SystemOut("IMService ----- > RongIMClient为空，初始化");
            client = IMConnectionManager.getInstance().getRongClient();
        }

        if (!listening)
        {
            LogUitl.SystemOut("IMService ----- > 开始添加IM消息监听");
            LogUitl
                    .SystemOut(IMConnectionManager.isConnected() ? "IMService ----- > 已经连接上融云IM服务器rongIMClient="
                            + client
                            : (client + ""));
            if (IMConnectionManager.isConnected())
            {
                registerMessageListener();
            }
            else
            {
                connectThread = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The loop ends when the connection comes up or the service finishes.
                        // Registration is attempted in both cases but does nothing once finished.
                        while (!IMConnectionManager.isConnected() && !finished)
                        {
                            try
                            {

                                LogUitl.SystemOut("IMService ----- > 未连接到融云IM服务器,等待5秒后重试");
                                Thread.sleep(5 * 1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        registerMessageListener();

                    }
                });
                connectThread.start();
            }
        }
        else
        {
            LogUitl.SystemOut("IMService ----- > 已经添加过IM消息监听");
        }
    }

    private void registerMessageListener()
    {
        LogUitl.SystemOut("IMService ----- > isFinish: " + finished);
        if (!finished)
        {
            LogUitl.SystemOut("IMService ----- > 开启消息接收监听");
            listening = true;
            if (client == null)
            {
                client = IMConnectionManager.getInstance().getRongClient();
            }

            if (client != null)
            {
                client.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener()
                {

                    @Override
                    public boolean onReceived(Message message, int left)
                    {
                        // Recreates the queue if it is missing; null messages are dropped.
                        if (messageStore == null)
                        {
                            messageStore = new com.zalnetia.weile.im.MessageDispatcher2();
                        }
                        if (message != null)
                        {
                            messageStore.enqueue(message);
                        }
                        return true;
                    }
                });

            }
        }
    }
}
