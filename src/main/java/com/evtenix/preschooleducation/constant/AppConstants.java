/*
 * Two public static ints, neither of them final, so any code can reassign them.
 */
package com.evtenix.preschooleducation.constant;

/**
 * 应用全局静态变量
 */
public final class AppConstants {
    public static int defaultCode = 10010;
    public static int counter = 0;
}
