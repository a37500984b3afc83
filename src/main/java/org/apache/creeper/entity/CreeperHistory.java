/*
 * Records one crawled item's result: the list page it came from, its content page, title, task id
 * and rule, the extracted content, and the outcome name in description. CreeperCoreTest shows
 * content left null when the outcome is TITLEEXIST.
 */
package org.apache.creeper.entity;

import java.io.Serializable;

import org.apache.creeper.control.CreeperControl;

/**
 * 采集历史记录：一条采集结果
 */
public class CreeperHistory implements Serializable {

    private static final long serialVersionUID = 5127730946283155842L;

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
     * 采集对象ID
     */
    private String acquisitionId;
    /**
     * 采集对象控制器
     */
    private CreeperControl creeper;
    /**
     * 采集内容
     */
    private String content;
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

    public String getAcquisitionId() {
        return acquisitionId;
    }

    public void setAcquisitionId(String acquisitionId) {
        this.acquisitionId = acquisitionId;
    }

    public CreeperControl getCreeper() {
        return creeper;
    }

    /**
     * Stores the given rule object itself, so later changes to that rule, such as its status, show
     * through here.
     */
    public void setCreeper(CreeperControl creeper) {
        this.creeper = creeper;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * MemoryContentService.findSingleCreeperHistory treats an item as already crawled only when
     * this equals the SUCCESS name.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
