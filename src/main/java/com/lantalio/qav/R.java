package com.lantalio.qav;

public final class R {
                public static final class string {
                                //string resources
                public static final int pub_qav_test 		 = 2131558501;
                        }

    }
