/*
 * Stand-in for the Anko library (commons and the sdk27 view DSL), which no registry here serves:
 * only the members the app calls, each doing what its name says.
 */
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

// Async: the task runs on a pool thread, uiThread hands a block back to the main thread.

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            // With no handler, the error ends up in the returned Future here, where Anko's default
            // handler prints the stack trace.
            if (exceptionHandler == null) throw t else exceptionHandler(t)
        }
    }
}

/** Runs f on the main thread while the receiver is still reachable; false when it is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else mainHandler.post { f(receiver) }
    return true
}

// Intents

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    fillIntentArguments(Intent(this, T::class.java), params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(fillIntentArguments(Intent(this, T::class.java), params), requestCode)

@PublishedApi
internal fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        // This takes fewer types than Anko, which also takes CharSequence, Float, Double, Bundle
        // and arrays. Anko throws AnkoException, not IllegalArgumentException, for the rest.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}

/** Opens url in a browser; false when nothing can show it. */
fun Context.browse(url: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (e: ActivityNotFoundException) {
    false
}

// Small helpers

class AttemptResult<out T>(val value: T?, val error: Throwable?)

/** Runs f and keeps either its value or what it threw. */
inline fun <T> attempt(f: () -> T): AttemptResult<T> = try {
    AttemptResult(f(), null)
} catch (t: Throwable) {
    AttemptResult(null, t)
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

// Dialogs and the view DSL

class AlertBuilder(val ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

/** The view built by dsl becomes the dialog's content. */
fun AlertBuilder.customView(dsl: ViewManager.() -> Unit) {
    val holder = RootViewManager(ctx)
    holder.dsl()
    builder.setView(holder.root)
}

/** Takes the one top view of a custom view. */
private class RootViewManager(val context: Context) : ViewManager {
    var root: View? = null
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        root = view
    }
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {}
    override fun removeView(view: View) {}
}

/** Builds a view in the receiver's context, runs init on it, then adds it to the receiver. */
private fun <T : View> ViewManager.add(create: (Context) -> T, init: T.() -> Unit): T {
    val context = if (this is ViewGroup) context else (this as RootViewManager).context
    val view = create(context)
    view.init()
    // The params are fixed here; Anko gives each view the parent's default ones.
    addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}

fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView = add(::ScrollView, init)

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    add({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

fun ViewManager.spinner(init: Spinner.() -> Unit): Spinner = add(::Spinner, init)

fun ViewManager.editText(init: EditText.() -> Unit): EditText = add(::EditText, init)

fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox = add(::CheckBox, init)
