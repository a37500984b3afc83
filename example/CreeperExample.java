/*
 * Crawls list pages 1 and 2 of the site named by the first argument under two rules, keeping
 * rules, queue and results in memory, then prints every saved result. main builds both
 * CreeperControl rules through rule(), registers them in MemoryCreeperService, wires both services
 * into a CreeperExecutor and starts it with both ids. The executor works through the two services:
 * MemoryCreeperService holds rule status and the waiting queue, and MemoryContentService stores
 * histories and progress records. main then polls hasStopped until both ids are recorded as
 * stopped or 60 seconds pass, and prints a copy of the history list.
 */
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.creeper.CreeperExecutor;
import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.entity.CreeperHistory;
import org.apache.creeper.entity.CreeperTemp;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;

/**
 * The caller's part: in-memory CreeperService and CreeperContentService, two crawl rules over the
 * site whose base address is the first argument, and CreeperExecutor started with both.
 */
public class CreeperExample {

    public static void main(String[] args) throws Exception {
        String site = args[0].endsWith("/") ? args[0] : args[0] + "/";
        MemoryCreeperService service = new MemoryCreeperService();
        MemoryContentService content = new MemoryContentService();

        // Both rules crawl the same pages but pair the extraction methods differently: this one
        // takes links from between comment markers and content by element id, and the second takes
        // links by class and content from between markers.
        CreeperControl byBoundary = rule("boundary-links", site);
        byBoundary.setLinksetType(CreeperConfig.BOUNDARY);
        byBoundary.setLinksetStart("<!--links-start-->");
        byBoundary.setLinksetEnd("<!--links-end-->");
        byBoundary.setContentType(CreeperConfig.JQUERY_ID);
        byBoundary.setContentSelector("#content");
        service.add(byBoundary);

        CreeperControl byClass = rule("class-links", site);
        byClass.setLinksetType(CreeperConfig.JQUERY_CLASS);
        byClass.setLinksetSelector(".link");
        byClass.setContentType(CreeperConfig.BOUNDARY);
        byClass.setContentStart("<!--text-start-->");
        byClass.setContentEnd("<!--text-end-->");
        service.add(byClass);

        CreeperExecutor executor = new CreeperExecutor();
        executor.setCreeperService(service);
        executor.setCreeperContentService(content);
        // Both ids go to start together; CreeperExecutorTest shows start queueing all of them and
        // running the first when nothing else is running.
        String[] ids = { byBoundary.getAcquisitionId(), byClass.getAcquisitionId() };
        executor.start(ids);

        // Waits up to 60000 ms, checking every 100 ms. Only update_stop records an id in stopped,
        // so a task ended by update_cancel keeps this loop running until the deadline.
        long deadline = System.currentTimeMillis() + 60000;
        while (!service.hasStopped(ids) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // Failed items are saved too, with their outcome name in the description, so this prints
        // failures as well as successes.
        for (CreeperHistory history : content.histories()) {
            System.out.println(history.getAcquisitionId() + " | " + history.getTitle() + " | " + history.getContentUrl()
                    + " | " + history.getDescription() + " | " + history.getContent());
        }
    }

    /**
     * Builds the settings both rules share. Status STOP lets saveToQueue accept the id. The page
     * pattern over pages 1 to 2 expands in init() to two list addresses. The site is used as the
     * base for relative links.
     */
    private static CreeperControl rule(String id, String site) {
        CreeperControl control = new CreeperControl();
        control.setAcquisitionId(id);
        control.setStatus(CreeperConfig.STOP);
        control.setPageUrl(site + "list-" + CreeperConfig.PAGE + ".html");
        control.setPageStart(1);
        control.setPageEnd(2);
        control.setDomain(site);
        return control;
    }

    /** Rules, queue and status in memory. */
    static class MemoryCreeperService implements CreeperService {
        /**
         * Insertion-ordered, so getStarted returns the earliest added rule among those currently
         * START.
         */
        private final Map<String, CreeperControl> controls = new LinkedHashMap<>();
        /**
         * Ids waiting to run, in FIFO order; saveToQueue keeps each id in it at most once.
         */
        private final Deque<String> queue = new ArrayDeque<>();
        /**
         * Ids ended through update_stop, read by main's wait loop.
         */
        private final Set<String> stopped = new HashSet<>();

        synchronized void add(CreeperControl control) {
            controls.put(control.getAcquisitionId(), control);
        }

        synchronized boolean hasStopped(String[] ids) {
            return stopped.containsAll(Arrays.asList(ids));
        }

        /**
         * Called only from synchronized methods, so it needs no lock of its own; an id that was
         * never added throws NullPointerException here.
         */
        private void setStatus(String id, int status) {
            controls.get(id).setStatus(status);
        }

        /**
         * Filters by status at call time and is used only under the caller's lock.
         */
        private Stream<CreeperControl> started() {
            return controls.values().stream().filter(c -> c.getStatus() == CreeperConfig.START);
        }

        /**
         * Counts running rules, e.g. 1 when one of the two rules is START.
         */
        public synchronized Integer hasStarted() {
            return (int) started().count();
        }

        public synchronized Integer getMaxQueue() {
            return queue.size();
        }

        public synchronized CreeperControl getStarted() {
            return started().findFirst().orElse(null);
        }

        /**
         * Skips ids whose rule is already START or that are already queued, so with a running and
         * b new, only b is added.
         */
        public synchronized void saveToQueue(String[] acquisitionIds, Integer status_start) {
            for (String id : acquisitionIds) {
                if (controls.get(id).getStatus() != CreeperConfig.START && !queue.contains(id)) {
                    queue.add(id);
                }
            }
        }

        public synchronized CreeperControl findById(String id) {
            return controls.get(id);
        }

        /**
         * Marks the rule START and returns the stored object itself; the queue is left untouched.
         */
        public synchronized CreeperControl update_start(String acquisitionId) {
            setStatus(acquisitionId, CreeperConfig.START);
            return controls.get(acquisitionId);
        }

        /**
         * Besides setting STOP, this removes any queued copy of the id and records it in stopped,
         * which main's wait loop watches.
         */
        public synchronized void update_stop(String acquisitionId) {
            setStatus(acquisitionId, CreeperConfig.STOP);
            queue.remove(acquisitionId);
            stopped.add(acquisitionId);
        }

        /**
         * Only the status changes: the id keeps its queue place, and doIsNeedBreak now answers
         * true.
         */
        public synchronized void update_pause(String acquisitionId) {
            setStatus(acquisitionId, CreeperConfig.PAUSE);
        }

        /**
         * Same as update_stop, except that the id is not added to stopped.
         */
        public synchronized void update_cancel(String acquisitionId) {
            setStatus(acquisitionId, CreeperConfig.STOP);
            queue.remove(acquisitionId);
        }

        /**
         * Decides from status alone, so any status other than START, whether set by pause, cancel
         * or stop, asks the running task to break.
         */
        public synchronized boolean doIsNeedBreak(String acquisitionId, int creeperPercent, int taskPerThread, int maxThreshold) {
            return controls.get(acquisitionId).getStatus() != CreeperConfig.START;
        }

        /**
         * Removes and returns the head id's rule; returns null when the queue is empty.
         */
        public synchronized CreeperControl doPopCreeperFromQueue() {
            String id = queue.poll();
            return id == null ? null : controls.get(id);
        }
    }

    /** Results and progress in memory; each progress record is kept with the task of the history saved just before it. */
    static class MemoryContentService implements CreeperContentService {
        /**
         * Every saved history in save order, with successes and failures alike.
         */
        private final List<CreeperHistory> histories = new ArrayList<>();
        /**
         * Maps each progress record to the task id current on the thread that saved it.
         * CreeperTemp does not override equals, so each record is its own key, kept in insertion
         * order.
         */
        private final Map<CreeperTemp, String> temps = new LinkedHashMap<>();
        /**
         * Holds, per thread, the id of the last history that thread saved, so tasks on different
         * threads tag their own progress. This relies on a history being saved before its progress
         * record on the same thread.
         */
        private final ThreadLocal<String> lastId = new ThreadLocal<>();

        /**
         * Returns a copy taken under the lock, so main can iterate while saves continue.
         */
        synchronized List<CreeperHistory> histories() {
            return new ArrayList<>(histories);
        }

        /**
         * Only an earlier SUCCESS with the same id and content URL counts, so items that failed
         * before are tried again; returns null when nothing matches.
         */
        public synchronized CreeperHistory findSingleCreeperHistory(CreeperHistory creeperHistory) {
            return histories.stream().filter(h -> h.getAcquisitionId().equals(creeperHistory.getAcquisitionId())
                    && h.getContentUrl().equals(creeperHistory.getContentUrl())
                    && CreeperConfig.AcquisitionResultType.SUCCESS.name().equals(h.getDescription())).findFirst().orElse(null);
        }

        public synchronized void saveCreeperHistory(CreeperHistory creeperHistory) {
            histories.add(creeperHistory);
            lastId.set(creeperHistory.getAcquisitionId());
        }

        public synchronized void saveCreeperTemp(CreeperTemp creeperTemp) {
            // A record saved on a thread that has not yet saved a history maps to null.
            temps.put(creeperTemp, lastId.get());
        }

        /**
         * Drops every progress record tagged with this task id; records mapped to null stay.
         */
        public synchronized void doClearTemp(String creeperId) {
            temps.values().removeIf(creeperId::equals);
        }

        /**
         * Returns the percent of the most recently saved record, e.g. 100 after item 2 of 2, or
         * null when no record is kept.
         */
        public synchronized Integer getPercent() {
            List<CreeperTemp> all = getProgressInfo();
            return all.isEmpty() ? null : all.get(all.size() - 1).getPercent();
        }

        /**
         * Returns the records in save order, since the LinkedHashMap key set keeps insertion
         * order.
         */
        public synchronized List<CreeperTemp> getProgressInfo() {
            return new ArrayList<>(temps.keySet());
        }
    }
}
