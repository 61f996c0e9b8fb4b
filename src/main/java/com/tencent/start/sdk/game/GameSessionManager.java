/*
 * Relays session commands from the app to StartNativeManager's native methods, and routes status
 * events that come back through onStatus to a bound StartGameView and a CGGameStatusListener. A
 * view is bound by attachGameView or playWithGameView, which wrap its render target in a
 * SurfaceController; that controller then calls onSurfaceAvailable, onSurfaceSizeChanged and
 * onSurfaceDestroyed to pass the surface to native code and to start, resume or suspend play.
 * Events that arrive while no view is bound are kept in pendingMessages, cursorImages and
 * replayMessages. replayLatestMessages re-dispatches them when a view is bound or the game
 * resumes. The listener and these maps are read and written inside synchronized(this) blocks.
 */
package com.tencent.start.sdk.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.start.sdk.CGGameStatusListener;
import com.tencent.start.sdk.StartGameView;
import com.tencent.start.sdk.jni.StartNativeManager;
import com.tencent.start.sdk.device.SdkInitializer;
import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.msgtransfer.MsgTransferServer;
import com.tencent.start.sdk.settings.SettingsManager;
import com.tencent.start.sdk.surface.SurfaceController;
import com.tencent.start.sdk.surface.SurfaceListener;
import com.tencent.start.sdk.util.BuglyUtils;
import com.tencent.start.sdk.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StatusListener so native status events arrive in onStatus, and SurfaceListener so the
 * SurfaceController can report surface lifecycle changes.
 */
public class GameSessionManager implements MsgTransferServer.StatusListener, SurfaceListener {
    /**
     * Stays null until attachGameView or playWithGameView runs, and stopPlayManually clears it;
     * onStatus uses its nullness to decide whether to buffer an event.
     */
    public StartGameView gameView = null;
    /**
     * Created on the first bind and re-pointed at a different view on later binds; released and
     * set to null by stopPlayManually.
     */
    public SurfaceController renderManager = null;
    /**
     * Keeps onSurfaceAvailable from handing the same surface to native code twice;
     * onSurfaceDestroyed resets it, and so does a bind whose surface is not yet available.
     */
    public boolean viewReady = false;
    /**
     * Set after the first available surface; statuses 34 and 36 reset it, so the next available
     * surface can call nativePlayGame again.
     */
    public boolean playStarted = false;
    /**
     * While true, onSurfaceAvailable sets the surface but does not resume native play.
     */
    public boolean suspended = false;
    /**
     * Base64 cursor images keyed by the index from status 103, looked up by status 104 and by
     * replay.
     */
    public SparseArray<String> cursorImages = new SparseArray<>();
    /**
     * Index last selected by status 103 or 104; replay restores the image at this index.
     */
    public int cursorIndex = 0;
    /**
     * Holds statuses 101, 102, 201, 202, 208, 210 and 1999 that arrived with no view, one entry
     * per id, so a later event with the same id replaces the earlier one.
     */
    public SparseArray<String> pendingMessages = new SparseArray<>();
    /**
     * Holds the latest info of statuses 34 and 36; replay sends these to the listener on every
     * call and does not remove them.
     */
    public SparseArray<String> replayMessages = new SparseArray<>();
    /**
     * Set once status 37 arrives; after that, playGame, notifyStatusChanged and attachGameView
     * resend stored statuses instead of waiting for native events.
     */
    public boolean firstFrameNotified = false;
    public CGGameStatusListener statusListener;
    /**
     * Info string of the latest status 37, resent with id 37 by playGame and attachGameView.
     */
    public String gameInfo;
    public Context appContext;
    /**
     * Set only by attachGameView, not by playWithGameView; onSurfaceAvailable calls nativePlayGame
     * only when this is true.
     */
    public boolean viewAttached = false;

    /**
     * withGameView is true from the bind methods, which clear pendingMessages after dispatch, and
     * false from resumeGame, which keeps them. The whole body holds the lock; onStatus takes the
     * same lock again, which works because Java monitors are reentrant.
     */
    private void replayLatestMessages(boolean withGameView) {
        synchronized (this) {
            // Restores the selected cursor image only if images were received and a view exists;
            // for example, with cursorImages {3: data} and cursorIndex 3, the data at 3 is decoded
            // and set.
            if(cursorImages.size() > 0 && gameView != null) {
                int idx = cursorIndex;
                String cursorImageStr = cursorImages.get(idx);
                if (cursorImageStr != null) {
                    byte[] b = Base64.decode(cursorImageStr.getBytes(), Base64.DEFAULT);
                    gameView.setCursorImageByte(b);
                } else {
                    Logger.info("GameStatusIdCursorIndex " + idx + " not found");
                }
            }

            for(int i = 0; i < pendingMessages.size(); i++) {
                int id = pendingMessages.keyAt(i);
                String info = pendingMessages.valueAt(i);
                // Each buffered event goes through onStatus again. If gameView is still null it is
                // put back under the same key, which replaces the value in place, so the loop size
                // does not change. Ids 202, 208, 210 and 1999 also reach the listener this way;
                // the cursor and input ids return early and do not.
                onStatus(id, info);
            }

            // After a bind the view exists, so the events have been consumed; on resume the view
            // may still be null, so the entries are kept for the next bind.
            if (withGameView) {
                pendingMessages.clear();
            }

            for(int i = 0; i < replayMessages.size(); i++) {
                int id = replayMessages.keyAt(i);
                String info = replayMessages.valueAt(i);
                // The listener is checked on each iteration because stopPlayManually can set it to
                // null.
                if (statusListener != null) {
                    statusListener.onGameStatus(id, info);
                }
            }

            Logger.debug("replay latest message.");
        }
    }


    public GameSessionManager(CGGameStatusListener statusListener) {
        setStatusListener(statusListener);
    }


    /**
     * Stores the context, which onStatus later uses for trace data, and passes it to
     * SdkInitializer; always returns true.
     */
    public boolean init(Context context) {
        appContext = context;
        Logger.debug("GameManagerWrapper init");
        SdkInitializer.setContext(appContext);
        return true;
    }

    /**
     * Stops with code 0 and releases the initializer but, unlike stopPlayManually, keeps the
     * listener, view and controller; always returns false.
     */
    public boolean stopGame() {
        StartNativeManager.nativeStopGame(0);
        SdkInitializer.release();
        return false;
    }

    public void resumeGame() {
        suspended = false;
        Logger.debug("resume ..!!!!");
        // Hands the current surface to native code again before resuming so rendering continues on
        // a live surface; this is skipped when there is no controller or its surface is null.
        if (renderManager != null) {
            Surface surface = renderManager.getSurface();
            if(surface != null) {
                StartNativeManager.nativeSetSurface(surface, renderManager.getWidth(), renderManager.getHeight());
            }
        }
        StartNativeManager.nativeResumeGame();
        // Passes false so buffered events stay queued if no view is bound yet.
        replayLatestMessages(false);
    }

    public void suspendGame() {
        Logger.debug("suspend ..!!!!");
        // Set before the native call so that an onSurfaceAvailable arriving afterwards does not
        // resume play.
        suspended = true;
        StartNativeManager.nativeSuspendGame();
    }

    public void playGame() {
        // After status 37, no native play call is made; the listener gets status 32 with empty
        // info and then status 37 with the stored gameInfo.
        if (firstFrameNotified) {
            synchronized (this) {
                if (statusListener != null) {
                    statusListener.onGameStatus(32, "");
                    statusListener.onGameStatus(37, gameInfo);
                }
            }
        } else {
            StartNativeManager.nativePlayGame();
        }
    }

    public void notifyStatusChanged() {
        // Resends status 21 with empty info, and only after status 37 has arrived; otherwise it
        // does nothing.
        if (firstFrameNotified) {
            synchronized (this) {
                if (statusListener != null) {
                    statusListener.onGameStatus(21, "");
                }
            }
        }
    }

    public void requestChangeVideoSettings() {
        // Width, height and fps come from the SettingsManager singleton, so callers update the
        // settings first and then call this.
        int width = SettingsManager.getInstance().getWidth();
        int height = SettingsManager.getInstance().getHeight();
        int fps = SettingsManager.getInstance().getFps();
        StartNativeManager.nativeSendSwitchGameVideo(width, height, fps);
        Logger.debug("requestChangeVideoSettings (" + width + ", " + height + ", " + fps + ")");
    }

    public void doBandwidthTest() {
        StartNativeManager.nativeDoBandwidthTest();
    }

    public void attachGameView(StartGameView gameView) {
        Logger.debug("play with gameView type " + gameView.getType() + ", firstNotBlackFrameAlreadyNotify=" + firstFrameNotified + ", gameView=" + gameView);
        // A late-bound view's listener still gets status 37 with the stored gameInfo, because the
        // native event came earlier.
        if (firstFrameNotified) {
            synchronized (this) {
                if (statusListener != null) {
                    statusListener.onGameStatus(37, gameInfo);
                }
            }
        }
        viewAttached = true;
        this.gameView = gameView;
        int type = gameView.getType();
        // Types other than texture and surface bind no render target, but gameView is still set
        // and replay still runs.
        switch (type) {
            case StartGameView.TYPE_TEXTURE:
                bindTextureView((TextureView)gameView.getRender());

                break;
            case StartGameView.TYPE_SURFACE:
                bindSurfaceView((SurfaceView) gameView.getRender());
                break;
        }

        replayLatestMessages(true);
    }

    /**
     * Same binding as attachGameView, but it leaves viewAttached unchanged and does not resend
     * status 37, so onSurfaceAvailable resumes rather than starts play unless an earlier attach
     * set the flag.
     */
    public void playWithGameView(StartGameView gameView) {
        Logger.debug("play with gameView type " + gameView.getType());
        this.gameView = gameView;
        int type = gameView.getType();
        switch (type) {
            case StartGameView.TYPE_TEXTURE:
                bindTextureView((TextureView) gameView.getRender());

                break;
            case StartGameView.TYPE_SURFACE:
                bindSurfaceView((SurfaceView) gameView.getRender());
                break;
        }
        replayLatestMessages(true);
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.debug("start view destroy.!!!!");
        // Clearing viewReady lets the next onSurfaceAvailable hand the new surface to native code.
        // suspended stays false, so that call resumes play.
        viewReady = false;
        StartNativeManager.nativeSuspendGame();
    }

    private void bindTextureView(TextureView textureView) {
        if(textureView == null ){
            return;
        }
        // Texture views are switched to a software layer before being wrapped.
        textureView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        if(renderManager == null){
            renderManager = new SurfaceController(textureView, this);
        }else{
            Logger.debug("play !!!! need update textureView. textureView=" + textureView + ", renderTextureView=" + renderManager.getView());
            // Rebinding the view that is already bound returns without re-checking the surface.
            if(renderManager.getView() != textureView) {
                renderManager.attachTexture(textureView);
            } else {
                return;
            }
        }

        // A surface that already exists is passed on at once instead of waiting for a controller
        // callback; otherwise viewReady is cleared so the callback goes through.
        if(renderManager.isSurfaceAvailable()){
            onSurfaceAvailable();
        }else{
            viewReady = false;
        }
    }

    @Override
    public void onSurfaceAvailable() {
        Logger.debug("start view ready.!!!!");
        if(!viewReady){
            viewReady = true;
            StartNativeManager.nativeSetSurface(renderManager.getSurface(), renderManager.getWidth(), renderManager.getHeight());
            // Example: the first surface after attachGameView (viewAttached true, playStarted
            // false) starts play. After the surface is destroyed and recreated, playStarted is
            // true and suspended false, so play resumes. If suspendGame ran first, only the
            // surface is set.
            if (viewAttached && !playStarted) {
                StartNativeManager.nativePlayGame();
            } else if(!suspended) {
                StartNativeManager.nativeResumeGame();
            }

            if(!playStarted) {
                playStarted = true;
            }
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Logger.debug("onStartViewChanged width=" + width + ",height=" + height);
        // Uses the reported size rather than the controller's getters; renderManager must already
        // exist, which holds when it was the one that delivered the callback.
        StartNativeManager.nativeSetSurface(renderManager.getSurface(), width, height);
    }

    /**
     * Mirrors bindTextureView without the layer change: same-view rebinds return early, and an
     * available surface is passed on at once.
     */
    private void bindSurfaceView(SurfaceView surfaceView) {
        if(surfaceView == null ){
            return;
        }
        if(renderManager == null){
            renderManager = new SurfaceController(surfaceView, this);
        }else{
            Logger.debug("play !!!! need update surfaceView. surfaceView=" + surfaceView + ", renderSurfaceView =" + renderManager.getView());
            if(renderManager.getView() != surfaceView){
                renderManager.attachSurfaceView(surfaceView);
            }else{
                return;
            }
        }
        if(renderManager.isSurfaceAvailable()){
            onSurfaceAvailable();
        }else{
            viewReady = false;
        }
    }

    public void stopPlayManually(int stopCode) {
        Logger.debug("user stop play manually.");
        // The listener is cleared before the native stop so that no events produced during or
        // after stopping reach the caller.
        setStatusListener((CGGameStatusListener) null);
        StartNativeManager.nativeStopGame(stopCode);

        if (renderManager != null) {
            renderManager.release();
            renderManager = null;
        }
        gameView = null;
    }


    /**
     * Swapped under the same lock that every dispatch to the listener takes, so a dispatch sees
     * either the old listener or the new one.
     */
    public void setStatusListener(CGGameStatusListener listener) {
        synchronized (this) {
            statusListener = listener;
        }
    }

    /**
     * The start variants differ only in the extra argument passed through to native code: none,
     * authInfo or zoneId.
     */
    public void startGame(@NonNull String gameUrl, @NonNull String region, @NonNull String vendor, @NonNull String serverAddress) {
        StartNativeManager.nativeStartGame(gameUrl, region, vendor, serverAddress);
    }

    public void startGameWithAuthInfo(@NonNull String gameUrl, @NonNull String region, @NonNull String vendor, @NonNull String serverAddress, @NonNull String authInfo) {
        StartNativeManager.nativeStartGameWithAuthInfo(gameUrl, region, vendor, serverAddress, authInfo);
    }

    public void startGameWithZoneId(@NonNull String gameUrl, @NonNull String region, @NonNull String vendor, @NonNull String serverAddress, @NonNull String zoneId) {
        StartNativeManager.nativeStartGameWithZoneId(gameUrl, region, vendor, serverAddress, zoneId);
    }

    public void scheduleGame() {
        StartNativeManager.nativeScheduleGame();
    }

    public void reconnectGame(@NonNull String mdcUrl, @NonNull String resumeId) {
        StartNativeManager.nativeReconnectGame(mdcUrl, resumeId);
    }

    public void scheduleGameWithZoneId(String zoneId) {
        StartNativeManager.nativeScheduleGameWithZoneId(zoneId);
    }

    /**
     * This and the view setters below forward to gameView only when one is bound; otherwise the
     * call does nothing to the view. enableCursor skips the precondition check.
     */
    public void setCustomCursorImage(Drawable drawable) {
        Preconditions.checkNotNull(this.gameView, "setCustomCursorImage when gameView is null");
        if (this.gameView != null) {
            this.gameView.setCustomCursorImage(drawable);
        }

    }

    public void enableCursor(boolean enabled) {
        if (this.gameView != null) {
            this.gameView.enableCursor(enabled);
        }

    }

    public void setCursorImageSize(int width, int height) {
        Preconditions.checkNotNull(this.gameView, "setCursorImageSize when gameView is null");
        if (this.gameView != null) {
            this.gameView.setCursorImageSize(width, height);
        }

    }

    public void setAlwaysShowCursor(boolean alwaysShow) {
        Preconditions.checkNotNull(this.gameView, "setAlwaysShowCursor when gameView is null");
        if (this.gameView != null) {
            this.gameView.setAlwaysShowCursor(alwaysShow);
        }

    }

    public void setClickMoveEnabled(boolean enabled) {
        Preconditions.checkNotNull(this.gameView, "setClickMoveEnabled when gameView is null");
        if (this.gameView != null) {
            this.gameView.setClickMoveEnabled(enabled);
        }

    }

    public void setTouchAsLeftClick(boolean enabled) {
        Preconditions.checkNotNull(this.gameView, "signalTouchAsLeftClick when gameView is null");
        if (this.gameView != null) {
            this.gameView.setTouchAsLeftClick(enabled);
        }

    }

    public void setViewZoomEnabled(boolean enabled) {
        Preconditions.checkNotNull(this.gameView, "signalViewZoom when gameView is null");
        if (this.gameView != null) {
            this.gameView.enableZoom(enabled);
        }

    }

    public void zoomView(int x, int y, float scale) {
        Preconditions.checkNotNull(this.gameView, "zoomView when gameView is null");
        if (this.gameView != null) {
            this.gameView.zoomView(x, y, scale);
        }

    }

    public void zoomMoveBegin(int x, int y) {
        Preconditions.checkNotNull(this.gameView, "zoomMoveBegin when gameView is null");
        if (this.gameView != null) {
            this.gameView.zoomMoveBegin(x, y);
        }

    }

    public void zoomMoveView(int x, int y) {
        Preconditions.checkNotNull(this.gameView, "zoomMoveView when gameView is null");
        if (this.gameView != null) {
            this.gameView.zoomMoveView(x, y);
        }

    }

    public void zoomMoveEnd() {
        Preconditions.checkNotNull(this.gameView, "zoomMoveEnd when gameView is null");
        if (this.gameView != null) {
            this.gameView.zoomMoveEnd();
        }

    }

    public void restoreView() {
        Preconditions.checkNotNull(this.gameView, "restoreView when gameView is null");
        if (this.gameView != null) {
            this.gameView.restoreView();
        }

    }

    public void scaleView(float scale) {
        Preconditions.checkNotNull(this.gameView, "scaleView when gameView is null");
        if (this.gameView != null) {
            this.gameView.scaleView(scale);
            // After scaling, the surface is sent again with the controller's current size; this
            // reads renderManager, so a bound view whose type created no controller would reach a
            // null renderManager here.
            StartNativeManager.nativeSetSurface(this.renderManager.getSurface(), this.renderManager.getWidth(), this.renderManager.getHeight());
        }

    }

    public void updateSoftInputState(boolean show) throws JSONException {
        Preconditions.checkNotNull(this.gameView, "requestSoftInputView when gameView is null");
        if (this.gameView != null) {
            // The native state must be a JSON object with an "enabled" boolean, and with "ime_x",
            // "ime_y_top" and "ime_y_bot" when show is true. A missing key or bad JSON throws
            // JSONException to the caller.
            String state = StartNativeManager.nativeGetInputState();
            JSONObject json = new JSONObject(state);
            boolean enabled = json.getBoolean("enabled");
            if (show) {
                float x = (float) json.getDouble("ime_x");
                float top = (float) json.getDouble("ime_y_top");
                float bot = (float) json.getDouble("ime_y_bot");
                // The keyboard is anchored at ime_x and the bottom edge, ime_y_bot.
                this.gameView.showKeyboard(x, bot);
            } else {
                this.gameView.hideKeyboard();
            }
        }
    }


    public void showSoftInput(boolean show, float x, float y, boolean supportEdit, String editText) {
        Preconditions.checkNotNull(this.gameView, "requestSoftInputView when gameView is null");
        if (this.gameView != null) {
            if (show) {
                // editText is passed on only when editing is supported; otherwise the keyboard is
                // shown at the position alone.
                if (supportEdit) {
                    this.gameView.showKeyboard(x, y, editText);
                } else {
                    this.gameView.showKeyboard(x, y);
                }
            } else {
                this.gameView.hideKeyboard();
            }
        }
    }

    @Override
    public void onStatus(int statusId, String info) {
        // Ids 101 to 104 and 201 return early, so the listener never sees them. Ids 202, 208, 210
        // and 1999 are buffered when no view exists and are still forwarded. Every other id is
        // forwarded after any handling below.
        switch(statusId){
            // Only logged, then forwarded.
            case 13:
            case 17:
                Logger.info("GameStatus coming.id=" + statusId);
                break;

            case 21: {
                try {
                    JSONObject json = new JSONObject(info);
                    String processId = json.getString("processId");
                    String instanceId = json.getString("instanceId");

                    // Example: processId "p1" and instanceId "i9" are stored as "[p1:i9]" under
                    // the key StartTraceId. If parsing fails, the trace is skipped but the event
                    // is still forwarded.
                    BuglyUtils.putUserData(appContext, "StartTraceId", String.format("[%s:%s]", processId, instanceId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 36:
            case 34:
                synchronized (this) {
                    // Kept so that resume and bind can resend them. Clearing playStarted lets the
                    // next available surface start play again when viewAttached is true.
                    replayMessages.put(statusId, info);
                }
                playStarted = false;
                break;
            case 37:
                // The info is kept for the resends done by playGame and attachGameView.
                firstFrameNotified = true;
                gameInfo = info;
                break;

            // Cursor and soft input events are handled here and not forwarded to the listener.
            case 104: {
                try {
                    JSONObject json = new JSONObject(info);
                    int index = json.getInt("index");

                    synchronized (this) {
                        // The index is stored even if no image is known for it, so a later replay
                        // looks it up again.
                        cursorIndex = index;
                    }

                    // An unknown index only logs; the current cursor stays as it is.
                    String cursorImageStr = cursorImages.get(index);
                    if (cursorImageStr != null) {
                        if (gameView != null) {
                            byte[] b = Base64.decode(cursorImageStr.getBytes(), Base64.DEFAULT);
                            gameView.setCursorImageByte(b);
                        }
                    } else {
                        Logger.info("GameStatusIdCursorIndex " + index + " not found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

            case 102: {
                if (gameView != null) {
                    try {
                        JSONObject json = new JSONObject(info);
                        // Visibility is applied directly, or buffered for replay when there is no
                        // view.
                        boolean visible = json.getBoolean("visible");
                        gameView.showCursor(visible);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("GameStatusIdCursorChanged coming while gameView is null");
                }

                return;
            }

            case 101: {
                if (gameView != null) {
                    try {
                        JSONObject json = new JSONObject(info);
                        double x = json.getDouble("x");
                        double y = json.getDouble("y");
                        // x and y are passed on as normalized coordinates; when there is no view,
                        // the latest position waits in pendingMessages.
                        gameView.setCursorNormalizedPos(x, y);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("GameStatusIdCursorPos coming while gameView is null");
                }

                return;
            }

            case 103: {
                try {
                    JSONObject json = new JSONObject(info);
                    int index = json.getInt("index");
                    int width = json.getInt("width");
                    int height = json.getInt("height");
                    int xHot = json.getInt("x_hot");
                    int yHot = json.getInt("y_hot");
                    // All six integer keys and "data" must be present; if any is missing,
                    // JSONException skips both the store and the display. Only index and data are
                    // used afterwards.
                    int size = json.getInt("size");
                    String cursorImageStr = json.getString("data");

                    synchronized (this) {
                        cursorIndex = index;
                        // Storing the image and selecting it together means a view bound later
                        // gets this image through replay.
                        cursorImages.put(index, cursorImageStr);
                    }

                    if (gameView != null) {
                        byte[] b = Base64.decode(cursorImageStr.getBytes(), Base64.DEFAULT);
                        gameView.setCursorImageByte(b);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

            case 201: {
                if (gameView != null) {
                    try {
                        JSONObject json = new JSONObject(info);
                        boolean showInput = json.getBoolean("show");
                        float showInputX = (float)json.getDouble("x");
                        float showInputY = (float)json.getDouble("y");
                        boolean needEditor = json.getBoolean("need_editor");
                        String text = json.getString("text");

                        // Runs through showSoftInput, so need_editor decides whether text is
                        // passed to the keyboard.
                        showSoftInput(showInput, showInputX, showInputY, needEditor, text);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("GameStatusIdRequestInput coming while gameView is null");
                }

                return;
            }

            case 208:
            case 202: {
                // With a view bound these ids are only forwarded; without one they are also
                // buffered, so the listener gets them again on replay.
                if (gameView == null) {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("GameStatusIdSceneChanged coming while gameView is null");
                }
                break;
            }

            case 210: {
                // Buffered when no view exists, like 202 and 208, and forwarded in either case.
                if (gameView == null) {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("kGameStatusIdMaintainServiceStatus coming while gameView is null");
                }
                break;
            }
            case 1999: {
                // Buffered when no view exists, like 210, and forwarded in either case.
                if (gameView == null) {
                    synchronized (this) {
                        pendingMessages.put(statusId, info);
                    }
                    Logger.info("kGameStatusDebugPortStatus coming while gameView is null");
                }
                break;
            }

            default:
                // Ids not listed above are never buffered; missing a view only produces a log
                // line.
                if (gameView == null) {
                    Logger.info("GameStatus " + statusId + " coming while gameView is null");
                }
                break;
        }

        synchronized (this) {
            // Forwarded under the lock so the listener cannot be swapped or cleared while it is
            // being called.
            if (statusListener != null) {
                statusListener.onGameStatus(statusId, info);
            }
        }
    }
}
