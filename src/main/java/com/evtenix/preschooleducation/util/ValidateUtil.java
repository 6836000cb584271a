/*
 * Checks phone and ID-card number formats with regular expressions and masks a valid phone number
 * for display. Both checks reject null with an exception rather than returning false.
 */
package com.evtenix.preschooleducation.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ValidateUtil {

    /**
     * 校验11位、以1开头的手机号码
     */
    public static boolean isPhoneNumber(String mobileNumber) throws PatternSyntaxException {
        boolean isValid = false;
        // Matches 11 digits starting with 1: "13812345678" passes, while the 10-digit "1381234567"
        // fails.
        String expression = "^(1[0-9])\\d{9}$";
        // A null number is passed on to the matcher, which throws a NullPointerException.
        CharSequence inputStr = mobileNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isIdCard(String idCard) throws PatternSyntaxException {
        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X; a lowercase x is
        // rejected.
        String expression = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
        return Pattern.matches(expression, idCard);
    }

    public static String maskPhone(String phone) {
        // Anything that is not a valid phone number is returned unchanged, including null and
        // empty strings.
        if (TextUtils.isEmpty(phone) || phone.length() <= 6 || !isPhoneNumber(phone)) {
            return phone;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // Positions 3 to 6 are masked, so "13812345678" becomes "138****5678".
            if (i >= 3 && i <= 6) {
                c = '*';
            }
            sb.append(c);
        }
        return sb.toString();
    }

}
