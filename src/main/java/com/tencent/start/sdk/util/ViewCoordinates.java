/*
 * Converts an integer point in place, with x at index 0 and y at index 1, between view coordinate
 * spaces using each view's matrix, position and scale.
 */
package com.tencent.start.sdk.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

public class ViewCoordinates {

  public static void convertPointBetweenViews(View srcView, View dstView, int[] points) {
    float[] value = {points[0], points[1]};
    Matrix inverseMatrix = srcView.getMatrix();
    inverseMatrix.mapPoints(value);
    value[0] += srcView.getLeft();
    value[1] += srcView.getTop();
    inverseMatrix = dstView.getMatrix();
    inverseMatrix.mapPoints(value);
    points[0] = Math.round(value[0]);
    points[1] = Math.round(value[1]);
  }

  public static void convertPointToLocal(View view, int[] points) {
    Rect rect = new Rect();
    view.getHitRect(rect);
    // Example: a hit rect with left 100 and scaleX 2 turns x 300 into (300 - 100) / 2 = 100; the
    // int cast truncates toward zero.
    points[0] = (int) ((points[0] - rect.left) / view.getScaleX());
    points[1] = (int) ((points[1] - rect.top) / view.getScaleY());
  }
}
