/*
 * Concrete DialogNetworkOptimizationBinding that keeps a CheckBox's checked state and check
 * command, and a Button's click command, in step with a SplashViewModel. Setting the model, or a
 * change in one of its three observables, only sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the object's lock, re-reads just the
 * affected observables, re-registers listeners on them and pushes the values through the binding
 * adapters. Bits 0x1, 0x2 and 0x4 track the three observables, 0x8 the model and 0x10 a full
 * invalidation.
 */
package app.ui.databinding.network;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.adapter.CheckBoxBindingAdapter;
import app.binding.adapter.DelegateCommand;
import app.binding.adapter.DelegateCommandWithParam;
import app.binding.adapter.ViewBindingAdapter;
import app.splash.viewmodel.SplashViewModel;

public class
        NetworkOptimizationItemBinding extends DialogNetworkOptimizationBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final android.util.SparseIntArray viewIdMap;
    static {
        // Both are null, so the layout has no included layouts and no views mapped by ID for
        // mapBindings to handle.
        includedLayouts = null;
        viewIdMap = null;
    }
    @NonNull
    public final android.widget.Button actionButton;
    @NonNull
    public final android.widget.FrameLayout container;

    public NetworkOptimizationItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array from the root's view tree. The next constructor's
        // casts fix slot 0 as the FrameLayout, 1 as the Button and 2 as the CheckBox.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }
    public NetworkOptimizationItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first 3 sizes the observable registrations 0 to 2 that executeBindings uses; the 3
        // given to mapBindings is the view slot count.
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[2]
            );
        this.checkBox.setTag(null);
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.actionButton = (android.widget.Button) bindings[1];
        this.actionButton.setTag(null);
        setRootTag(root);
        // Java field initializers have already set mDirtyFlags to all ones by this point;
        // invalidateAll replaces that value with 0x10, so the first executeBindings refreshes
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bit is assigned rather than ORed in: 0x10 is part of every mask that
                // executeBindings tests, so any other pending bits would add nothing.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Variable ID 1 is the viewModel. Any other ID returns false, so the caller knows the
            // value was not applied.
            if (1 == variableId) {
                setViewModel((SplashViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SplashViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Listeners on the binding's own bindable viewModel property (ID 1) are notified before
        // the rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration in executeBindings: 0 is
        // checkSwitchOn, 1 is checkSwitchCommand and 2 is clickDialogCloseCommand.
        switch (localFieldId) {
            case 0 :
                return onCheckedChanged((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onCheckSwitchChanged((androidx.databinding.ObservableField<DelegateCommandWithParam<java.lang.Boolean>>) object, fieldId);
            case 2 :
                return onItemChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
        }
        return false;
    }
    private boolean onCheckedChanged(androidx.databinding.ObservableBoolean ViewModelCheckSwitchOn, int fieldId) {
        // Only field ID 0, the whole-value change raised when an observable is set, marks the bit.
        // Other IDs return false, so no rebind is requested for them.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCheckSwitchChanged(androidx.databinding.ObservableField<DelegateCommandWithParam<java.lang.Boolean>> ViewModelCheckSwitchCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onItemChanged(androidx.databinding.ObservableField<DelegateCommand> ViewModelClickNetworkCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change arriving while views are
            // being updated sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean viewModelCheckSwitchOn = null;
        boolean viewModelCheckSwitchOnGet = false;
        androidx.databinding.ObservableField<DelegateCommand> viewModelClickNetwork = null;
        DelegateCommand viewModelClickNetworkCommand = null;
        androidx.databinding.ObservableField<DelegateCommandWithParam<java.lang.Boolean>> viewModelCheckSwitch = null;
        DelegateCommandWithParam<java.lang.Boolean> viewModelCheckSwitchCommand = null;
        SplashViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is 0x10 | 0x8 | 0x1. For example, after setViewModel only 0x8 is set, which
            // hits all three masks. A checkSwitchOn change (0x1) hits only this one and leaves
            // both command bindings untouched.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.checkSwitchOn
                        viewModelCheckSwitchOn = viewModel.getCheckSwitchOn();
                    }
                    // This call runs even when the observable is null, so slot 0 follows the
                    // current model and not an observable from a previous one.
                    updateRegistration(0, viewModelCheckSwitchOn);

                    if (viewModelCheckSwitchOn != null) {
                        // read viewModel.checkSwitchOn.get()
                        viewModelCheckSwitchOnGet = viewModelCheckSwitchOn.get();
                    }
            }
            // 0x1a is 0x10 | 0x8 | 0x2: a full invalidation, a new model or a checkSwitchCommand
            // change.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.checkSwitchCommand
                        viewModelCheckSwitch = viewModel.getCheckSwitchCommand();
                    }
                    updateRegistration(1, viewModelCheckSwitch);

                    if (viewModelCheckSwitch != null) {
                        // read viewModel.checkSwitchCommand.get()
                        viewModelCheckSwitchCommand = viewModelCheckSwitch.get();
                    }
            }
            // 0x1c is 0x10 | 0x8 | 0x4. Registration 2 holds clickDialogCloseCommand, whatever the
            // local names say.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.clickDialogCloseCommand
                        viewModelClickNetwork = viewModel.getClickDialogCloseCommand();
                    }
                    updateRegistration(2, viewModelClickNetwork);

                    if (viewModelClickNetwork != null) {
                        // read viewModel.clickDialogCloseCommand.get()
                        viewModelClickNetworkCommand = viewModelClickNetwork.get();
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

                // With a null model or null observable, viewModelCheckSwitchOnGet keeps its false
                // default, so the box is set unchecked.
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelCheckSwitchOnGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

                // With a null model the command passed to the adapter is null.
                CheckBoxBindingAdapter.setCheckCommand(this.checkBox, viewModelCheckSwitchCommand);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                // The action button's click is bound to clickDialogCloseCommand; a null model
                // hands the adapter a null command.
                ViewBindingAdapter.clickCommand(this.actionButton, viewModelClickNetworkCommand);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
