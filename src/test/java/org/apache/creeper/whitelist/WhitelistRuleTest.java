/*
 * Checks that WhitelistRule.getRule(), when passed to Jsoup.clean, keeps the style attributes on p
 * and span and removes the script element together with its contents.
 */
package org.apache.creeper.whitelist;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.junit.Test;

public class WhitelistRuleTest {

    @Test
    public void keepsStyledSpanAndStripsScript() {
        String html = "<p style=\"margin:0\"><span style=\"color:red\">kept</span><script>alert(1)</script></p>";
        assertEquals("<p style=\"margin:0\"><span style=\"color:red\">kept</span></p>", Jsoup.clean(html, WhitelistRule.getRule()));
    }
}
