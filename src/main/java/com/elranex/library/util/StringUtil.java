package com.elranex.library.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * @return null 时为 ""，否则为 toString()
     */
    public static String getString(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * @return 去掉首尾空白，null 时为 ""
     */
    public static String getTrimedString(Object object) {
        return getString(object).trim();
    }

    /**
     * @return 去掉所有空白，null 时为 ""
     */
    public static String getNoBlankString(Object object) {
        return getString(object).replaceAll("\\s", "");
    }

    /**
     * @param trim 为 true 时只含空白也算空
     * @return object 不为 null 且其字符串不为空
     */
    public static boolean isNotEmpty(Object object, boolean trim) {
        if (object == null) {
            return false;
        }
        String s = trim ? getTrimedString(object) : getString(object);
        return s.length() > 0;
    }

    /**
     * @return 是否为本地文件的绝对路径（以 / 开头，非网址）
     */
    public static boolean isFilePath(String path) {
        String s = getTrimedString(path);
        return s.startsWith("/") && s.length() > 1 && s.contains("://") == false;
    }
}
