/*
 * Runs the app's launcher activity under Robolectric against local servers and reports what it
 * shows. It starts the servers, passes their URLs through system properties and the shared
 * preferences, and grants every permission the manifest requests. It then finds the launcher
 * activity through the package manager and runs the main looper for a while. Finally it prints the
 * visible view tree with describe() and draws the window into a PNG. The properties and the
 * preference are set before the activity is built, so its startup already sees them.
 */
package com.tencent.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudconfig.CloudConfigServer;
import com.tencent.aisee.stub.AiSeeApiServer;
import files.FileServer;
import portal.PortalServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a device would: Robolectric creates the Application named in the
 * manifest, the user's runtime permissions are granted, and the MAIN/LAUNCHER activity is
 * launched. Prints the visible views and writes the screen to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp -Dredirect.output=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the stand-in servers (stubs/server) and the settings that point the app at them
        System.setProperty("aisee.api.url", new AiSeeApiServer().getUrl());
        System.setProperty("portal.url", new PortalServer(60).url());
        System.setProperty("files.url", new FileServer().url());
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the host is stored before the activity reads it.
        app.getSharedPreferences("com.tencent.start.zenmedor", Context.MODE_PRIVATE).edit()
                .putString("cloudApiHost", new CloudConfigServer(CloudConfigServer.DEFAULT_DATA).url()).commit();
        System.out.println("Application: " + app.getClass().getName());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // The array is null when the manifest requests no permissions, so granting is skipped
        // then.
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match and throws if the manifest declares no launcher activity.
        ResolveInfo resolved = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, naming the class that is built below.
        launcher.setClassName(app, resolved.activityInfo.name);
        System.out.println("Launcher activity: " + resolved.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // About two seconds in all: each pass runs what has been posted to the main thread, then
        // sleeps so background threads can post more.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        StringWriter out = new StringWriter();
        describe(root, 0, new PrintWriter(out, true));
        System.out.println("Screen of " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + ":\n" + out);
        // A window that was never laid out has zero size; 1280 by 720 is used then so the bitmap
        // can still be created.
        int w = root.getWidth() > 0 ? root.getWidth() : 1280;
        int h = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, indented two spaces per level, with its class, its id's
     * resource name and, for text views, the quoted text. A view that is INVISIBLE or GONE is
     * skipped together with its whole subtree.
     */
    private static void describe(View view, int depth, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids made at runtime have no resource entry, so the lookup throws and the number is
            // shown after # instead.
            try {
                id = " @" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println("  ".repeat(depth) + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
