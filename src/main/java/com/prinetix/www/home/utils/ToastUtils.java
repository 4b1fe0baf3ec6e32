package com.prinetix.www.home.utils;

/**
 * 爆笑姐夫模块的 Toast 工具类，与基础库的 ToastUtils 相同
 */
public class ToastUtils extends com.prinetix.lib.utils.ToastUtils {
}
