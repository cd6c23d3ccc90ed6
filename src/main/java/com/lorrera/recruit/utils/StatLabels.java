/*
 * Holds four fixed statistic label names in a shared public array.
 */
package com.lorrera.recruit.utils;

/**
 * 统计标签name
 */

public class StatLabels {
    public static final String[] labels = new String[]{"Width", "Height", "FPS", "LossRate"};
}
