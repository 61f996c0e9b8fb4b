/*
 * Binds the activity_splash layout, exposing its views as final fields and a bindable
 * SplashViewModel, and leaves setModel to a concrete subclass. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id. The overloads without a component argument
 * fill in DataBindingUtil.getDefaultComponent(). bind follows the same pattern for a view that
 * already exists.
 */
package app.ui.databinding.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tencent.start.nba2kol2.R;

import app.splash.viewmodel.SplashViewModel;

public abstract class SplashBinding extends ViewDataBinding {

    @NonNull
    public final Button button1;
    @NonNull
    public final Button button2;
    @NonNull
    public final Button button3;
    @NonNull
    public final Button button4;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView textView;

    @Bindable
    public SplashViewModel mModel;

    /**
     * The views arrive already resolved from the layout; the ImageView parameter is stored in the
     * imageView field.
     */
    public SplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button button1,
            Button button2,
            Button button3,
            Button button4,
            ConstraintLayout rootLayout,
            ImageView imageView0,
            ProgressBar progressBar,
            TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.rootLayout = rootLayout;
        this.imageView = imageView0;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    public abstract void setModel(@Nullable SplashViewModel model);

    @Nullable
    public SplashViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_splash, root,
                attachToRoot, component);
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        // This path passes a null parent and attachToRoot false, so the caller must add the
        // returned root view to a hierarchy itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_splash, null, false,
                component);
    }

    public static SplashBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SplashBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from activity_splash, whose layout id is passed along
        // with it.
        return (SplashBinding) bind(component, view, R.layout.activity_splash);
    }
}
