/*
 * Checks init(): a URL with the page placeholder over pages 3 to 5 expands to three addresses in
 * page order, and a URL without the placeholder becomes a one-element array.
 */
package org.apache.creeper.control;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CreeperControlTest {

    @Test
    public void initExpandsPagePatternOrKeepsPlainUrl() {
        CreeperControl control = new CreeperControl();
        control.setPageUrl("http://site/list-[page].html");
        control.setPageStart(3);
        control.setPageEnd(5);
        control.init();
        assertArrayEquals(new String[] { "http://site/list-3.html", "http://site/list-4.html", "http://site/list-5.html" },
                control.getAllPlans());

        // init() runs again on the same object, and the earlier three-element plan is replaced
        // rather than extended.
        control.setPageUrl("http://site/list.html");
        control.init();
        assertArrayEquals(new String[] { "http://site/list.html" }, control.getAllPlans());
    }
}
