/*
 * Static one-line helpers that each do a single small step so calling code stays short. They build
 * or extend strings and StringBuilders, and pass one element of a CharSequence or primitive array
 * to a callback, boxing primitive elements in the runtime's unsigned types first. Others wrap or
 * report errors, set FrameLayout params on a view after a named null check, and read a JSON field.
 * The methods share no state and can be called in any order, and most return a value the caller
 * keeps using.
 */
package app.ui.helpers;

import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugly.proguard.k;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;

import org.json.JSONException;

import net.melsatia.ResultCallback;
import app.net.callback.ResultError;
import app.net.util.text.StringsKt;

import runtime.Payload;
import runtime.UnsignedByte;
import runtime.UnsignedByteArray;
import runtime.UnsignedInt;
import runtime.UnsignedIntArray;
import runtime.UnsignedLong;
import runtime.UnsignedLongArray;
import runtime.UnsignedShort;
import runtime.UnsignedShortArray;
import runtime.jvm.functions.Function1;
import runtime.jvm.internal.InlineMarker;
import runtime.jvm.internal.NullChecks;

import ext.async.handling.ExceptionHandlers;
import ext.async.handling.TaskContext;
import ext.serialization.json.UserRepository;

import lib.layout.core.ErrorWrapper;
import lib.layout.core.LayoutContext;
import lib.layout.core.internal.Internals;

/**
 * Shared static helpers for string building, frame layout params and boxed element access.
 */
public class LayoutHelperKt {
    /**
     * Appends in the order str, c, str2 to the caller's builder and returns nothing.
     */
    public static void appendStringCharString(StringBuilder sb, String str, char c, String str2) {
        sb.append(str);
        sb.append(c);
        sb.append(str2);
    }

    public static StringBuilder joinPairBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder joinThreeBuilder(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    /**
     * Example: ("item ", 3, "!") yields a builder holding "item 3!", still open for more appends.
     */
    public static StringBuilder joinIntString(String str, int i, String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static String joinStrings(String str, String str2) {
        return str + str2;
    }

    public static String concatInt(String str, int i) {
        return str + i;
    }

    public static String concatLong(String str, long j) {
        return str + j;
    }

    /**
     * Java string concatenation turns a null obj into the text "null" instead of failing.
     */
    public static String concatObject(String str, Object obj) {
        return str + obj;
    }

    public static Throwable wrapError(Payload payload, Throwable th) {
        return new ErrorWrapper<>(payload, th).toThrowable();
    }

    /**
     * Boxes the char at index i and returns whatever the callback returns; an index outside
     * 0..length-1 throws from charAt before the callback runs.
     */
    public static Object invokeCharAt(CharSequence charSequence, int i, Function1 function1) {
        return function1.invoke(Character.valueOf(charSequence.charAt(i)));
    }

    /**
     * First derives an inner context from the LayoutContext, then wraps it with i before the
     * callback sees it; invokeWithManagerChild has the same shape but starts from a ViewManager.
     */
    public static Object invokeWithViewChild(Internals internals, LayoutContext context, int i, Function1 function1) {
        return function1.invoke(internals.wrapContext(internals.contextOf(context), i));
    }

    public static Object invokeWithManagerChild(Internals internals, ViewManager manager, int i, Function1 function1) {
        return function1.invoke(internals.wrapContext(internals.contextOf(manager), i));
    }

    /**
     * Puts a fresh empty list under obj, replacing any list already there, and returns it for the
     * caller to fill; a replaced key keeps its original position in the LinkedHashMap's order.
     */
    public static ArrayList putNewListLinked(LinkedHashMap linkedHashMap, Object obj) {
        ArrayList list = new ArrayList<>();
        linkedHashMap.put(obj, list);
        return list;
    }

    /**
     * Reads index i through UnsignedByteArray and boxes it as UnsignedByte before the callback;
     * the int, long and short variants below follow the same pattern.
     */
    public static Object invokeByteAt(byte[] bArr, int i, Function1 function1) {
        return function1.invoke(UnsignedByte.box(UnsignedByteArray.get(bArr, i)));
    }

    public static Object invokeIntAt(int[] iArr, int i, Function1 function1) {
        return function1.invoke(UnsignedInt.box(UnsignedIntArray.get(iArr, i)));
    }

    public static Object invokeLongAt(long[] jArr, int i, Function1 function1) {
        return function1.invoke(UnsignedLong.box(UnsignedLongArray.get(jArr, i)));
    }

    public static Object invokeShortAt(short[] sArr, int i, Function1 function1) {
        return function1.invoke(UnsignedShort.box(UnsignedShortArray.get(sArr, i)));
    }

    /**
     * Prints the first exception's stack trace but appends the second one's toString to str; the
     * two arguments need not be the same object.
     */
    public static String printAndConcat(JSONException jSONException, String str, JSONException jSONException2) {
        jSONException.printStackTrace();
        return str + jSONException2;
    }

    /**
     * Builds a ResultError from the code and the two strings and reports it through onError, so
     * callers need not construct the error themselves.
     */
    public static void onErrorResult(int i, String str, String str2, ResultCallback callback) {
        callback.onError(new ResultError(i, str, str2));
    }

    /**
     * Only the first i arguments are used: copyOf truncates, or pads with nulls if i exceeds the
     * array length. Example: {5, "x", 7}, i 2, "%d-%s" gives "5-x"; str2 is passed as the label
     * for the check.
     */
    public static String formatArgs(Object[] objArr, int i, String str, String str2) {
        String format = String.format(str, Arrays.copyOf(objArr, i));
        NullChecks.checkExpressionNotNull(format, str2);
        return format;
    }

    /**
     * Example: f 10, f2 2, f3 0.5, f4 1 gives (10 - 2) * 0.5 + 1 = 5.
     */
    public static float scaleValue(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    /**
     * The sum uses ordinary int arithmetic, so it wraps on overflow before UnsignedInt.create
     * rebuilds the value.
     */
    public static int offsetValue(UnsignedInt value, int i) {
        return UnsignedInt.create(value.unbox() + i);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static String concatIntString(String str, int i, String str2) {
        return str + i + str2;
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String concatFour(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    /**
     * Example: ("w=", 4, ", h=", 8, ";") yields a builder holding "w=4, h=8;".
     */
    public static StringBuilder newBuilderFiveParts(String str, int i, String str2, int i2, String str3) {
        return new StringBuilder().append(str).append(i).append(str2).append(i2).append(str3);
    }

    /**
     * Map.get yields null for a missing key, and that result goes through checkNotNull before it
     * is returned.
     */
    public static Object getJsonField(JsonElement jsonElement, String str) {
        Object obj = UserRepository.asMap(jsonElement).get((Object) str);
        NullChecks.checkNotNull(obj);
        return obj;
    }

    /**
     * Seeding the builder with str means a null str throws here instead of becoming "null".
     */
    public static String concatTwo(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    /**
     * Same as putNewListLinked but for any Map, whose own ordering rules then apply.
     */
    public static ArrayList putNewList(Map map, Object obj) {
        ArrayList list = new ArrayList<>();
        map.put(obj, list);
        return list;
    }

    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    /**
     * restoreToCount pops the canvas back to save count i2; i and i3 go to the InlineMarker calls
     * unchanged.
     */
    public static void restoreCanvas(int i, Canvas canvas, int i2, int i3) {
        InlineMarker.blockStart(i);
        canvas.restoreToCount(i2);
        InlineMarker.blockEnd(i3);
    }

    /**
     * Extends a builder the caller has already started and returns its whole text.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    /**
     * Like the two helpers below, this changes the caller's builder, which keeps the added text,
     * and returns its entire contents, not only the new part.
     */
    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Passes the failure with its task context to ExceptionHandlers, framed by the same
     * InlineMarker calls as restoreCanvas.
     */
    public static void handleDisposal(int i, TaskContext context, Throwable th, int i2) {
        InlineMarker.blockStart(i);
        ExceptionHandlers.handle(context, th);
        InlineMarker.blockEnd(i2);
    }

    /**
     * Creates a fresh k.a, hands it to kVar.a, and returns that same instance.
     */
    public static k.a createBuilderOptions(k kVar) {
        k.a aVar = new k.a();
        kVar.a(aVar);
        return aVar;
    }

    /**
     * str names the view for the null check; i and i2 are width and height, so either pixel sizes
     * or LayoutParams constants such as MATCH_PARENT fit.
     */
    public static void setFrameParams(View view, String str, int i, int i2) {
        NullChecks.checkParameterNotNull(view, str);
        view.setLayoutParams(new FrameLayout.LayoutParams(i, i2));
    }

    /**
     * The callback edits the params before setLayoutParams, so its changes are already in place
     * when the view receives them.
     */
    public static void setFrameParamsConfigured(View view, String str, Function1 function1, String str2, int i, int i2) {
        NullChecks.checkParameterNotNull(view, str);
        NullChecks.checkParameterNotNull(function1, str2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i, i2);
        function1.invoke(layoutParams);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The third int is the gravity given to the FrameLayout.LayoutParams constructor.
     */
    public static void setFrameParamsGravity(View view, String str, int i, int i2, int i3) {
        NullChecks.checkParameterNotNull(view, str);
        view.setLayoutParams(new FrameLayout.LayoutParams(i, i2, i3));
    }

    public static void setFrameParamsConfiguredGravity(View view, String str, Function1 function1, String str2, int i, int i2, int i3) {
        NullChecks.checkParameterNotNull(view, str);
        NullChecks.checkParameterNotNull(function1, str2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i, i2, i3);
        function1.invoke(layoutParams);
        view.setLayoutParams(layoutParams);
    }

    /**
     * i is the android Base64 flag set; after appending the encoding, the whole of sb, including
     * any earlier text, is copied onto stringBuffer.
     */
    public static void encodeBase64Into(String str, int i, StringBuilder sb, StringBuffer stringBuffer) {
        String encodeToString = Base64.encodeToString(StringsKt.toBytes(str), i);
        sb.append(encodeToString);
        stringBuffer.append(sb.toString());
    }
}
