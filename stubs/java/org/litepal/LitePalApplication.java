// Stand-in for LitePal (org.litepal), which no registry serves: the application class the manifest
// names; it hands its context to LitePal at start-up.

package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
