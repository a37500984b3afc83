/*
 * Holds one crawl task's rule and its run state. The rule covers the list-page address pattern and
 * page range and how links and content are picked from fetched pages. The run state covers the
 * task status and the 1-based position (currNum, currItem) to continue from. init() turns pageUrl,
 * pageStart and pageEnd into allPlans, the list of list-page addresses. Until init() runs,
 * allPlans is null, and later changes to those three fields take effect only at the next init().
 */
package org.apache.creeper.control;

import java.io.Serializable;

import org.apache.creeper.config.CreeperConfig;

/**
 * 采集对象控制器：一个采集任务的规则与状态
 */
public class CreeperControl implements Serializable {

    private static final long serialVersionUID = -3106422917345276610L;

    /**
     * 采集对象ID
     */
    private String acquisitionId;
    /**
     * 采集状态：CreeperConfig.STOP / START / PAUSE
     */
    private Integer status;
    /**
     * 列表页地址，可含分页占位符 CreeperConfig.PAGE
     */
    private String pageUrl;
    /**
     * 起始页码
     */
    private int pageStart;
    /**
     * 结束页码
     */
    private int pageEnd;
    /**
     * 所有列表页地址，由 init() 生成
     */
    private String[] allPlans;
    /**
     * 当前列表页位置，从1开始
     */
    private int currNum = 1;
    /**
     * 当前列表页内的条目位置，从1开始
     */
    private int currItem = 1;
    /**
     * 每条采集前的休眠时间（毫秒），0为不休眠
     */
    private long pauseTime;
    /**
     * 解析相对链接的基准地址
     */
    private String domain;
    /**
     * 列表链接提取方式：CreeperConfig.BOUNDARY / JQUERY_ID / JQUERY_CLASS
     */
    private int linksetType;
    /**
     * 列表链接选择器
     */
    private String linksetSelector;
    /**
     * 列表链接匹配序号，为空时合并所有匹配
     */
    private Integer linksetIndex;
    /**
     * 列表链接开始边界
     */
    private String linksetStart;
    /**
     * 列表链接结束边界
     */
    private String linksetEnd;
    /**
     * 内容提取方式：CreeperConfig.BOUNDARY / JQUERY_ID / JQUERY_CLASS
     */
    private int contentType;
    /**
     * 内容选择器
     */
    private String contentSelector;
    /**
     * 内容匹配序号
     */
    private int contentIndex;
    /**
     * 内容开始边界
     */
    private String contentStart;
    /**
     * 内容结束边界
     */
    private String contentEnd;

    /**
     * 初始化分页参数：按页码从小到大生成所有列表页地址，无占位符时只有 pageUrl 本身
     */
    public void init() {
        // A pageUrl without the page placeholder is crawled as one page and the page range is
        // ignored; pageUrl must be set, or contains throws NullPointerException.
        if (!pageUrl.contains(CreeperConfig.PAGE)) {
            allPlans = new String[] { pageUrl };
            return;
        }
        // Makes one slot per page with both ends included, so pages 3 to 5 give 5 - 3 + 1 = 3
        // slots. A pageEnd of pageStart - 1 gives an empty array, and a lower pageEnd gives a
        // negative size, which throws NegativeArraySizeException.
        allPlans = new String[pageEnd - pageStart + 1];
        for (int page = pageStart; page <= pageEnd; page++) {
            // Slot 0 holds pageStart, e.g. allPlans[0] ends in "list-3.html" for pages 3 to 5;
            // every occurrence of the placeholder in the URL gets the page number.
            allPlans[page - pageStart] = pageUrl.replace(CreeperConfig.PAGE, String.valueOf(page));
        }
    }

    public String getAcquisitionId() {
        return acquisitionId;
    }

    public void setAcquisitionId(String acquisitionId) {
        this.acquisitionId = acquisitionId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Does not rebuild allPlans; call init() again after changing the URL or the page range.
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getPageStart() {
        return pageStart;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getPageEnd() {
        return pageEnd;
    }

    public void setPageEnd(int pageEnd) {
        this.pageEnd = pageEnd;
    }

    /**
     * Returns the array itself, so changes a caller makes to it change this task's plan; it is
     * null before init().
     */
    public String[] getAllPlans() {
        return allPlans;
    }

    public int getCurrNum() {
        return currNum;
    }

    public void setCurrNum(int currNum) {
        this.currNum = currNum;
    }

    public int getCurrItem() {
        return currItem;
    }

    public void setCurrItem(int currItem) {
        this.currItem = currItem;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getLinksetType() {
        return linksetType;
    }

    public void setLinksetType(int linksetType) {
        this.linksetType = linksetType;
    }

    public String getLinksetSelector() {
        return linksetSelector;
    }

    public void setLinksetSelector(String linksetSelector) {
        this.linksetSelector = linksetSelector;
    }

    public Integer getLinksetIndex() {
        return linksetIndex;
    }

    public void setLinksetIndex(Integer linksetIndex) {
        this.linksetIndex = linksetIndex;
    }

    public String getLinksetStart() {
        return linksetStart;
    }

    public void setLinksetStart(String linksetStart) {
        this.linksetStart = linksetStart;
    }

    public String getLinksetEnd() {
        return linksetEnd;
    }

    public void setLinksetEnd(String linksetEnd) {
        this.linksetEnd = linksetEnd;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentSelector() {
        return contentSelector;
    }

    public void setContentSelector(String contentSelector) {
        this.contentSelector = contentSelector;
    }

    /**
     * Counts from 0: in CreeperCoreTest, index 0 of class "text" gives "Posted in news" and index
     * 1 gives the article text.
     */
    public int getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(int contentIndex) {
        this.contentIndex = contentIndex;
    }

    public String getContentStart() {
        return contentStart;
    }

    public void setContentStart(String contentStart) {
        this.contentStart = contentStart;
    }

    public String getContentEnd() {
        return contentEnd;
    }

    public void setContentEnd(String contentEnd) {
        this.contentEnd = contentEnd;
    }
}
