/*
 * Drives a virtual gamepad overlay for three game scenes, each of which has several numbered
 * sub-layouts. Tables built in the constructors map a layout number to the element ids that should
 * be visible. onLayoutChanged picks a table by the current scene, hides every child of layout_mid,
 * shows the listed ids and then restyles button backgrounds for the current layout. onSceneLoaded
 * sizes layout_mid and adds a bottom tip widget once, and setMode shows tips or hides the left
 * stick. onExtraUpdated reads a player position from JSON and disables one roulette slot in scenes
 * 2 and 3.
 */
package com.tencent.start.uicomponent.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.StartVirtualLayout;
import com.tencent.start.uicomponent.element.StartButtonElement;
import com.tencent.start.uicomponent.element.StartCustomKeyElement;
import com.tencent.start.uicomponent.element.StartJoystickElement;
import com.tencent.start.uicomponent.element.StartRouletteElement;
import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.widget.StartNotifyWidget;

import org.json.JSONObject;

public class TouchPadLayout extends StartVirtualLayout {
    private static final String TAG = "NBA2KOL2VirtualLayout";

    /**
     * Visible-element table for scene 1, keyed by layout number 0 to 4. Key 0 holds null, so that
     * layout shows nothing and the table's size stays 5, which applySceneVisibility uses as its
     * bound.
     */
    public SparseArray<int[]> sceneViewIds = new SparseArray<>();
    /**
     * Read by onLayoutChanged for scene 2; keys run 0 to 6, with 0 mapped to null.
     */
    public SparseArray<int[]> rouletteSceneViewIds = new SparseArray<>(); // 在拨杆效果启用时所需的可见UI id列表

    /**
     * Read for scene 3. initSceneViews replaces it with a clone of the scene 2 table, so both
     * scenes start with the same entries.
     */
    public SparseArray<int[]> clonedSceneViewIds = new SparseArray<>(); // rouletteSceneViewIds 的拷贝

    public TouchPadLayout(Context context) {
        super(context);
        // Every constructor builds the tables right after the base constructor, so they exist once
        // construction finishes.
        initSceneViews(context, null, 0);
    }

    public TouchPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSceneViews(context, attrs, 0);
    }

    public TouchPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSceneViews(context, attrs, defStyleAttr);
    }

    /**
     * Created by onSceneLoaded and null until then, in which case showTip does nothing.
     */
    public StartNotifyWidget notifyWidget;

    // 针对不同布局下可见的元素id做对照表
    private void initSceneViews(Context context, AttributeSet attrs, int defStyleAttr) {
        sceneViewIds.clear();
        // The null entry keeps key 0 in the table, so it counts toward size() and shows no
        // element.
        sceneViewIds.put(0, null);
        sceneViewIds.put(1, new int[]{R.id.custom_zoom, R.id.key_signal_mouse_r, R.id.key_scroll});
        sceneViewIds.put(2, new int[]{R.id.stick_l, R.id.button_lt, R.id.button_a, R.id.button_b,
                R.id.button_x, R.id.button_y, R.id.stick_r_offence,
                R.id.custom_zoom, R.id.key_signal_mouse_r, R.id.key_scroll, R.id.key_enter});
        sceneViewIds.put(3, new int[]{R.id.stick_l,
                R.id.custom_zoom, R.id.key_signal_mouse_r, R.id.key_scroll, R.id.key_enter,
                R.id.custom_toggle_stick, R.id.button_y_train});
        sceneViewIds.put(4, new int[]{R.id.stick_l,
                R.id.custom_zoom, R.id.key_signal_mouse_r, R.id.key_scroll, R.id.key_enter,
                R.id.custom_toggle_stick, R.id.button_y_train, R.id.button_a});


        rouletteSceneViewIds.clear();
        rouletteSceneViewIds.put(0, null);
        rouletteSceneViewIds.put(1, new int[]{
                R.id.stick_l,
                R.id.button_lt,
                R.id.button_a,
                R.id.button_x,
                R.id.button_y,
                R.id.button_b,
                R.id.stick_r_offence
        });
        rouletteSceneViewIds.put(2, new int[]{
                R.id.stick_l,
                R.id.button_lt,
                R.id.button_a_roulette,
                R.id.button_x,
                R.id.button_y,
                R.id.button_lb_roulette,
                R.id.stick_r_offence
        });
        rouletteSceneViewIds.put(3, new int[]{
                R.id.stick_l,
                R.id.button_lt,
                R.id.button_a_roulette,
                R.id.button_x,
                R.id.button_y,
                R.id.button_lb_roulette,
                R.id.stick_r_offence
        });
        rouletteSceneViewIds.put(4, new int[]{
                R.id.stick_l,
                R.id.button_a_roulette,
                R.id.button_x,
                R.id.button_y,
                R.id.button_b,
                R.id.stick_r_defence
        });
        rouletteSceneViewIds.put(5, new int[]{
                R.id.stick_l,
                R.id.button_x,
                R.id.button_y,
                R.id.button_b,
                R.id.stick_r_defence
        });
        rouletteSceneViewIds.put(6, new int[]{
                R.id.custom_zoom,
                R.id.key_signal_mouse_r,
                R.id.key_scroll,
                R.id.key_enter
        });
        clonedSceneViewIds.clear();
        // Replaces the field with a new object produced by clone(), so the clear() above only
        // empties the previous object.
        clonedSceneViewIds = rouletteSceneViewIds.clone();
    }

    /**
     * 根据游戏场景切换布局完成重新绘制layout工作
     *
     * @param context 上下文
     * @return 游戏场景Map，key为SceneId，value为布局layout id
     */
    @Override
    public SparseIntArray getSceneLayoutMap(Context context) {
        // Only scenes 1 to 3 have layouts, matching the scenes handled in onLayoutChanged.
        SparseIntArray sceneLayoutMap = new SparseIntArray();
        sceneLayoutMap.put(1, R.layout.layout_start_game_200018_scene_01);
        sceneLayoutMap.put(2, R.layout.layout_start_game_200018_scene_02);
        sceneLayoutMap.put(3, R.layout.layout_start_game_200018_scene_03);
        return sceneLayoutMap;
    }

    @Override
    public void onLayoutChanged(int sceneId, int layoutId) {
        // The sceneId parameter is only logged and passed on as the layout being left.
        // this.sceneId selects the table, and layoutId is the target layout.
        LogUtil.debug(TAG, "onChangeLayout sceneId " + this.sceneId + "  from " + sceneId + " to " + layoutId);
        hideLayout();
        switch (this.sceneId) {
            case 1:
                // Scene 1 uses the plain table and then patches by this.currentLayout. For layouts
                // 3 and 4, the toggle state overrides the left stick's visibility that the table
                // just set, so this step must follow applySceneVisibility.
                applySceneVisibility(sceneViewIds, sceneId, layoutId);
                StartButtonElement button_a = layoutView.findViewById(R.id.button_a);
                StartJoystickElement stick_l = layoutView.findViewById(R.id.stick_l);
                StartCustomKeyElement button_toggleStick = layoutView.findViewById(R.id.custom_toggle_stick);
                switch (this.currentLayout) {
                    case 2:
                        button_a.setBackgroundResource(R.drawable.selector_200018_2_a_pass5);
                        break;
                    case 3:
                        // The stick is shown while the toggle button is unselected and hidden
                        // while it is selected.
                        if (button_toggleStick != null && stick_l != null) {
                            if (!button_toggleStick.isSelected()) {
                                stick_l.setVisibility(View.VISIBLE);
                            } else {
                                stick_l.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 4:
                        button_a.setBackgroundResource(R.drawable.selector_200018_1_4_a);
                        if (button_toggleStick != null && stick_l != null) {
                            if (!button_toggleStick.isSelected()) {
                                stick_l.setVisibility(View.VISIBLE);
                            } else {
                                stick_l.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Layouts 2 and 3 differ only in the X drawable, and layouts 4 and 5 share the
                // same B, X and Y drawables. The A roulette button is restyled only in layouts 2
                // to 4.
                applySceneVisibility(rouletteSceneViewIds, sceneId, layoutId);

                final StartButtonElement button_a_double2 = layoutView.findViewById(R.id.button_a_roulette);
                final StartButtonElement button_b2 = layoutView.findViewById(R.id.button_b);
                final StartButtonElement button_x2 = layoutView.findViewById(R.id.button_x);
                final StartButtonElement button_y2 = layoutView.findViewById(R.id.button_y);
                switch (this.currentLayout) {
                    case 2:
                        button_a_double2.setBackgroundResource(R.drawable.selector_200018_2_a_pass5);
                        button_x2.setBackgroundResource(R.drawable.selector_200018_2_2_x);
                        button_y2.setBackgroundResource(R.drawable.selector_200018_2_2_y);
                        break;
                    case 3:
                        button_a_double2.setBackgroundResource(R.drawable.selector_200018_2_a_pass5);
                        button_x2.setBackgroundResource(R.drawable.selector_200018_2_3_x);
                        button_y2.setBackgroundResource(R.drawable.selector_200018_2_2_y);
                        break;
                    case 4:
                        button_a_double2.setBackgroundResource(R.drawable.selector_200018_2_a_switch5);
                        button_b2.setBackgroundResource(R.drawable.selector_200018_2_4_b);
                        button_x2.setBackgroundResource(R.drawable.selector_200018_2_4_x);
                        button_y2.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    case 5:
                        button_b2.setBackgroundResource(R.drawable.selector_200018_2_4_b);
                        button_x2.setBackgroundResource(R.drawable.selector_200018_2_4_x);
                        button_y2.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    case 1:
                        button_b2.setBackgroundResource(R.drawable.selector_200018_2_1_b);
                        button_x2.setBackgroundResource(R.drawable.selector_200018_2_1_x);
                        button_y2.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Same steps as scene 2, except that the A roulette button gets the pass3 and
                // switch3 drawables instead of pass5 and switch5.
                applySceneVisibility(clonedSceneViewIds, sceneId, layoutId);
                final StartButtonElement button_a_double3 = layoutView.findViewById(R.id.button_a_roulette);
                final StartButtonElement button_b3 = layoutView.findViewById(R.id.button_b);
                final StartButtonElement button_x3 = layoutView.findViewById(R.id.button_x);
                final StartButtonElement button_y3 = layoutView.findViewById(R.id.button_y);
                switch (this.currentLayout) {
                    case 2:
                        button_a_double3.setBackgroundResource(R.drawable.selector_200018_3_a_pass3);
                        button_x3.setBackgroundResource(R.drawable.selector_200018_2_2_x);
                        button_y3.setBackgroundResource(R.drawable.selector_200018_2_2_y);
                        break;
                    case 3:
                        button_a_double3.setBackgroundResource(R.drawable.selector_200018_3_a_pass3);
                        button_x3.setBackgroundResource(R.drawable.selector_200018_2_3_x);
                        button_y3.setBackgroundResource(R.drawable.selector_200018_2_2_y);
                        break;
                    case 4:
                        button_a_double3.setBackgroundResource(R.drawable.selector_200018_3_a_switch3);
                        button_b3.setBackgroundResource(R.drawable.selector_200018_2_4_b);
                        button_x3.setBackgroundResource(R.drawable.selector_200018_2_4_x);
                        button_y3.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    case 5:
                        button_b3.setBackgroundResource(R.drawable.selector_200018_2_4_b);
                        button_x3.setBackgroundResource(R.drawable.selector_200018_2_4_x);
                        button_y3.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    case 1:
                        button_b3.setBackgroundResource(R.drawable.selector_200018_2_1_b);
                        button_x3.setBackgroundResource(R.drawable.selector_200018_2_1_x);
                        button_y3.setBackgroundResource(R.drawable.selector_200018_2_1_y);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setMode(int sceneId, int mode, boolean activated) {
        // Modes 0, 1 and 3 show the same tips that KeyboardMouseLayout shows for keys 0, 1 and 3,
        // and only on activation.
        super.setMode(sceneId, mode, activated);
        switch (mode) {
            case 0:
                if (activated) {
                    showTip(R.string.start_cloud_game_200002_right_click_tip);
                }
                break;
            case 1:
                if (activated) {
                    showTip(R.string.start_cloud_game_200002_zoom_move_tip);
                }
                break;
            case 3:
                if (activated) {
                    showTip(R.string.start_cloud_game_200002_scroll_tip);
                }
                break;
            case 5:
                // Mode 5 hides the left stick while it is active and shows it again when it is
                // deactivated.
                StartJoystickElement stick_l = layoutView.findViewById(R.id.stick_l);
                if (stick_l != null) {
                    stick_l.setVisibility(activated ? View.INVISIBLE : View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 底部中间提示
     *
     * @param resId 提示信息文本
     */
    private void showTip(final int resId) {
        if (notifyWidget != null) {
            notifyWidget.showNotifyText(getContext().getString(resId));
        }
    }

    @Override
    public void onSceneLoaded(Context context) {
        LogUtil.debug(TAG, "onInit sceneId: " + sceneId);

        // 动态设置布局各自占位宽度
        int renderWidth = getRenderWidth();
        // The width here comes from the base getRenderWidth(), not from a ratio. A non-positive
        // value only logs a warning and leaves layout_mid as inflated.
        if (renderWidth > 0) {
            setMidViewWidth(renderWidth);
            LogUtil.debug(TAG, "set midViewWidth = " + renderWidth);
        } else {
            LogUtil.warn(TAG, "getRenderWidth return " + renderWidth);
        }

        // Same one-time widget setup as KeyboardMouseLayout: it is created on the first load only
        // and appended to layoutView, which must be a ViewGroup.
        if (notifyWidget == null) {
            notifyWidget = new StartNotifyWidget(context);
            notifyWidget.setDuration(8);
            notifyWidget.setInterval(0);
            notifyWidget.setTextSize(15);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (getResources().getDisplayMetrics().density * 60);
            notifyWidget.setLayoutParams(params);
            notifyWidget.setVisibility(View.GONE);
            ((ViewGroup) layoutView).addView(notifyWidget);
        }
    }

    @Override
    public void onExtraUpdated(String data) {
        // An empty string is dropped without logging. Other input must be a JSON object with a
        // player_position string.
        if (data.isEmpty()) {
            return;
        }
        LogUtil.debug(TAG, "onUpdateExtra data " + data);
        // Only scenes 2 and 3 act on the data; other scenes just log it.
        switch (sceneId) {
            case 3:
                StartRouletteElement roulettePass = layoutView.findViewById(R.id.roulette_pass3);
                StartRouletteElement rouletteBlock = layoutView.findViewById(R.id.roulette_block3);
                try {
                    // Three-slot table for scene 3: position "0" disables slot 1, "1" disables
                    // slot 0 and "2" disables slot 2.
                    int[] indexes = new int[]{1, 0, 2};
                    JSONObject jsonRoot = new JSONObject(data);
                    String pos = jsonRoot.getString("player_position");
                    if (!pos.isEmpty()) {
                        // A missing key, a non-number or a position outside the table throws
                        // before any roulette is touched; the exception is caught and logged
                        // below. Otherwise both roulettes get the same disabled slot.
                        int disabledIndex = indexes[Integer.parseInt(pos)];
                        roulettePass.setDisabledIndex(disabledIndex);
                        rouletteBlock.setDisabledIndex(disabledIndex);
                    }
                } catch (Exception e) {
                    LogUtil.errorWithThrowable(TAG, "Error when handle Extra data " + data + " in sceneId " + this.sceneId, e);
                }
                break;
            case 2:
                StartRouletteElement roulette5 = layoutView.findViewById(R.id.roulette_pass5);
                StartRouletteElement roulette6 = layoutView.findViewById(R.id.roulette_block5);
                try {
                    // Five-slot table for scene 2: position "0" disables slot 2, "2" disables slot
                    // 1 and "4" disables slot 0. Positions above 4 throw and are logged.
                    int[] indexes = new int[]{2, 3, 1, 4, 0};
                    JSONObject jsonRoot = new JSONObject(data);
                    String pos = jsonRoot.getString("player_position");
                    if (!pos.isEmpty()) {
                        int disabledIndex = indexes[Integer.parseInt(pos)];
                        roulette5.setDisabledIndex(disabledIndex);
                        roulette6.setDisabledIndex(disabledIndex);
                    }
                } catch (Exception e) {
                    LogUtil.errorWithThrowable(TAG, "Error when handle Extra data " + data + " in sceneId " + this.sceneId, e);
                }
            default:
                break;
        }
    }

    /**
     * 先隐藏layout_mid下的所有元素，再显示目标布局对应的元素
     *
     * @param elementViews    以layoutId为key值的可见元素id集合
     * @param changeLayoutId  从哪个layoutId
     * @param changedLayoutId 切换到哪个layoutId
     */
    private void applySceneVisibility(SparseArray<int[]> elementViews, int changeLayoutId, int changedLayoutId) {
        // Every child of layout_mid is hidden first, so only the ids listed for the target layout
        // end up visible there. Listed ids outside layout_mid are made visible but are never
        // hidden by this method.
        ViewGroup midView = layoutView.findViewById(R.id.layout_mid);
        if (midView != null) {
            for (int i = 0; i < midView.getChildCount(); i++) {
                midView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        // The bound is the table size, which counts the null entry for 0. Scene 1's table has size
        // 5, so layout 4 passes and layout 5 logs a warning, while the roulette tables accept 0 to
        // 6. A negative id passes the check, finds no entry and shows nothing.
        if (changedLayoutId < elementViews.size()) {
            if (elementViews.get(changedLayoutId) != null) {
                for (int resId : elementViews.get(changedLayoutId)) {
                    // Ids that are missing from the inflated layout are skipped.
                    View element = layoutView.findViewById(resId);
                    if (element != null) {
                        element.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            LogUtil.warn(TAG, "onChangeLayout sceneId " + this.sceneId + " unsupported change from " + changeLayoutId + " to " + changedLayoutId);
        }
    }

    /**
     * 动态设置一级布局各自mid
     *
     * @param width 动态得到的可渲染游戏宽度
     */
    private void setMidViewWidth(int width) {
        // A layout without layout_mid keeps its width.
        View midView = layoutView.findViewById(R.id.layout_mid);
        if (midView != null) {
            ViewGroup.LayoutParams params = midView.getLayoutParams();
            params.width = width;
            midView.setLayoutParams(params);
        }
    }
}
