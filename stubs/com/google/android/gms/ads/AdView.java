// Stand-in for the ad SDK, which no package registry serves: a plain View that shows nothing and
// loads nothing; resume, pause and destroy do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {super(context);}

    /**
     * Ignored here; the SDK throws when size is set twice.
     */
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String adUnitId) {}
    public void loadAd(AdRequest request) {}
    public void resume() {}
    public void pause() {}
    public void destroy() {}
}
