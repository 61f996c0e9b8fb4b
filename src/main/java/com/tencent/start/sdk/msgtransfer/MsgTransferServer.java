/*
 * Runs a local Unix-domain socket server that receives framed JSON messages from a native peer and
 * routes them either to status listeners or to event reporting. start registers the instance on
 * the default EventBus and launches ReceiveThread. That thread binds a socket file, accepts one
 * connection at a time, splits the byte stream into messages and posts each one as a
 * NativeMessage. EventBus delivers these on a background thread to onHandleNativeCmdData, which
 * dispatches by message id; sendMessage feeds the same path from Java. destroy unregisters, clears
 * listeners, sets closed and closes the sockets and file.
 */
package com.tencent.start.sdk.msgtransfer;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import androidx.annotation.WorkerThread;

import com.tencent.start.sdk.device.AppContextProvider;
import com.tencent.start.sdk.logging.EventReporter;
import com.tencent.start.sdk.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTransferServer {
    public static final String SOCKET_NAME = "com.tencent.start.sdk.framework.msgtransfer";

    /**
     * Values of start_msg_id that select status dispatch (1) or event reporting (2); any other id
     * is ignored.
     */
    public static final int MSG_ID_STATUS = 1;

    public static final int MSG_ID_EVENT = 2;

    /**
     * Marks both the start and the end of every message on the socket, so each message needs its
     * own opening and closing copy.
     */
    public static final String MAGIC_DELIMITER = "__StartCGMagic__";

    public File socketFile;

    public LocalSocket clientSocket;

    public LocalServerSocket serverSocket;

    public boolean closed = false;

    public ReceiveThread receiveThread;

    /**
     * Holds listeners weakly, so registering does not keep them alive. The blocking queue lets
     * notifyStatus iterate on the EventBus thread while other threads add or remove, because its
     * iterators are weakly consistent.
     */
    public LinkedBlockingQueue<WeakReference<StatusListener>> listeners = new LinkedBlockingQueue<>();

    public interface StatusListener {
        /**
         * 该回调方法执行在子线程 EventBus Thread.
         *
         * @param statusId  状态ID.
         * @param statusMsg 状态信息.
         */
        @WorkerThread
        void onStatus(int statusId, String statusMsg);
    }

    public static class NativeMessage {
        public final String payload;

        public NativeMessage(String payload) {
            this.payload = payload;
        }

        public String getPayload() {
            return payload;
        }
    }

    public class ReceiveThread extends Thread {
        @Override
        public void run() {
            // The parent of the cache directory is the app's data directory, so the socket file
            // lives there under SOCKET_NAME.
            File file = new File(AppContextProvider.getInstance().getContext().getCacheDir().getParent() + "/" + SOCKET_NAME);
            socketFile = file;
            // Removes a socket file left by an earlier run so the bind below can succeed.
            file.delete();

            clientSocket = new LocalSocket();
            try {
                // Binds a plain LocalSocket to a filesystem path and wraps its file descriptor as
                // a server socket. On failure the thread marks the server closed and exits without
                // accepting.
                clientSocket.bind(new LocalSocketAddress(socketFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                serverSocket = new LocalServerSocket(clientSocket.getFileDescriptor());
            } catch (IOException e) {
                closed = true;
                return;
            }

            // Holds bytes received but not yet framed; it is cleared for each new connection, so a
            // partial frame left by one client is dropped.
            StringBuilder cmdData = new StringBuilder();

            while (!closed) {
                try {
                    LocalSocket localSocket = serverSocket.accept();
                    cmdData.setLength(0);
                    while (!closed) {
                        byte[] buffer = new byte[1024];

                        // Blocks until the peer sends data or closes its end; -1 ends this
                        // connection and returns to accept.
                        int readSize = localSocket.getInputStream().read(buffer);

                        if (readSize < 0) {
                            // 对端已关闭连接，等待下一个连接
                            break;
                        }

                        if (readSize > 0) {
                            String str = new String(Arrays.copyOfRange(buffer, 0, readSize));
                            cmdData.append(str);

                            // 消息格式: MAGIC_DELIMITER + 消息 + MAGIC_DELIMITER
                            while (!closed) {
                                // Example, with D standing for the delimiter: the buffer "DxDDyDz"
                                // yields x, then y, and leaves "z" to wait for more bytes. Any
                                // bytes before the first D are dropped along with the extracted
                                // frame.
                                int cursorBegin = cmdData.indexOf(MAGIC_DELIMITER, 0);
                                int cursorEnd = cmdData.indexOf(MAGIC_DELIMITER, cursorBegin + MAGIC_DELIMITER.length());

                                if (cursorBegin == -1 || cursorEnd == -1) {
                                    break;
                                }

                                String msg = cmdData.substring(cursorBegin + MAGIC_DELIMITER.length(), cursorEnd);
                                // Keeps only what follows the closing delimiter, which may be the
                                // start of the next frame.
                                cmdData = new StringBuilder(cmdData.substring(cursorEnd + MAGIC_DELIMITER.length()));
                                EventBus.getDefault().post(new NativeMessage(msg));
                            }
                        }

                        if (isInterrupted()) {
                            break;
                        }
                    }

                    // Closes the finished connection before accepting the next one. An IOException
                    // from accept or read ends the thread.
                    localSocket.close();
                } catch (IOException e) {
                    break;
                }
            }
        }
    }

    /**
     * Registers on EventBus at most once but builds a new ReceiveThread on every call. Returns
     * true without waiting for the thread to bind.
     */
    public boolean start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        receiveThread = new ReceiveThread();
        receiveThread.start();

        return true;
    }

    /**
     * Sets closed before closing the sockets, so the loops stop once their blocking call returns.
     * Removes the socket file to free the path. An IOException from one close skips the later
     * steps and is only logged.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        listeners.clear();

        closed = true;

        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (socketFile != null) {
                socketFile.delete();
            }
        } catch (IOException e) {
            Logger.warn("Error when StartLocalSocket unInit. e=" + e);
        }
    }

    /**
     * 添加状态监听器.
     *
     * @param listener 状态监听器.
     */
    public void addListener(StatusListener listener) {
        // 先移除，才进行新增
        removeListener(listener);

        // Removing first keeps each listener registered once. The new weak reference is appended
        // at the end, so re-adding a listener moves it to the back of the notification order.
        WeakReference<StatusListener> listenerWeakReference = new WeakReference<>(listener);

        if (!listeners.contains(listenerWeakReference))
            listeners.add(listenerWeakReference);
    }

    /**
     * 移除状态监听器.
     *
     * @param listener 状态监听器.
     */
    public void removeListener(StatusListener listener) {
        // Compares each referent by identity and removes only the first match; passing null
        // removes the first cleared reference.
        WeakReference<StatusListener> needRemoveListener = null;
        for (WeakReference<StatusListener> weakReference : listeners) {
            if (weakReference.get() == listener) {
                needRemoveListener = weakReference;
                break;
            }
        }
        if (needRemoveListener != null) {
            listeners.remove(needRemoveListener);
        }
    }

    /**
     * Runs on an EventBus background thread. A payload that is not valid JSON, or that lacks
     * either key, throws JSONException out of this method, so nothing is dispatched for it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHandleNativeCmdData(NativeMessage message) throws JSONException {
        String payload = message.getPayload();
        // native消息格式
        /*
         * {"start_msg_id": 1, "start_msg_content": "message"}
         */
        JSONObject jsonObject = new JSONObject(payload);
        int msgId = jsonObject.getInt("start_msg_id");
        String msgContent = jsonObject.getString("start_msg_content");

        switch (msgId) {
            case MSG_ID_STATUS: {
                // Status content is itself a JSON string holding statusId and statusMsg, which are
                // passed to every listener still alive; collected ones are skipped.
                JSONObject msgJsonObject = new JSONObject(msgContent);
                int statusId = msgJsonObject.getInt("statusId");
                String statusMsg = msgJsonObject.getString("statusMsg");
                notifyStatus(statusId, statusMsg);
                break;
            }
            case MSG_ID_EVENT:
                handleEventMessage(msgContent);
                break;
            default:
                break;
        }
    }

    /**
     * Copies every event_params value into a string map and reports the action only when
     * event_name is non-empty. Any JSON error is printed and the event is dropped.
     */
    private void handleEventMessage(String msgContent) {
        try {
            JSONObject msgJsonObject = new JSONObject(msgContent);
            String eventName = msgJsonObject.getString("event_name");
            JSONObject extParams = msgJsonObject.getJSONObject("event_params");
            HashMap<String, String> eventData = new HashMap<>();
            Iterator<String> keys = extParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                eventData.put(key, extParams.getString(key));
            }
            if (!eventName.isEmpty()) {
                EventReporter.reportUserAction(eventName, eventData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyStatus(int statusId, String statusMsg) {
        for (WeakReference<StatusListener> listenerWeakReference : listeners) {
            StatusListener statusListener = listenerWeakReference.get();
            if (statusListener != null) {
                statusListener.onStatus(statusId, statusMsg);
            }
        }
    }

    /**
     * Posts the JSON straight to the handler as if it had arrived on the socket. It must use the
     * same start_msg_id/start_msg_content shape, without delimiters.
     */
    public static void sendMessage(String json) {
        EventBus.getDefault().post(new NativeMessage(json));
    }
}
