/*
 * Holds a log method that does nothing with its message and a standalone main that keeps runs of
 * Latin letters, digits, CJK ideographs and commas, joining them with spaces. The sample prints
 * three runs and drops the full stop, the hashes and the spaces.
 */
package com.mobile.douyin.downloader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {
    public static void log(String msg) {
    }

    public static void main(String[] args) {
        String str = "大理洱海。#云南美好推荐官 #治愈系风景vvv";
        Pattern pattern = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5,，]+");
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            sb.append(matcher.group());
            sb.append(" ");
        }
        System.out.println(sb);
    }
}
