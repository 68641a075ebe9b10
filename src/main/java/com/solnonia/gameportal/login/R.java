package com.solnonia.gameportal.login;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int twmloginback = 2130837504;
        public static int twmloginclose = 2130837505;
    }
}
