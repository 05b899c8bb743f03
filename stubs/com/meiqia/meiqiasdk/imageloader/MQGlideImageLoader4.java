// Stand-in for the Meiqia customer chat SDK: the Glide image loader (loads nothing here).
package com.meiqia.meiqiasdk.imageloader;

public class MQGlideImageLoader4 {
}
