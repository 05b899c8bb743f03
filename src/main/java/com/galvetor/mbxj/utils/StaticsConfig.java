/*
 * Holds string keys for tracker event parameters, written as fields of a nested annotation type so
 * they act as plain constants.
 */
package com.galvetor.mbxj.utils;

public class StaticsConfig {
    public @interface TrackerEventHardCodeParams {
        /**
         * 屏幕dpi（像素密度）
         */
        String DISPLAY_DPI = "display_dpi";
        /**
         * 屏幕对角线尺寸(英寸)
         */
        String DISPLAY_HYPOTENUSE = "display_hypotenuse";
        /**
         * 事件名称
         */
        String EVENT_NAME = "event_name";

    }
}
