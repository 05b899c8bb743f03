// Stand-in for the Meiqia customer chat SDK: holds the image loader.
package com.meiqia.meiqiasdk.imageloader;

public class MQImage {
    private static MQGlideImageLoader4 loader;

    public static void setImageLoader(MQGlideImageLoader4 imageLoader) {
        loader = imageLoader;
    }
}
