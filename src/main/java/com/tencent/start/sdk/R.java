package com.tencent.start.sdk;

public final class R {

    public static final class attr {
        public static final int gameViewType = 2130903440;
    }

    public static final class drawable {
        public static final int img_default_cursor = 2131166000;
        public static final int shape_editor_background = 2131166310;
    }

    public static final class id {
        public static final int SURFACE = 2131230837;
        public static final int TEXTURE = 2131230839;
        public static final int cursor = 2131230974;
        public static final int input = 2131231070;
        public static final int sony_input = 2131231307;
        public static final int surface = 2131231333;
        public static final int texture = 2131231379;
    }

    public static final class layout {
        public static final int layout_start_game_view = 2131427469;
    }

    public static final class string {
        public static final int app_name = 2131623967;
    }

    public static final class styleable {
        public static final int StartGameView_gameViewType = 0;
        public static final int[] StartGameView = {2130903440};
    }
}
