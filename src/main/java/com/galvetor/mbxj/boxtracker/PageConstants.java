/*
 * Holds page name strings; P_SPLASH names the launch page.
 */
package com.galvetor.mbxj.boxtracker;

public class PageConstants {
    /** 启动页 */
    public static final String P_SPLASH = "p_splash";
}
