// Stand-in for the ad SDK, which no package registry serves: a request that carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {return new AdRequest();}
    }
}
