/*
 * Draws on a mutable copy of the image through a canvas kept in a field. The ImageView shows that
 * same bitmap, so each stroke appears after invalidate. Touch points are mapped through the
 * inverse of the view's image matrix, so lines land on the bitmap pixels under the finger at any
 * scaling. save() writes the copy as a JPEG to a temp file and sets the result before finishing.
 */
package com.tencent.aisee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.aisee.proguard.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user draw red marks on a picked image ("filePath"). "完成" saves the marked copy and
 * returns its path as "labled_image" with the grid "position" it was opened for.
 */
public class PictureScrawlActivity extends AppCompatActivity {
    /**
     * The copy that strokes are drawn onto and that save() compresses.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last touch point in bitmap coordinates, where the next line segment starts.
     */
    public float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        // A missing or undecodable file gives null. The screen then closes with no result set, so
        // the caller gets RESULT_CANCELED.
        if (source == null) {
            finish();
            return;
        }
        // Decoded bitmaps can be immutable, and a Canvas can only draw on a mutable one.
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        paint.setColor(Color.RED);
        // The width is 1% of the bitmap width, but at least 4 px. A 1080 px image gives 10.8; a
        // 300 px image gives 4.
        paint.setStrokeWidth(Math.max(4, bitmap.getWidth() / 100f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // touch point in the bitmap's coordinates
                Matrix inverse = new Matrix();
                imageView.getImageMatrix().invert(inverse);
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                // DOWN only records the start point. Each MOVE draws from the previous point to
                // the new one. UP updates the point but draws nothing.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    canvas.drawLine(lastX, lastY, point[0], point[1], paint);
                    imageView.invalidate();
                }
                lastX = point[0];
                lastY = point[1];
                return true;
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the image all the space the button leaves.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    public void save() {
        File file = FileUtil.createTempJpegFile(this);
        // If no temp file can be made, or an IOException comes before setResult, the screen still
        // finishes with no result.
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // position is sent back unchanged, or 0 if the extra was absent.
                setResult(RESULT_OK, new Intent().putExtra("labled_image", file.getAbsolutePath())
                        .putExtra("position", getIntent().getIntExtra("position", 0)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
