/*
 * Shared constants: the collection states compared with what the rule service reports, the jsoup
 * selector and map keys used for link lists, and the codes that pick how CreeperCore locates links
 * and content.
 */
package org.apache.creeper.config;

import java.io.Serializable;

/**
 * 配置文件
 *
 */
public class CreeperConfig implements Serializable {

    private static final long serialVersionUID = -6900688139374284867L;

    /**
     * 采集休眠时间 0.5s
     */
    public static final int SLEEP = 500;

    /**
     * 页面占位符
     */
    public static final String PAGE = "[page]";

    /**
     * 采集状态-停止
     */
    public static final int STOP = 0;

    /**
     * 采集状态-进行
     */
    public static final int START = 1;

    /**
     * 采集状态-暂停
     */
    public static final int PAUSE = 2;

    /**
     * jsoup标签
     */
    public static final String TAG_TITLE = "a[href]";
    public static final String TAG_TITLE_LINK = "href";
    public static final String TITLE = "title";

    /**
     * 采集标识内容类型
     */
    public static final int JQUERY_ID = 1;
    /**
     * JQUERY_ID takes the first selector match, JQUERY_CLASS a match at a configured index, and
     * BOUNDARY the text between a start and an end marker.
     */
    public static final int JQUERY_CLASS = 2;
    public static final int BOUNDARY = 3;

    /**
     * 采集结果
     */
    public enum AcquisitionResultType {
        SUCCESS,
        FAILURE,
        TITLESTARTNOTFOUND,
        TITLEENDNOTFOUND,
        CONTENTSTARTNOTFOUND,
        CONTENTENDNOTFOUND,
        TITLEEXIST,
        CONTENTEXIST,
        URLEXIST,
        UNKNOW
    }


}
