/*
 * Keeps seven views in step with a SplashViewModel: click commands on four buttons, a long-click
 * command on one of them, visibility on the buttons, the progress bar and two text views, and the
 * text of one text view. Each of nine observables read from the model owns a registration slot and
 * a dirty bit from 0x1 to 0x100. The model variable owns 0x200 and a full invalidation owns 0x400.
 * Setting the model, or a change in any observable, only ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings then takes and clears the bits under the lock, re-reads and re-registers
 * just the affected observables, and pushes the values through ViewBindingAdapter and
 * TextViewBindingAdapter.
 */
package app.ui.databinding.network;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.nba2kol2.R;

import app.binding.adapter.DelegateCommand;
import app.binding.adapter.ViewBindingAdapter;
import app.splash.viewmodel.SplashViewModel;

public class
        NetworkOptimizationPanelBinding extends SplashBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final android.util.SparseIntArray viewIdMap;
    static {
        includedLayouts = null;
        viewIdMap = new android.util.SparseIntArray();
        // R.id.img_logo is the only entry in viewIdMap, so mapBindings places the view with that
        // ID in slot 8.
        viewIdMap.put(R.id.img_logo, 8);
    }
    @NonNull
    public final android.widget.TextView statusText;

    public NetworkOptimizationPanelBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills nine view slots, 0 to 8. The 9 given to the superclass instead sizes
        // the nine observable registrations used by executeBindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewIdMap));
    }
    public NetworkOptimizationPanelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts fix each slot's type: 0 is the ConstraintLayout, 1, 3, 5 and 6 are Buttons, 2
        // is the ProgressBar, 7 is a TextView and 8 is the ImageView. The superclass constructor
        // decides which field each one lands in.
        super(bindingComponent, root, 9
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[7]
            );
        // Tags are cleared on the views taken from tagged slots; the slot-8 view, mapped by ID, is
        // left as it is.
        this.button1.setTag(null);
        this.button2.setTag(null);
        this.button3.setTag(null);
        this.button4.setTag(null);
        this.rootLayout.setTag(null);
        // Slot 4 stays in this class instead of going to the superclass. Its visibility follows
        // the launch-button flag, like buttons 1, 3 and 4.
        this.statusText = (android.widget.TextView) bindings[4];
        this.statusText.setTag(null);
        this.progressBar.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        // invalidateAll overrides the all-ones field initializer with 0x400, so the first
        // executeBindings sets every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bit is assigned rather than ORed in, because 0x400 is part of every mask
                // executeBindings tests and so covers any pending bits.
                mDirtyFlags = 0x400L;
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
            // Variable ID 1 is the model. Any other ID returns false and leaves the binding
            // untouched.
            if (1 == variableId) {
                setModel((SplashViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable SplashViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        // Listeners on the bindable model property (ID 1) are told about the new model before the
        // rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the first argument of updateRegistration in executeBindings. The
        // handler names do not describe the observables; for example, case 4 is isLoginBtnVisible
        // and case 7 is userNickName.
        switch (localFieldId) {
            case 0 :
                return onLoadingVisibleChanged((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onDialogCloseChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
            case 2 :
                return onPrimaryFieldChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
            case 3 :
                return onSecondaryFieldChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
            case 4 :
                return onEnabledChanged((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onToggleChanged((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onStatusFieldChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
            case 7 :
                return onTitleChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onTertiaryFieldChanged((androidx.databinding.ObservableField<DelegateCommand>) object, fieldId);
        }
        return false;
    }
    private boolean onLoadingVisibleChanged(androidx.databinding.ObservableBoolean ModelVisible, int fieldId) {
        // Only field ID 0, the whole-value change raised when the observable is set, marks the
        // bit. Any other ID returns false, and no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 1 holds launchGameCommand, so bit 0x2 rebinds button1's click.
     */
    private boolean onDialogCloseChanged(androidx.databinding.ObservableField<DelegateCommand> ModelDialogCloseCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 2 holds clickQQLogoutCommand, so bit 0x4 rebinds button3's click.
     */
    private boolean onPrimaryFieldChanged(androidx.databinding.ObservableField<DelegateCommand> ModelQQLogoutCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 3 holds clickLaunchCommand, so bit 0x8 rebinds button4's click.
     */
    private boolean onSecondaryFieldChanged(androidx.databinding.ObservableField<DelegateCommand> ModelLaunchCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 4 holds isLoginBtnVisible, so bit 0x10 drives button2's visibility alone.
     */
    private boolean onEnabledChanged(androidx.databinding.ObservableBoolean ModelLaunchBtnVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 5 holds isLaunchBtnVisible, so bit 0x20 drives the visibility of buttons 1, 3
     * and 4, statusText and textView.
     */
    private boolean onToggleChanged(androidx.databinding.ObservableBoolean ModelLaunchBtnEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 6 holds clickQQLoginCommand, so bit 0x40 rebinds button2's click.
     */
    private boolean onStatusFieldChanged(androidx.databinding.ObservableField<DelegateCommand> ModelQQLoginCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 7 holds userNickName, so bit 0x80 rewrites textView's text.
     */
    private boolean onTitleChanged(androidx.databinding.ObservableField<java.lang.String> ModelUserNickName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Registration 8 holds longClickLaunchCommand, so bit 0x100 rebinds button1's long click.
     */
    private boolean onTertiaryFieldChanged(androidx.databinding.ObservableField<DelegateCommand> ModelLongClickLaunchCommand, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change during view updates sets
            // a new bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SplashViewModel model = mModel;
        androidx.databinding.ObservableBoolean modelLoadingVisible = null;
        boolean modelLoadingVisibleGet = false;
        androidx.databinding.ObservableField<DelegateCommand> modelDialogClose = null;
        DelegateCommand modelDialogCloseCommand = null;
        androidx.databinding.ObservableField<DelegateCommand> modelQQLogout = null;
        DelegateCommand modelQQLogoutCommand = null;
        androidx.databinding.ObservableField<DelegateCommand> modelLaunch = null;
        DelegateCommand modelLaunchCommand = null;
        androidx.databinding.ObservableBoolean modelLoginBtnVisible = null;
        boolean modelLoginBtnVisibleGet = false;
        androidx.databinding.ObservableBoolean modelLaunchBtnVisible = null;
        boolean modelLaunchBtnVisibleGet = false;
        androidx.databinding.ObservableField<DelegateCommand> modelQQLogin = null;
        DelegateCommand modelQQLoginCommand = null;
        androidx.databinding.ObservableField<java.lang.String> modelTitle = null;
        java.lang.String modelUserNickName = null;
        androidx.databinding.ObservableField<DelegateCommand> modelLongClickLaunch = null;
        DelegateCommand modelLongClickLaunchCommand = null;

        // 0x7ff covers every bit from 0x1 to 0x400. Each inner mask is 0x600 plus one observable's
        // bit, so a new model or a full invalidation re-reads all nine, while a single change
        // re-reads only its own. For example, a userNickName change sets 0x80, which only 0x680
        // matches, so only textView's text is refreshed.
        if ((dirtyFlags & 0x7ffL) != 0) {

            if ((dirtyFlags & 0x601L) != 0) {

                    if (model != null) {
                        // read model.isLoadingVisible
                        modelLoadingVisible = model.isLoadingVisible();
                    }
                    // This call runs even with a null model, so slot 0 follows the current model
                    // and not an observable from a previous one; the same holds for slots 1 to 8
                    // below.
                    updateRegistration(0, modelLoadingVisible);

                    // With a null model or null observable the flag keeps its false default, and
                    // each boolean below works the same way.
                    if (modelLoadingVisible != null) {
                        // read model.isLoadingVisible.get()
                        modelLoadingVisibleGet = modelLoadingVisible.get();
                    }
            }
            // This block reads getLaunchGameCommand despite the local names and feeds button1's
            // click.
            if ((dirtyFlags & 0x602L) != 0) {

                    if (model != null) {
                        // read model.launchGameCommand
                        modelDialogClose = model.getLaunchGameCommand();
                    }
                    updateRegistration(1, modelDialogClose);

                    if (modelDialogClose != null) {
                        // read model.launchGameCommand.get()
                        modelDialogCloseCommand = modelDialogClose.get();
                    }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (model != null) {
                        // read model.clickQQLogoutCommand
                        modelQQLogout = model.getClickQQLogoutCommand();
                    }
                    updateRegistration(2, modelQQLogout);

                    if (modelQQLogout != null) {
                        // read model.clickQQLogoutCommand.get()
                        modelQQLogoutCommand = modelQQLogout.get();
                    }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (model != null) {
                        // read model.clickLaunchCommand
                        modelLaunch = model.getClickLaunchCommand();
                    }
                    updateRegistration(3, modelLaunch);

                    if (modelLaunch != null) {
                        // read model.clickLaunchCommand.get()
                        modelLaunchCommand = modelLaunch.get();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (model != null) {
                        // read model.isLoginBtnVisible
                        modelLoginBtnVisible = model.isLoginBtnVisible();
                    }
                    updateRegistration(4, modelLoginBtnVisible);

                    if (modelLoginBtnVisible != null) {
                        // read model.isLoginBtnVisible.get()
                        modelLoginBtnVisibleGet = modelLoginBtnVisible.get();
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (model != null) {
                        // read model.isLaunchBtnVisible
                        modelLaunchBtnVisible = model.isLaunchBtnVisible();
                    }
                    updateRegistration(5, modelLaunchBtnVisible);

                    if (modelLaunchBtnVisible != null) {
                        // read model.isLaunchBtnVisible.get()
                        modelLaunchBtnVisibleGet = modelLaunchBtnVisible.get();
                    }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (model != null) {
                        // read model.clickQQLoginCommand
                        modelQQLogin = model.getClickQQLoginCommand();
                    }
                    updateRegistration(6, modelQQLogin);

                    if (modelQQLogin != null) {
                        // read model.clickQQLoginCommand.get()
                        modelQQLoginCommand = modelQQLogin.get();
                    }
            }
            // The title local holds userNickName, and its string becomes textView's text.
            if ((dirtyFlags & 0x680L) != 0) {

                    if (model != null) {
                        // read model.userNickName
                        modelTitle = model.getUserNickName();
                    }
                    updateRegistration(7, modelTitle);

                    if (modelTitle != null) {
                        // read model.userNickName.get()
                        modelUserNickName = modelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                    if (model != null) {
                        // read model.longClickLaunchCommand
                        modelLongClickLaunch = model.getLongClickLaunchCommand();
                    }
                    updateRegistration(8, modelLongClickLaunch);

                    if (modelLongClickLaunch != null) {
                        // read model.longClickLaunchCommand.get()
                        modelLongClickLaunchCommand = modelLongClickLaunch.get();
                    }
            }
        }
        // button1 takes its click and long-click commands from registrations 1 and 8, so either
        // can change without rebinding the other.
        if ((dirtyFlags & 0x602L) != 0) {

                ViewBindingAdapter.clickCommand(this.button1, modelDialogCloseCommand);
        }
        if ((dirtyFlags & 0x700L) != 0) {

                ViewBindingAdapter.setLongClickCommand(this.button1, modelLongClickLaunchCommand);
        }
        if ((dirtyFlags & 0x620L) != 0) {

                // When the model is null, modelLaunchBtnVisibleGet stays false, and all five views
                // receive false.
                ViewBindingAdapter.setIsVisible(this.button1, Boolean.valueOf(modelLaunchBtnVisibleGet));
                ViewBindingAdapter.setIsVisible(this.button3, Boolean.valueOf(modelLaunchBtnVisibleGet));
                ViewBindingAdapter.setIsVisible(this.button4, Boolean.valueOf(modelLaunchBtnVisibleGet));
                ViewBindingAdapter.setIsVisible(this.statusText, Boolean.valueOf(modelLaunchBtnVisibleGet));
                ViewBindingAdapter.setIsVisible(this.textView, Boolean.valueOf(modelLaunchBtnVisibleGet));
        }
        if ((dirtyFlags & 0x640L) != 0) {

                // button2 is the only view bound to clickQQLoginCommand.
                ViewBindingAdapter.clickCommand(this.button2, modelQQLoginCommand);
        }
        if ((dirtyFlags & 0x610L) != 0) {

                // button2 follows isLoginBtnVisible, not the launch flag, so its visibility is set
                // independently of buttons 1, 3 and 4.
                ViewBindingAdapter.setIsVisible(this.button2, Boolean.valueOf(modelLoginBtnVisibleGet));
        }
        if ((dirtyFlags & 0x604L) != 0) {

                // button3's click is bound to clickQQLogoutCommand and refreshes only under mask
                // 0x604.
                ViewBindingAdapter.clickCommand(this.button3, modelQQLogoutCommand);
        }
        if ((dirtyFlags & 0x608L) != 0) {

                // button4's click is bound to clickLaunchCommand, which is a different observable
                // from the launchGameCommand on button1.
                ViewBindingAdapter.clickCommand(this.button4, modelLaunchCommand);
        }
        if ((dirtyFlags & 0x601L) != 0) {

                // The progress bar follows isLoadingVisible and receives false when the model or
                // its observable is null.
                ViewBindingAdapter.setIsVisible(this.progressBar, Boolean.valueOf(modelLoadingVisibleGet));
        }
        if ((dirtyFlags & 0x680L) != 0) {

                // A null model or null field passes null as the text.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, modelUserNickName);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
