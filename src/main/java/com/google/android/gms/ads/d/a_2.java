/*
 * Holds seven int constants in a nested class. A static initializer gives them consecutive values,
 * so they are not compile-time constants and every read goes to the fields at run time.
 */
package com.google.android.gms.ads.d;

public final class a_2 {

    public static final class a_3 {
        public static final int s1;
        public static final int s2;
        public static final int s3;
        public static final int s4;
        public static final int s5;
        public static final int s6;
        public static final int s7;

        static {
            s1 = 2131558477;
            s2 = 2131558478;
            s3 = 2131558479;
            s4 = 2131558480;
            s5 = 2131558481;
            s6 = 2131558482;
            s7 = 2131558483;
        }
    }

}
