// Stand-in for the maker's base library: the channel name from the manifest meta-data CHANNEL.
package com.appbox.baseutils;

import android.content.Context;

public class ChannelUtils {
    public static String getChannelName(Context context) {
        return PackageDataUtils.meta(context, "CHANNEL");
    }
}
