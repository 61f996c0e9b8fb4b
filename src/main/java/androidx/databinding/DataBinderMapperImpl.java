/*
 * Maps a layout id plus the root view's tag to a binding object, and a tag back to its layout id.
 * A binding is made only when both the id and the tag match one pair.
 */
package androidx.databinding;

import android.view.View;

import com.tencent.start.nba2kol2.R;

import app.ui.databinding.network.NetworkOptimizationItemBinding;
import app.ui.databinding.network.NetworkOptimizationPanelBinding;

/**
 * The mapper a data-binding compiler would generate, which DataBindingUtil loads: it hands each
 * bound layout its hand-written binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // The tag check keeps a view inflated from another layout file from getting this binding.
        if (layoutId == R.layout.activity_splash && "layout/activity_splash_0".equals(tag)) {
            return new NetworkOptimizationPanelBinding(component, view);
        }
        if (layoutId == R.layout.dialog_network_optimization && "layout/dialog_network_optimization_0".equals(tag)) {
            return new NetworkOptimizationItemBinding(component, view);
        }
        // Any other pairing gives null, including a known layout whose root has a different tag.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Every request with several root views gets null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_splash_0".equals(tag)) {
            return R.layout.activity_splash;
        }
        if ("layout/dialog_network_optimization_0".equals(tag)) {
            return R.layout.dialog_network_optimization;
        }
        // An unknown tag gives 0, which is never a valid resource id.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No BR ids have names here, so every id gives null.
        return null;
    }
}
