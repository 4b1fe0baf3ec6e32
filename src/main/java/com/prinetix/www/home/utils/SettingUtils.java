package com.prinetix.www.home.utils;

/**
 * 爆笑姐夫模块的设置项（如 show_traffic），与应用的设置存在一起
 */
public class SettingUtils extends com.prinetix.www.utils.SettingUtils {
}
