/*
 * A sliding side menu for a game session that inflates its own layout, forwards menu taps,
 * toggles, resolution picks and frame-rate picks to a StartSideMenuListener, and shows the
 * remaining free and paid play time. show(true) slides the panel in and, when an updater is set,
 * runs a Timer that posts StartSideMenuUpdater.onUpdateMenu to the UI thread at once and then
 * every 30 seconds. show(false) slides the panel out and cancels that timer. doBack steps back one
 * level, from the sub menu to the main menu, then from the main menu to hidden. Detaching from the
 * window stops the timer, and reattaching restarts it if it had been running.
 */
package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.event.NotchListener;

import java.util.Timer;
import java.util.TimerTask;

public class StartSideMenuWidget extends FrameLayout implements NotchListener {
    /**
     * Period in milliseconds passed to scheduleAtFixedRate in startUpdating, so 30000 ms between
     * updater calls after the first one, which runs with zero delay.
     */
    public static final int UPDATE_INTERVAL_MS = 30 * 1000;

    /**
     * These values are passed as itemType to onMenuItem. Only INDEX_VIRTUAL_LAYOUT carries a real
     * checkbox state; the other entries always send false.
     */
    public static final int INDEX_VIRTUAL_LAYOUT = 0;
    public static final int INDEX_VIRTUAL_KEYBOARD = 1;
    public static final int INDEX_HELP = 2;
    public static final int INDEX_QUIT_GAME = 3;
    public static final int INDEX_PAY = 4;

    public StartSideMenuListener listener;
    public StartSideMenuUpdater updater;
    public Timer timer;
    /**
     * Set in onDetachedFromWindow when a timer was running, and read and cleared in
     * onAttachedToWindow to restart updates.
     */
    private boolean resumeUpdating;

    /**
     * inflate with this as root attaches the layout and returns the root itself, so menuRoot is
     * this widget and the background setters style the whole widget.
     */
    public View menuRoot;
    public View mainMenu;
    public View subMenu;
    public StartCheckGroupWidget resolutionList;
    public StartCheckGroupWidget fpsList;
    public TextView verText;
    public View helpDivider;
    public View helpLayout;

    public View payLayout;
    public TextView freeTimeText;
    public TextView paidTimeText;

    public View payTimeErrorLayout;
    public View payTimeLayout;

    /**
     * Spacer whose width onNotchChange sets, so the menu content clears a display cutout.
     */
    public View notchContainer;

    public StartSideMenuWidget(@NonNull Context context) {
        super(context);

        initViews(context, null, 0);
    }

    public StartSideMenuWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs, 0);
    }

    public StartSideMenuWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr);
    }

    @Override
    public void onNotchChange(int left, int notchWidth) {
        ViewGroup.LayoutParams layoutParams = notchContainer.getLayoutParams();
        // Only a left value of 1 widens the spacer to notchWidth pixels; any other value collapses
        // it to zero width.
        if (left == 1) {
            layoutParams.width = notchWidth;
        } else {
            layoutParams.width = 0;
        }
        // Writing the params back is what makes the view lay out again with the new width;
        // changing the object in place alone does not.
        notchContainer.setLayoutParams(layoutParams);
    }

    public void setMenuBackgroundColor(int backgroundColor) {
        if (menuRoot != null) {
            menuRoot.setBackgroundColor(backgroundColor);
        }
    }

    public void setMenuBackgroundResource(int backgroundResource) {
        if (menuRoot != null) {
            menuRoot.setBackgroundResource(backgroundResource);
        }
    }

    public void showHelpLayout(boolean enable) {
        // The divider and the help entry are toggled together, so hiding help leaves no stray
        // divider.
        helpDivider.setVisibility(enable ? VISIBLE : GONE);
        helpLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    public void showPayLayout(boolean enable) {
        payLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    public void showPayTimeError(boolean isError) {
        // The two layouts swap with INVISIBLE rather than GONE, so both keep their layout space
        // while one is hidden.
        payTimeErrorLayout.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
        payTimeLayout.setVisibility(isError ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 设置用户剩余的免费游戏时长(分钟).
     */
    public void setFreeMinute(int minute) {
        // Setting a time clears any error state and forces the pay section visible, even after
        // showPayLayout(false).
        showPayTimeError(false);

        payLayout.setVisibility(VISIBLE);

        // For example, 125 minutes formats as 2 hours and 5 minutes through formatPayTime.
        CharSequence time = formatPayTime(minute);
        freeTimeText.setText(time);
    }

    /**
     * 设置用户剩余的付费游戏时长(分钟).
     */
    public void setPaidMinute(int minute) {
        showPayTimeError(false);

        payLayout.setVisibility(VISIBLE);

        CharSequence time = formatPayTime(minute);
        paidTimeText.setText(time);
    }

    /**
     * 添加一个可选的分辨率.
     *
     * @param width 分辨率-宽度像素值
     * @param height 分辨率-高度像素值
     */
    public void addResolution(int width, int height) {
        addResolution(width, height, false);
    }

    /**
     * 添加一个可选的分辨率.
     *
     * @param width 分辨率-宽度像素值
     * @param height 分辨率-高度像素值
     * @param isRecommended 是否为推荐分辨率
     */
    public void addResolution(int width, int height, boolean isRecommended) {
        // Recommended entries use their own label string and pass true as the option's second
        // argument. Both branches store {width, height}, which the resolutionList listener reads
        // back at index 0 and 1.
        if (isRecommended) {
            StartCheckGroupWidget.Option option =
                    new StartCheckGroupWidget.Option(
                            getContext().getString(R.string.start_cloud_game_recommend_resolution_option, width, height),
                            true);
            option.setUserData(new int[]{width, height});
            resolutionList.addOptions(option);
        } else {
            StartCheckGroupWidget.Option option =
                    new StartCheckGroupWidget.Option(
                            getContext().getString(R.string.start_cloud_game_normal_resolution_option, width, height));
            option.setUserData(new int[]{width, height});
            resolutionList.addOptions(option);
        }
    }

    /**
     * 添加一个可选的帧率.
     *
     * @param fps 帧率
     */
    public void addFps(int fps) {
        addFps(fps, false);
    }

    /**
     * 添加一个可选的帧率.
     *
     * @param fps 帧率
     * @param isRecommended 是否为推荐帧率
     */
    public void addFps(int fps, boolean isRecommended) {
        if (isRecommended) {
            StartCheckGroupWidget.Option option =
                    new StartCheckGroupWidget.Option(
                            getContext().getString(R.string.start_cloud_game_recommend_fps_option, fps),
                            true);
            // fps is boxed to an Integer here and unboxed by the (int) cast in the fpsList
            // listener.
            option.setUserData(fps);
            fpsList.addOptions(option);
        } else {
            StartCheckGroupWidget.Option option =
                    new StartCheckGroupWidget.Option(
                            getContext().getString(R.string.start_cloud_game_normal_fps_option, fps));
            option.setUserData(fps);
            fpsList.addOptions(option);
        }
    }

    public void setVerText(String verText) {
        this.verText.setText(verText);
    }

    /**
     * 设置是否展示侧边栏.
     */
    public void show(boolean enable) {
        // Opening always resets to the main menu and hides the version text, which a long press on
        // the graphics entry reveals.
        if (enable) {
            // 展示侧边栏菜单...
            verText.setVisibility(GONE);
            mainMenu.setVisibility(VISIBLE);
            subMenu.setVisibility(GONE);

            setVisibility(VISIBLE);
            setAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_start_slide_left_in));

            // Updates start only if an updater is already set, so call setUpdater before
            // show(true) for it to take effect.
            if (updater != null) {
                startUpdating();
            }
        } else {
            // 隐藏侧边栏菜单...
            startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_start_slide_left_out));
            setVisibility(GONE);
            mainMenu.setVisibility(GONE);
            subMenu.setVisibility(GONE);

            if (updater != null) {
                stopTimer();
            }
        }
    }

    /**
     * 处理返回事件.
     * @return 若处理了该事件则返回true，否则返回false.
     */
    public boolean doBack() {
        // A hidden widget does not consume the back event, so the caller can handle it.
        if (getVisibility() == GONE) {
            return false;
        }

        if (subMenu.getVisibility() == VISIBLE) {
            mainMenu.setVisibility(VISIBLE);
            subMenu.setVisibility(GONE);
            return true;
        }

        if (mainMenu.getVisibility() == VISIBLE) {
            show(false);
            return true;
        }

        // This is reached when the widget is visible but both menu levels are hidden.
        return false;
    }

    public void setListener(StartSideMenuListener listener) {
        this.listener = listener;
    }

    public void setUpdater(StartSideMenuUpdater updater) {
        this.updater = updater;
    }

    /**
     * Looks up every view and wires all listeners once, during construction. attrs and
     * defStyleAttr are not read here.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        menuRoot = layoutInflater.inflate(R.layout.layout_start_side_menu_widget, this);

        notchContainer = menuRoot.findViewById(R.id.notch_container);

        mainMenu = menuRoot.findViewById(R.id.main_menu);
        subMenu = menuRoot.findViewById(R.id.sub_menu);
        resolutionList = menuRoot.findViewById(R.id.resolution_list);
        fpsList = menuRoot.findViewById(R.id.fps_list);

        helpDivider = menuRoot.findViewById(R.id.layout_help_divider);
        helpLayout = menuRoot.findViewById(R.id.layout_help);

        payLayout = menuRoot.findViewById(R.id.layout_pay);

        payTimeErrorLayout = menuRoot.findViewById(R.id.layout_pay_time_error);
        payTimeLayout = menuRoot.findViewById(R.id.layout_pay_time);

        freeTimeText = menuRoot.findViewById(R.id.text_free_time);
        paidTimeText = menuRoot.findViewById(R.id.text_paid_time);

        verText = menuRoot.findViewById(R.id.text_ver);

        View graphicLayout = menuRoot.findViewById(R.id.layout_graphic);
        View backLayout = menuRoot.findViewById(R.id.layout_back);
        CheckBox virtualLayout = menuRoot.findViewById(R.id.check_virtual_layout);
        View virtualKeyboardLayout = menuRoot.findViewById(R.id.layout_virtual_keyboard);
        // These locals shadow the fields. The local payLayout is the btn_pay button, not the
        // layout_pay container that the field holds.
        View helpLayout = menuRoot.findViewById(R.id.layout_help);
        View quitGameLayout = menuRoot.findViewById(R.id.layout_quit_game);
        View payLayout = menuRoot.findViewById(R.id.btn_pay);

        // 《游戏画质》二级菜单 listener
        graphicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.setVisibility(GONE);
                subMenu.setVisibility(VISIBLE);
            }
        });

        // Returning true consumes the long press, so the click that opens the sub menu does not
        // also fire.
        graphicLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                verText.setVisibility(VISIBLE);

                if (listener != null) {
                    listener.onLongPressSettings();
                }

                return true;
            }
        });

        // 返回一级菜单 listener
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.setVisibility(VISIBLE);
                subMenu.setVisibility(GONE);
            }
        });

        // 虚拟布局 listener
        virtualLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onMenuItem(INDEX_VIRTUAL_LAYOUT, isChecked);
                }
            }
        });

        // 虚拟键盘 listener
        virtualKeyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuItem(INDEX_VIRTUAL_KEYBOARD, false);
                }
            }
        });

        // 使用帮助 listener
        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuItem(INDEX_HELP, false);
                }
            }
        });

        // 退出游戏 listener
        quitGameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuItem(INDEX_QUIT_GAME, false);
                }
            }
        });

        // 充值 listener
        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuItem(INDEX_PAY, false);
                }
            }
        });

        // 选择清晰度 listener
        resolutionList.setListener(new StartCheckGroupWidget.StartCheckGroupListener() {
            @Override
            public void onOption(StartCheckGroupWidget.Option option) {
                if (listener != null) {
                    // The cast depends on addResolution always storing an int[] of width and
                    // height as the option's user data.
                    int[] wh = (int[]) option.getUserData();
                    listener.onChangeResolution(wh[0], wh[1]);
                }
            }
        });

        // 选择帧率 listener
        fpsList.setListener(new StartCheckGroupWidget.StartCheckGroupListener() {
            @Override
            public void onOption(StartCheckGroupWidget.Option option) {
                if (listener != null) {
                    int fps = (int) option.getUserData();
                    listener.onChangeFps(fps);
                }
            }
        });
    }

    /**
     * Splits minutes into hours and the remainder to pick a format. 125 gives hour 2 and min 5, so
     * format1 is used. 45 gives format2 with 45. 120 gives format3 with 2. 0 falls through to
     * format2 with 0, as does a negative input such as -30, which gives hour 0 and min -30.
     */
    private String formatPayTime(int minute) {
        int hour = minute / 60;
        int min = minute % 60;
        if (hour > 0 && min > 0) {
            return this.getContext().getString(R.string.start_cloud_game_pay_time_format1, hour, min);
        } else if (min > 0) {
            return this.getContext().getString(R.string.start_cloud_game_pay_time_format2, min);
        } else if (hour > 0) {
            return this.getContext().getString(R.string.start_cloud_game_pay_time_format3, hour);
        } else {
            return this.getContext().getString(R.string.start_cloud_game_pay_time_format2, min);
        }
    }

    private void startUpdating() {
        // Cancelling first means repeated show(true) calls or reattaching never leave two timers
        // posting updates.
        stopTimer();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the update is posted to the
                // view's UI thread, where touching views is allowed. The posted task rechecks
                // updater because it may have been cleared in the meantime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (updater != null) {
                            updater.onUpdateMenu(StartSideMenuWidget.this);
                        }
                    }
                });
            }
        }, 0, UPDATE_INTERVAL_MS);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is cleared before restarting, so a later attach without a new detach does not
        // restart updates again.
        if (resumeUpdating) {
            resumeUpdating = false;
            startUpdating();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Whether a timer was running must be recorded before stopTimer nulls it.
        resumeUpdating = timer != null;
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks arrive from the click, check and option handlers wired in initViews. Every call is
     * skipped while no listener is set.
     */
    public interface StartSideMenuListener {

        /**
         * 点击设置项时回调.
         *
         * @param itemType {@link #INDEX_VIRTUAL_LAYOUT},{@link #INDEX_VIRTUAL_KEYBOARD}...
         * @param enabled  若点击的是开关按钮，则该值代表开关的状态.
         */
        void onMenuItem(int itemType, boolean enabled);

        /**
         * 分辨率发生改变时回调.
         * @param width 分辨率-宽度像素值
         * @param height 分辨率-高度像素值
         */
        void onChangeResolution(int width, int height);

        /**
         * 长按游戏设置入口时回调.
         */
        void onLongPressSettings();

        /**
         * 帧率发生改变时回调.
         *
         * @param fps 帧率
         */
        void onChangeFps(int fps);
    }

    /**
     * Called on the UI thread immediately when the menu is shown, then at UPDATE_INTERVAL_MS
     * intervals until it is hidden or detached. The widget itself is passed so the implementer can
     * call setters such as setFreeMinute.
     */
    public interface StartSideMenuUpdater {

        /**
         * 会被每30秒触发一次.
         */
        void onUpdateMenu(StartSideMenuWidget target);
    }
}
