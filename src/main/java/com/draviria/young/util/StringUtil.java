/*
 * Small string helpers: null-safe normalisation, regex-based colouring of search matches in a
 * SpannableString, and filtering or detection of CJK characters from U+4E00 to U+9FA5.
 */
package com.draviria.young.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String notNullStr(String str) {
        // Null, "" and the literal text "null" all become "".
        if (TextUtils.isEmpty(str) || str.equals("null")) {
            return "";
        }
        return str;
    }

    /**
     * 改变搜索匹配中的标题显示颜色
     *
     * @param colorId
     * @param title     要匹配的字符串
     * @param condition 要匹配规则
     * @return
     */
    public static SpannableString matcherSearchTitle(int colorId, String title, String condition) {
        SpannableString s = new SpannableString(title);
        // condition is compiled as a regex, so "." or "(" in a search term act as syntax, and an
        // invalid pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile(condition);

        Matcher m = p.matcher(s);
        // Every non-overlapping match is coloured; for example, "ab" in "abcab" spans 0–2 and 3–5.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(colorId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * 按多个匹配规则改变标题显示颜色
     *
     * @param colorId   显示颜色
     * @param title     要匹配的字符串
     * @param condition 匹配规则列表
     * @return
     */
    public static SpannableString matcherSearchTitle(int colorId, String title, String[] condition) {
        SpannableString s = new SpannableString(title);
        Pattern p;
        for (int i = 0; i < condition.length; i++) {

            // Each pattern scans the whole title, so matches from different patterns may overlap.
            p = Pattern.compile(condition[i]);

            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(colorId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return s;
    }

    public static String filter(String str) {
        // Parentheses inside brackets are literal, so CJK characters, both commas, "(" and ")" are
        // kept; for example, "ab中,c(" becomes "中,(".
        str = str.replaceAll("[^(\\u4e00-\\u9fa5,，)]", "");
        return str;
    }

    /**
     * 判断是否包含中文方法
     *
     * @param str
     * @return
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
