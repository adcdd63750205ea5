package com.jackpcoket.pulse;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int pulse__circle_path_default = 2130968582;

        private bool() {
        }
    }

    public static final class color {
        public static final int pulse__color = 2131034272;

        private color() {
        }
    }

    public static final class integer {
        public static final int pulse__duration_default = 2131296270;
        public static final int pulse__lifespan_default = 2131296271;
        public static final int pulse__max_scale_percent_default = 2131296272;
        public static final int pulse__respawn_rate_default = 2131296273;

        private integer() {
        }
    }
}
