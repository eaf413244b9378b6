// Stand-in for the ad service's MobileAds: nothing to start here, as no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
