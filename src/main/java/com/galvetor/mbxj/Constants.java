/*
 * Holds request host URLs; BASE_URL comes from the build configuration.
 */
package com.galvetor.mbxj;

/**
 * @Description: 请求常量
 */
public class Constants {
    /*正式Host*/
    public static final String BASE_URL = BuildConfig.app_host;
    public static final String AD_BASE_URL = "host.example/";

}
