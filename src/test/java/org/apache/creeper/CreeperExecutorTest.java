/*
 * Tests CreeperExecutor with Mockito mocks of both services, fetching from the local site that
 * Site serves. The tests check that start refuses without services or ids, that it runs the first
 * id and queues all ids when nothing is running, and that it only queues when something is. They
 * also check that stop hands over to the head of the queue, and that pause and cancel pass
 * straight to the service.
 */
package org.apache.creeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;

import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.entity.CreeperHistory;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class CreeperExecutorTest {

    private final CreeperService service = mock(CreeperService.class);
    private final CreeperContentService content = mock(CreeperContentService.class);
    /**
     * JUnit 4 builds a new test instance per test method, so every test gets a fresh executor and
     * fresh mocks.
     */
    private final CreeperExecutor executor = new CreeperExecutor();

    private void setServices() {
        executor.setCreeperService(service);
        executor.setCreeperContentService(content);
    }

    @Test
    public void startRefusesWithoutServiceOrIds() throws Exception {
        assertFalse(executor.start(new String[] { "a" }));
        setServices();
        // An empty id array is refused too; verifyNoInteractions proves that neither refusal
        // reached the service.
        assertFalse(executor.start(new String[0]));
        verifyNoInteractions(service);
    }

    @Test
    public void startRunsFirstIdAndQueuesAll() throws Exception {
        setServices();
        CreeperControl a = Site.rule("list-" + CreeperConfig.PAGE + ".html");
        // hasStarted returns the STOP constant here, which start treats as nothing running, so it
        // takes the path that runs the first id.
        when(service.hasStarted()).thenReturn(CreeperConfig.STOP);
        when(service.findById("a")).thenReturn(a);
        when(service.update_start("a")).thenReturn(a);
        String[] ids = { "a", "b" };

        assertTrue(executor.start(ids));

        verify(service).saveToQueue(ids, CreeperConfig.STOP);
        ArgumentCaptor<CreeperHistory> saved = ArgumentCaptor.forClass(CreeperHistory.class);
        // The fetch runs on another thread, so this waits up to 10 s for the three saves made
        // across list pages 1 and 2.
        verify(content, timeout(10000).times(3)).saveCreeperHistory(saved.capture());
        List<CreeperHistory> histories = saved.getAllValues();
        // The saved contents come in the order 3, 2, 1, matching the order in which the list pages
        // link the articles.
        assertEquals(Arrays.asList(Site.text(3), Site.text(2), Site.text(1)), Arrays.asList(histories.get(0).getContent(),
                histories.get(1).getContent(), histories.get(2).getContent()));
        assertEquals("SUCCESS", histories.get(0).getDescription());
        // "b" stays queued and is never looked up while "a" runs.
        verify(service, never()).findById("b");
    }

    @Test
    public void startWhileRunningOnlyQueues() throws Exception {
        setServices();
        // With the START constant reported, start only queues the ids and looks nothing up.
        when(service.hasStarted()).thenReturn(CreeperConfig.START);
        String[] ids = { "a" };

        assertTrue(executor.start(ids));

        verify(service).saveToQueue(ids, CreeperConfig.START);
        verify(service, never()).findById(anyString());
    }

    @Test
    public void stopStartsHeadOfQueue() throws Exception {
        setServices();
        assertFalse(executor.stop(" "));
        CreeperControl b = Site.rule("list-1.html");
        b.setAcquisitionId("b");
        // The queue yields b and then null, so stopping a starts b, and stopping b starts nothing.
        when(service.doPopCreeperFromQueue()).thenReturn(b, (CreeperControl) null);
        when(service.findById("b")).thenReturn(b);
        when(service.update_start("b")).thenReturn(b);
        // A break answer makes b's fetch end at once, so the test does not crawl the site.
        when(service.doIsNeedBreak(anyString(), anyInt(), anyInt(), anyInt())).thenReturn(true);

        assertTrue(executor.stop("a"));
        verify(service).update_stop("a");
        verify(service).update_start("b");

        assertTrue(executor.stop("b"));
        verify(service).update_stop("b");
        // Verifying update_start(any()) once in total proves that the second stop started no
        // further task.
        verify(service).update_start(any());
    }

    @Test
    public void pauseAndCancelUpdateStatus() throws Exception {
        setServices();
        executor.pause("a");
        executor.cancel("b");
        verify(service).update_pause("a");
        verify(service).update_cancel("b");
    }
}
