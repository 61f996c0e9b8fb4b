/*
 * Declares the binding type for the dialog_network_optimization layout. It holds that layout's
 * CheckBox and the SplashViewModel bound to it, and leaves setViewModel to a subclass that pushes
 * model values into the views. Every inflate and bind overload ends in ViewDataBinding's
 * inflateInternal or bind with this layout's ID. Overloads without a component argument supply
 * DataBindingUtil's default component.
 */
package app.ui.databinding.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tencent.start.nba2kol2.R;

import app.splash.viewmodel.SplashViewModel;

public abstract class DialogNetworkOptimizationBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @Bindable
  public SplashViewModel mViewModel;

  /**
   * Receives views the subclass has already located. _localFieldCount sizes the table of
   * observable registrations that the superclass keeps.
   */
  public DialogNetworkOptimizationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
  }

  @Nullable
  public SplashViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * NetworkOptimizationItemBinding implements this by storing the model, setting dirty bit 0x8 and
   * requesting a rebind.
   */
  public abstract void setViewModel(@Nullable SplashViewModel viewModel);

  @NonNull
  public static DialogNetworkOptimizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogNetworkOptimizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogNetworkOptimizationBinding>inflateInternal(inflater, R.layout.dialog_network_optimization, root, attachToRoot, component);
  }

  @NonNull
  public static DialogNetworkOptimizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogNetworkOptimizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent given, attachToRoot is forced to false, so the inflated view is returned
    // unattached.
    return ViewDataBinding.<DialogNetworkOptimizationBinding>inflateInternal(inflater, R.layout.dialog_network_optimization, null, false, component);
  }

  public static DialogNetworkOptimizationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogNetworkOptimizationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast follows from the layout ID passed, which is the same one the inflate overloads use.
    return (DialogNetworkOptimizationBinding)bind(component, view, R.layout.dialog_network_optimization);
  }
}
