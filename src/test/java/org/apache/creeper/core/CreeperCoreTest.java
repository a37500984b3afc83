/*
 * Tests CreeperCore.fetch directly against the local site with mocked services. The tests cover
 * link picking by boundary, id, class and index, and content cutting by id, class with index, and
 * boundary markers. They also cover the outcome names for missing content, skipping already
 * crawled items, seq and percent per list page, and resuming from currNum and currItem.
 */
package org.apache.creeper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.creeper.Site;
import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.entity.CreeperHistory;
import org.apache.creeper.entity.CreeperTemp;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class CreeperCoreTest {

    /**
     * Unstubbed mocks return Mockito defaults: findSingleCreeperHistory gives null, so no item
     * counts as already crawled, and doIsNeedBreak gives false, so fetch runs to the end.
     */
    private final CreeperService service = mock(CreeperService.class);
    private final CreeperContentService content = mock(CreeperContentService.class);

    /** Runs fetch over the rule and returns the saved histories. */
    private List<CreeperHistory> fetch(CreeperControl rule) {
        assertTrue(new CreeperCore(service, content).fetch(rule));
        ArgumentCaptor<CreeperHistory> saved = ArgumentCaptor.forClass(CreeperHistory.class);
        // atLeast(0) captures every save without requiring one, and clearInvocations lets the next
        // fetch in the same test start from an empty capture.
        verify(content, atLeast(0)).saveCreeperHistory(saved.capture());
        clearInvocations(content);
        return saved.getAllValues();
    }

    private List<String> articles(CreeperControl rule) throws Exception {
        List<String> urls = new ArrayList<>();
        for (CreeperHistory history : fetch(rule)) {
            // Strips the served base address, leaving the page path, e.g. "article-3.html".
            urls.add(history.getContentUrl().substring(Site.base().length()));
        }
        return urls;
    }

    private static CreeperControl pages() throws Exception {
        return Site.rule("list-" + CreeperConfig.PAGE + ".html");
    }

    @Test
    public void picksLinksEachWay() throws Exception {
        List<String> all = Arrays.asList("article-3.html", "article-2.html", "article-1.html");
        assertEquals(all, articles(pages()));

        CreeperControl byId = pages();
        byId.setLinksetType(CreeperConfig.JQUERY_ID);
        byId.setLinksetSelector("#links");
        assertEquals(all, articles(byId));

        CreeperControl byClass = pages();
        byClass.setLinksetType(CreeperConfig.JQUERY_CLASS);
        byClass.setLinksetSelector(".link");
        assertEquals(all, articles(byClass));

        // Index 1 keeps one class match, article-2, instead of merging all the matches.
        byClass.setLinksetIndex(1);
        assertEquals(Arrays.asList("article-2.html"), articles(byClass));
    }

    @Test
    public void cutsContentEachWay() throws Exception {
        CreeperControl rule = Site.rule("list-2.html");
        assertEquals(Site.text(3), fetch(rule).get(0).getContent());

        rule.setContentType(CreeperConfig.JQUERY_CLASS);
        rule.setContentSelector(".text");
        // With the default contentIndex of 0, class "text" first matches the "Posted in news"
        // element, and index 1 reaches the article text.
        assertEquals("Posted in news", fetch(rule).get(0).getContent());
        rule.setContentIndex(1);
        assertEquals(Site.text(3), fetch(rule).get(0).getContent());

        rule.setContentType(CreeperConfig.BOUNDARY);
        rule.setContentStart("<!--text-start-->");
        rule.setContentEnd("<!--text-end-->");
        CreeperHistory history = fetch(rule).get(0);
        // The boundary cut yields the same text as the id selector and the class selector with
        // index 1.
        assertEquals(Site.text(3), history.getContent());
        assertEquals("SUCCESS", history.getDescription());
    }

    @Test
    public void recordsMissingContent() throws Exception {
        CreeperControl rule = Site.rule("list-2.html");
        // A selector with no match and a start marker absent from the page both give
        // CONTENTSTARTNOTFOUND.
        rule.setContentSelector("#missing");
        assertEquals("CONTENTSTARTNOTFOUND", fetch(rule).get(0).getDescription());

        rule.setContentType(CreeperConfig.BOUNDARY);
        rule.setContentStart("<!--missing-->");
        rule.setContentEnd("<!--text-end-->");
        assertEquals("CONTENTSTARTNOTFOUND", fetch(rule).get(0).getDescription());

        // With the markers swapped, the start marker is found but the end marker occurs only
        // before it, which gives CONTENTENDNOTFOUND.
        rule.setContentStart("<!--text-end-->");
        rule.setContentEnd("<!--text-start-->");
        assertEquals("CONTENTENDNOTFOUND", fetch(rule).get(0).getDescription());
    }

    @Test
    public void recordsItemAlreadyCrawled() throws Exception {
        // Any earlier history found makes the item count as crawled: the history is saved as
        // TITLEEXIST with no content.
        when(content.findSingleCreeperHistory(any())).thenReturn(new CreeperHistory());
        CreeperHistory history = fetch(Site.rule("list-2.html")).get(0);
        assertEquals("TITLEEXIST", history.getDescription());
        assertNull(history.getContent());
    }

    @Test
    public void countsSeqAndPercentPerListPage() throws Exception {
        Locale locale = Locale.getDefault();
        // Percent values must come out as plain ints under a locale whose percent format differs;
        // the finally block restores the default for the tests that follow.
        Locale.setDefault(Locale.FRANCE); // formats a percent as "50 %"
        try {
            new CreeperCore(service, content).fetch(Site.rule("list-1.html"));
        } finally {
            Locale.setDefault(locale);
        }
        ArgumentCaptor<CreeperTemp> temps = ArgumentCaptor.forClass(CreeperTemp.class);
        verify(content, atLeast(0)).saveCreeperTemp(temps.capture());
        // List page 1 holds two items, so there are two records: seq 1 at 1 of 2 = 50 and seq 2 at
        // 2 of 2 = 100.
        assertEquals(2, temps.getAllValues().size());
        CreeperTemp first = temps.getAllValues().get(0);
        CreeperTemp second = temps.getAllValues().get(1);
        assertEquals(Arrays.asList(1, 50, 2, 100), Arrays.asList(first.getSeq(), first.getPercent(), second.getSeq(), second.getPercent()));
    }

    @Test
    public void resumesFromCurrNumAndCurrItem() throws Exception {
        CreeperControl rule = pages();
        // Starting at list page 2, item 2 leaves only article-1; moving currNum back to 1 while
        // keeping currItem 2 yields article-2 and then article-1.
        rule.setCurrNum(2);
        rule.setCurrItem(2);
        assertEquals(Arrays.asList("article-1.html"), articles(rule));

        rule.setCurrNum(1);
        assertEquals(Arrays.asList("article-2.html", "article-1.html"), articles(rule));
    }
}
