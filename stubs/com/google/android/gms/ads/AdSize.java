// Stand-in for the ad SDK, which no package registry serves: the two banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Sizes carry no width or height, unlike the SDK's 320x50 BANNER.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
