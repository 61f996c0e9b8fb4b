/*
 * Wraps an Android Handler so that queued messages reach posted runnables and the message callback
 * only through weak references. Each post links a RunnableNode, which holds the runnable strongly,
 * into a doubly linked list headed by taskQueue, and posts the node's ScheduledRunnable instead.
 * That list, owned by this object, keeps the runnable alive while it waits. A ScheduledRunnable
 * unlinks its node before running, and removeCallbacks finds the node by identity so it can remove
 * the exact wrapper that was posted. Messages bypass the list and go straight to
 * WeakCallbackHandler, whose callback is kept alive by the callback field.
 */
package app.device.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SafeHandler {

    /**
     * Every node in this queue shares this one lock. It is reentrant, which find relies on because
     * it calls remove while already holding it.
     */
    public Lock lock = new ReentrantLock();
    @VisibleForTesting
    public final RunnableNode taskQueue = new RunnableNode(lock, null);

    private ScheduledRunnable wrapRunnable(
            @NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        RunnableNode runnableNode = new RunnableNode(lock, runnable);
        // The node must be linked before the post, because once the wrapper is queued only the
        // list holds the runnable strongly.
        taskQueue.insert(runnableNode);
        return runnableNode.task;
    }

    /**
     * Posted in place of the caller's runnable; holds it only weakly and
     * unlinks its node from the queue before running it.
     */
    public static class ScheduledRunnable implements Runnable {

        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<RunnableNode> nodeRef;

        public ScheduledRunnable(WeakReference<Runnable> runnableRef,
                WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            RunnableNode node = nodeRef.get();
            // Unlinking before running drops the list's strong reference, so a finished runnable
            // can be collected and the list does not grow with each post. If the SafeHandler
            // itself was collected, both references may be cleared and run does nothing.
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static class RunnableNode {

        @NonNull
        public final Runnable runnable;
        @Nullable
        public RunnableNode prev;
        @Nullable
        public RunnableNode next;
        @NonNull
        public Lock lock;

        @NonNull
        public final ScheduledRunnable task;

        public RunnableNode(@NonNull Lock lock,
                @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            task = new ScheduledRunnable(new WeakReference<>(runnable),
                    new WeakReference<>(this));
        }

        /**
         * Calling this again on an unlinked node changes nothing, because prev and next are
         * already null. It returns task so that find can give the handler the wrapper object it
         * actually queued.
         */
        public ScheduledRunnable remove() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        /**
         * Splices the given node in directly after this one: with head -> A, inserting B gives
         * head -> B -> A.
         */
        public void insert(@NonNull RunnableNode runnableNode) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = runnableNode;
                }
                runnableNode.next = next;
                next = runnableNode;
                runnableNode.prev = this;
            } finally {
                lock.unlock();
            }
        }

        @Nullable
        public ScheduledRunnable find(Runnable runnable) {
            lock.lock();
            try {
                RunnableNode node = next;
                while (node != null) {
                    if (node.runnable == runnable) {
                        return node.remove();
                    }
                    node = node.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Held strongly only so the callback lives as long as this SafeHandler; the inner handler
     * refers to it weakly.
     */
    public final Handler.Callback callback;
    public final WeakCallbackHandler handler;

    public SafeHandler() {
        callback = null;
        handler = new WeakCallbackHandler();
    }

    public SafeHandler(@Nullable
            Handler.Callback callback) {
        this.callback = callback;
        handler = new WeakCallbackHandler(new WeakReference<>(callback));
    }

    public SafeHandler(@NonNull
            Looper looper) {
        callback = null;
        handler = new WeakCallbackHandler(looper);
    }

    public SafeHandler(@NonNull
            Looper looper,
            @NonNull
            Handler.Callback callback) {
        this.callback = callback;
        handler = new WeakCallbackHandler(looper,
                new WeakReference<>(callback));
    }

    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapRunnable(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        // The token is attached to the posted wrapper, so removeCallbacks(r, token) or
        // removeCallbacksAndMessages(token) can match it later.
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }

    public final void removeCallbacks(Runnable r) {
        // find both locates and unlinks the node; there is a wrapper to remove from the handler
        // only when r is still in the list.
        ScheduledRunnable runnable = taskQueue.find(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public final void removeCallbacks(Runnable r,
            Object token) {
        ScheduledRunnable runnable = taskQueue.find(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable, token);
        }
    }

    /**
     * Message calls are not tracked in taskQueue; they are delivered to the weakly held callback
     * through WeakCallbackHandler.
     */
    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessages(int what,
            Object object) {
        return handler.hasMessages(what, object);
    }

    public static class WeakCallbackHandler extends Handler {

        public final WeakReference<Callback> callbackRef;

        /**
         * Handler's no-argument constructor binds to the current thread's Looper and throws if
         * that thread has none.
         */
        public WeakCallbackHandler() {
            callbackRef = null;
        }

        public WeakCallbackHandler(WeakReference<Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        public WeakCallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        public WeakCallbackHandler(Looper looper,
                WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override public void handleMessage(@NonNull Message msg) {
            // Messages are dropped silently when there is no callback or it has been collected,
            // and the callback's boolean result is ignored.
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

}
