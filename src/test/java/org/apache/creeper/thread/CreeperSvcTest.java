/*
 * Tests CreeperSvc.start with mocked services over list page 2. The tests check that an unknown or
 * already started task is refused. They check that a finished task is stopped and the next queued
 * task is started and then stopped in turn. They also check that a break ends the fetch with no
 * stop and no saved history.
 */
package org.apache.creeper.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.apache.creeper.Site;
import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.junit.Test;
import org.mockito.InOrder;

public class CreeperSvcTest {

    private final CreeperService service = mock(CreeperService.class);
    private final CreeperContentService content = mock(CreeperContentService.class);
    private final CreeperSvc svc = new CreeperSvc(service, content);

    /**
     * Makes the id known by stubbing findById and update_start to return the same rule.
     */
    private CreeperControl known(String id) throws Exception {
        CreeperControl control = Site.rule("list-2.html");
        control.setAcquisitionId(id);
        when(service.findById(id)).thenReturn(control);
        when(service.update_start(id)).thenReturn(control);
        return control;
    }

    @Test
    public void refusesUnknownOrStartedTask() throws Exception {
        // The mock's findById returns null for this id, so start refuses it.
        assertFalse(svc.start("unknown"));
        known("a").setStatus(CreeperConfig.START);
        assertFalse(svc.start("a"));
        // Neither refusal reaches update_start.
        verify(service, never()).update_start(any());
    }

    @Test
    public void finishedTaskStopsAndHandsOverToQueue() throws Exception {
        known("a");
        CreeperControl b = known("b");
        // The queue yields b once and then null, so the handover happens exactly once.
        when(service.doPopCreeperFromQueue()).thenReturn(b, (CreeperControl) null);

        assertTrue(svc.start("a"));

        // The order must be: a stopped, then b started, then b stopped; timeouts allow for the
        // work happening on another thread.
        InOrder order = inOrder(service);
        order.verify(service, timeout(10000)).update_stop("a");
        order.verify(service, timeout(10000)).update_start("b");
        order.verify(service, timeout(10000)).update_stop("b");
    }

    @Test
    public void breakEndsFetchWithoutStop() throws Exception {
        known("a");
        when(service.doIsNeedBreak(anyString(), anyInt(), anyInt(), anyInt())).thenReturn(true);

        assertTrue(svc.start("a"));

        // The break check is reached for "a" with the arguments 1, 1, 1.
        verify(service, timeout(10000)).doIsNeedBreak("a", 1, 1, 1);
        // Waits 500 ms and then confirms that no stop was issued after the break.
        verify(service, after(500).never()).update_stop(anyString());
        verify(content, never()).saveCreeperHistory(any());
    }
}
