// Stand-in for the APK expansion downloader library (obfuscated Helpers): its random source, the
// same one as Helpers.sRandom.
package com.google.android.vending.expansion.downloader;

import java.util.Random;

public final class f {

    public static Random a = Helpers.sRandom;

    private f() {
    }
}
