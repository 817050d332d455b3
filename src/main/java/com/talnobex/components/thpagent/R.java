package com.talnobex.components.thpagent;

public final class R {
    public static final class integer {
        public static final int revision=0x7f050000;
        public static final int version_code=0x7f050001;
    }
    public static final class raw {
        public static final int lta = 0x7f070000;
        public static final int mwgetat = 0x7f070001;
        public static final int sdta = 0x7f070002;
    }
    public static final class string {
        public static final int url = 0x7f08002e;
        public static final int version_name = 0x7f08002f;
    }
}
