/*
 * Walks a job's list pages, extracts article links from each, then downloads every linked page,
 * cuts out its content and saves a history and a progress record for it. fetch drives the run:
 * getNewsList requests a list page and hands it to parseBoundaryLinks or parseJqueryLinks, which
 * return maps keyed by href and title. Each article's outcome goes through handerResult to the
 * CreeperContentService. Before each article the CreeperService is asked whether to break off, and
 * the job's pause time is slept between articles. Errors on a single page are logged and the run
 * moves on to the next item.
 */
package org.apache.creeper.core;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.entity.CreeperHistory;
import org.apache.creeper.entity.CreeperTemp;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.apache.creeper.whitelist.WhitelistRule;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集逻辑核心类
 */
public class CreeperCore {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(CreeperCore.class);

    /**
     * 采集规则接口
     */
    private CreeperService creeperService = null;
    /**
     * 结果处理接口
     */
    private CreeperContentService creeperContentService = null;

    public CreeperCore(CreeperService creeperService, CreeperContentService creeperContentService) {
        this.creeperService = creeperService;
        this.creeperContentService = creeperContentService;
    }

    /**
     * 网站内容数据采集支持
     *
     * @param cpcl 采集规则
     * @return boolean
     */
    public boolean fetch(CreeperControl cpcl) {
        // 初始化分页参数
        cpcl.init();
        // The plan list and resume positions are read only after init(). Both positions count back
        // from the end, since the loops below walk the lists from the last entry down to index 0.
        String[] urls = cpcl.getAllPlans();
        int plansIndex = cpcl.getCurrNum();
        int newsIndex = cpcl.getCurrItem();

        String currKey = cpcl.getAcquisitionId();
        // The outer loop starts at urls.length - plansIndex and ends at index 0, so with five
        // plans and plansIndex 1 it visits urls[4] down to urls[0].
        for (int i = urls.length - plansIndex; i >= 0; i--) {
            String channelUrl = urls[i];
            List<Map<String, String>> newsList = getNewsList(channelUrl, cpcl);
            // Items are taken from index size - newsIndex down to 0. With ten links and newsIndex
            // 1 the run starts at index 9, reported as position 1 (size - j), and ends at index 0
            // as position 10. With newsIndex of at least 1, an empty list from a failed request
            // skips this loop.
            for (int j = newsList.size() - newsIndex; j >= 0; j--) {
                // 判断采集是否继续
                if (creeperService.doIsNeedBreak(currKey, urls.length - i, newsList.size() - j, newsList.size())) {
                    log.info(new StringBuilder("Creeper#").append(currKey).append(" breaked").toString());
                    return false;
                }
                // 暂停时间
                if (cpcl.getPauseTime() > 0) {
                    // An interrupt during the sleep is only logged, and the item is still
                    // processed.
                    try {
                        Thread.sleep(cpcl.getPauseTime());
                    } catch (InterruptedException e) {
                        log.error("Creeper休眠异常：", e);
                    }
                }
                Map<String, String> map = newsList.get(j);
                String contentUrl = map.get(CreeperConfig.TAG_TITLE_LINK);
                String title = map.get(CreeperConfig.TITLE);

                // UNKNOW stays in place when the failure comes before any specific result is set,
                // such as a failed request for the article page. In that case nothing is saved;
                // the failure is only logged.
                CreeperConfig.AcquisitionResultType result = CreeperConfig.AcquisitionResultType.UNKNOW;
                try {

                    float currValue = newsList.size() - j;
                    float allValue = newsList.size();
                    // 百分比
                    NumberFormat nf = NumberFormat.getPercentInstance(Locale.ROOT);
                    // The root-locale format ends in the sign whatever the default locale. For
                    // example, 3 of 10 gives "30%", trimmed to 30, and 1 of 3 rounds to "33%".
                    String temp = nf.format(currValue / allValue);
                    String currStr = temp.substring(0, temp.length() - 1);
                    int currPercent = Integer.parseInt(currStr);

                    // 初始化对象
                    CreeperHistory ch = new CreeperHistory();
                    ch.setChannelUrl(channelUrl);
                    ch.setContentUrl(contentUrl);
                    ch.setTitle(title);
                    ch.setAcquisitionId(cpcl.getAcquisitionId());
                    ch.setCreeper(cpcl);
                    CreeperTemp ct = new CreeperTemp();
                    ct.setChannelUrl(channelUrl);
                    ct.setContentUrl(contentUrl);
                    ct.setTitle(title);
                    ct.setPercent(currPercent);
                    ct.setSeq(newsList.size() - j);
                    // 判断是否已存在此采集数据
                    if (creeperContentService.findSingleCreeperHistory(ch) != null) {
                        result = CreeperConfig.AcquisitionResultType.TITLEEXIST;
                        handerResult(ch, ct, result);
                        continue;
                    }
                    Document doc = Jsoup.connect(contentUrl).get();
                    Element body = doc.body();
                    String resultStr = null;
                    switch (cpcl.getContentType()) {
                        case CreeperConfig.JQUERY_ID:
                            try {
                                // An absent match makes get throw. The CONTENTSTARTNOTFOUND result
                                // is saved first and then rethrown, so the outer catch logs it and
                                // the loop moves on.
                                resultStr = body.select(cpcl.getContentSelector()).get(0).html();
                            } catch (Exception e) {
                                result = CreeperConfig.AcquisitionResultType.CONTENTSTARTNOTFOUND;
                                handerResult(ch, ct, result);
                                throw e;
                            }
                            break;
                        case CreeperConfig.JQUERY_CLASS:
                            try {
                                // Same as the id case, but picks the match at the configured
                                // content index.
                                resultStr = body.select(cpcl.getContentSelector()).get(cpcl.getContentIndex()).html();
                            } catch (Exception e) {
                                result = CreeperConfig.AcquisitionResultType.CONTENTSTARTNOTFOUND;
                                handerResult(ch, ct, result);
                                throw e;
                            }
                            break;
                        case CreeperConfig.BOUNDARY:
                            String content = body.html();
                            // The content is the text after the start marker up to the next end
                            // marker, with both markers excluded. With html "<p>A<b>X</b></p>",
                            // start "<b>" and end "</b>", the result is "X".
                            int indexStart = content.indexOf(cpcl.getContentStart());
                            if (indexStart == -1) {
                                result = CreeperConfig.AcquisitionResultType.CONTENTSTARTNOTFOUND;
                                handerResult(ch, ct, result);
                                continue;
                            }
                            indexStart += cpcl.getContentStart().length();
                            // The end marker is searched from just past the start marker, so an
                            // end marker earlier in the page does not match.
                            int indexEnd = content.indexOf(cpcl.getContentEnd(), indexStart);
                            if (indexEnd == -1) {
                                result = CreeperConfig.AcquisitionResultType.CONTENTENDNOTFOUND;
                                handerResult(ch, ct, result);
                                continue;
                            }
                            resultStr = content.substring(indexStart, indexEnd);
                            break;
                        // Any other content type leaves resultStr null before cleaning.
                        default:
                            break;
                    }
                    // Jsoup filter
                    resultStr = Jsoup.clean(resultStr, WhitelistRule.getRule());
                    // content
                    ch.setContent(resultStr);

                    // SUCCESS is recorded only after the cleaned content has been set on the
                    // history.
                    result = CreeperConfig.AcquisitionResultType.SUCCESS;
                    handerResult(ch, ct, result);
                } catch (Exception e) {
                    log.error(new StringBuilder("Core:采集").append(contentUrl).append(" 《").append(title).append("》内容失败，CreeperId=").append(cpcl.getAcquisitionId()).append(" 错误原因：").append(result.name()).toString(), e);
                }
            }
            // Only the first plan visited resumes at the saved item position; every later plan
            // starts from its last link.
            newsIndex = 1;
        }
        return true;
    }

    /**
     * 网站列表采集
     *
     * @param url
     * @return
     */
    @SuppressWarnings("null")
    protected List<Map<String, String>> getNewsList(String url, CreeperControl cpcl) {
        // Any request or parse error is logged and this empty list is returned; an unknown linkset
        // type also yields an empty list.
        List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
        try {
            Document doc = Jsoup.connect(url).get();
            Element body = doc.body();
            switch (cpcl.getLinksetType()) {
                case CreeperConfig.BOUNDARY:
                    newsList = parseBoundaryLinks(body, cpcl);
                    break;
                case CreeperConfig.JQUERY_ID:
                    // JQUERY_ID parses the first match only. JQUERY_CLASS parses the combined html
                    // of all matches when no linkset index is set, and otherwise the match at that
                    // index.
                    newsList = parseJqueryLinks(body.select(cpcl.getLinksetSelector()).get(0).html(), cpcl.getDomain());
                    break;
                case CreeperConfig.JQUERY_CLASS:
                    Elements es = body.select(cpcl.getLinksetSelector());
                    newsList = parseJqueryLinks(cpcl.getLinksetIndex() == null ? es.html() : es.get(cpcl.getLinksetIndex()).html(), cpcl.getDomain());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error(new StringBuilder("数据采集 ").append("\"").append(url).append("\"").append("请求失败，CreeperId=").append(cpcl.getAcquisitionId()).toString(), e);
        }
        return newsList;
    }

    /**
     * 处理采集后的Html标签，jquery 解析
     *
     * @param html
     * @param domain
     * @return
     */
    private static List<Map<String, String>> parseJqueryLinks(String html, String domain) {
        // The fragment is cleaned with WhitelistRule, using the domain as base URI. Every anchor
        // with a non-blank href then becomes a map of href and link text, in document order. A
        // failure returns the links gathered so far.
        List<Map<String, String>> news = new ArrayList<Map<String, String>>();
        try {
            String safeHtml = Jsoup.clean(html, domain, WhitelistRule.getRule());
            Document doc = Jsoup.parseBodyFragment(safeHtml);
            Element body = doc.body();
            Elements links = body.select(CreeperConfig.TAG_TITLE);
            for (Element link : links) {
                String href = link.attr(CreeperConfig.TAG_TITLE_LINK);
                if (StringUtils.isNotBlank(href)) {
                    Map<String, String> newsMap = new HashMap<String, String>();
                    newsMap.put(CreeperConfig.TAG_TITLE_LINK, href);
                    newsMap.put(CreeperConfig.TITLE, link.text());
                    news.add(newsMap);
                }
            }
            return news;
        } catch (Exception e) {
            log.error("jQuery标签解析失败。", e);
            return news;
        }
    }

    /**
     * 处理采集后的Html标签，边界解析
     */
    @SuppressWarnings("null")
    private static List<Map<String, String>> parseBoundaryLinks(Element body, CreeperControl cpcl) {
        List<Map<String, String>> news = new ArrayList<Map<String, String>>();
        try {
            String html = body.html();
            // An absent start or end marker returns an empty list, as does a blank section between
            // them.
            int indexStart = html.indexOf(cpcl.getLinksetStart());
            if (indexStart == -1) {
                return news;
            }
            indexStart += cpcl.getLinksetStart().length();
            int indexEnd = html.indexOf(cpcl.getLinksetEnd(), indexStart);
            if (indexEnd == -1) {
                return news;
            }
            String content = html.substring(indexStart, indexEnd);
            if (StringUtils.isNotBlank(content)) {
                // The section between the markers is cleaned and scanned for anchors the same way
                // as in parseJqueryLinks.
                String safeHtml = Jsoup.clean(content, cpcl.getDomain(), WhitelistRule.getRule());
                Document doc = Jsoup.parseBodyFragment(safeHtml);
                body = doc.body();
                Elements links = body.select(CreeperConfig.TAG_TITLE);
                for (Element link : links) {
                    String href = link.attr(CreeperConfig.TAG_TITLE_LINK);
                    if (StringUtils.isNotBlank(href)) {
                        Map<String, String> newsMap = new HashMap<String, String>();
                        newsMap.put(CreeperConfig.TAG_TITLE_LINK, href);
                        newsMap.put(CreeperConfig.TITLE, link.text());
                        news.add(newsMap);
                    }
                }
                return news;
            }
        } catch (Exception e) {
            log.error(new StringBuilder("标签边界解析失败，CreeperId=").append(cpcl.getAcquisitionId()).toString(), e);
        }
        return news;
    }


    /**
     * 处理采集结果
     *
     * @param history 采集结果内容
     * @param temp    采集临时信息
     * @param result  采集结果
     */
    public void handerResult(CreeperHistory history, CreeperTemp temp, CreeperConfig.AcquisitionResultType result) {
        // The result name becomes the description of both records, which are saved history first
        // and temp second. Every item that reaches here, TITLEEXIST included, writes one pair of
        // records.
        history.setDescription(result.name());
        temp.setDescription(result.name());
        creeperContentService.saveCreeperHistory(history);
        creeperContentService.saveCreeperTemp(temp);
        log.info(new StringBuilder("采集").append(history.getContentUrl()).append(" 《").append(history.getTitle()).append("》结束，结果为：").append(result.name()).toString());
    }

}
