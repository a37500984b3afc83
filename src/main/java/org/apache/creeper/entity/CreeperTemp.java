/*
 * Records the progress of one crawled item: its list and content page, title and outcome name,
 * plus its 1-based place and percent within the current list page. No equals or hashCode is
 * defined, so two records with equal fields are still distinct keys in MemoryContentService.
 */
package org.apache.creeper.entity;

import java.io.Serializable;

/**
 * 采集临时记录：一条采集的进度
 */
public class CreeperTemp implements Serializable {

    private static final long serialVersionUID = -8240571364926213957L;

    /**
     * 列表页地址
     */
    private String channelUrl;
    /**
     * 内容页地址
     */
    private String contentUrl;
    /**
     * 标题
     */
    private String title;
    /**
     * 当前列表页的采集进度百分比
     */
    private int percent;
    /**
     * 当前列表页内的采集序号
     */
    private int seq;
    /**
     * 采集结果，CreeperConfig.AcquisitionResultType 的名称
     */
    private String description;

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gives the share of the current list page done so far, e.g. 50 after item 1 of 2 and 100
     * after item 2, as CreeperCoreTest checks.
     */
    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
