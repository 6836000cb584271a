package com.evtenix.preschooleducation.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumberUtil {

    private static NumberFormat formatter = NumberFormat.getInstance();

    /**
     * 将 double 四舍五入到指定小数位后格式化为String（不分组，最多保留 scale 位小数）
     *
     * @param v     需要格式化的数字
     * @param scale 小数点后保留几位
     */
    public static String formatDouble(double v, int scale) {
        //第一步，保证精度（四舍五入）
        double value = BigDecimal.valueOf(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();

        //第二步，限制小数位数
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(scale);
        String resultStr = formatter.format(value);//返回的是String类型

        return resultStr;
    }

}
