/*
 * Draws the last resumed activity's decor view into a bitmap of the view's size and saves it as a
 * JPEG at quality 90 in a cache temp file. The file path, or null, goes to
 * AiSee.enterFeedbackActivity with AiSee's mode. This screen then finishes at once.
 */
package com.tencent.aisee.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.global.Foreground;
import com.tencent.aisee.proguard.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a screenshot of the app's screen that was shown last, then opens the feedback page with
 * it (without one when there is nothing to capture).
 */
public class ScreenShotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity shown = Foreground.get().current.get();
        String path = null;
        // onCreate runs before this activity's own onResume, so current still names the screen
        // that was shown before.
        if (shown != null && shown != this) {
            View view = shown.getWindow().getDecorView();
            // A view that has not been laid out has width or height 0, and createBitmap rejects
            // zero sizes, so no file is made then.
            File file = view.getWidth() > 0 && view.getHeight() > 0 ? FileUtil.createTempJpegFile(this) : null;
            if (file != null) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    path = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AiSee.enterFeedbackActivity(this, AiSee.getMode(), path);
        finish();
    }
}
