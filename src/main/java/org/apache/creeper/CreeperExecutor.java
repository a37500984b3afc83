/*
 * Starts, stops, pauses and cancels collection jobs by handing ids to an injected CreeperService
 * and launching CreeperSvc workers that share it with the CreeperContentService. Both services
 * must be set through the setters before start or stop is called. The check methods log and return
 * false when the rule service is missing or the ids are empty. start launches a worker only when
 * the service reports the STOP state, and queues the ids in every case. stop hands the next queued
 * job to a new worker, so each call launches at most one worker.
 */
package org.apache.creeper;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.apache.creeper.thread.CreeperSvc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集数据 执行类
 */
public class CreeperExecutor implements Serializable {

    private static final long serialVersionUID = 2929187587606855612L;
    private static final Logger log = LoggerFactory.getLogger(CreeperExecutor.class);
    /**
     * 采集外部规则接口
     */
    private CreeperService creeperService = null;
    /**
     * 采集结果外部调用接口
     */
    private CreeperContentService creeperContentService = null;

    /**
     * 设置采集外部规则接口
     *
     * @param creeperService
     */
    public void setCreeperService(CreeperService creeperService) {
        this.creeperService = creeperService;
    }

    /**
     * 设置采集结果外部调用接口
     *
     * @param creeperContentService
     */
    public void setCreeperContentService(CreeperContentService creeperContentService) {
        this.creeperContentService = creeperContentService;
    }


    /**
     * 采集开启
     *
     * @param ids
     * @throws Exception
     */
    public boolean start(String[] ids) throws Exception {
        if (!checkCommonService(ids)) {
            return false;
        }
        Integer sta;
        // hasStarted returns an Integer that is unboxed for the comparison with STOP. Only in that
        // state is a worker launched, and only for the first id.
        if ((sta = creeperService.hasStarted()) == CreeperConfig.STOP) {
            new CreeperSvc(creeperService, creeperContentService).start(ids[0]);
        }
        // All ids, including a first one just launched, go to the queue together with the status
        // read above.
        creeperService.saveToQueue(ids, sta);
        log.info(new StringBuilder("start Creeper ids={").append(Arrays.toString(ids)).append("}").toString());
        return true;
    }

    /**
     * 采集停止
     *
     * @param id
     * @throws Exception
     */
    public boolean stop(String id) throws Exception {
        if (!checkCreeperService(id)) {
            return false;
        }
        creeperService.update_stop(id);
        // 取出队列中一条数据，启动进行采集
        CreeperControl control = null;
        // When the queue yields a job, its acquisition id starts the next worker. A null result
        // starts nothing.
        if ((control = creeperService.doPopCreeperFromQueue()) != null) {
            new CreeperSvc(creeperService, creeperContentService).start(control.getAcquisitionId());
        }
        log.info(new StringBuilder("stop Creeper id=").append(id).toString());
        return true;
    }

    /**
     * 采集暂停
     *
     * @param id
     * @throws Exception
     */
    public boolean pause(String id) throws Exception {
        // Unlike start and stop, pause and cancel run no check, so the rule service must already
        // be set.
        creeperService.update_pause(id);
        log.info(new StringBuilder("pause Creeper id=").append(id).toString());
        return true;
    }

    /**
     * 采集取消
     *
     * @param id
     * @throws Exception
     */
    public boolean cancel(String id) throws Exception {
        creeperService.update_cancel(id);
        log.info(new StringBuilder("cancel Creeper id=").append(id).toString());
        return true;
    }

    /**
     * 检查外部服务接口是否注入
     *
     * @return
     */
    protected boolean checkCreeperService() {
        boolean res = true;
        if (creeperService == null) {
            log.error("未设置采集规则交互接口CreeperService，采集无法启动，请设置后重试！");
            res = false;
        }
        return res;
    }

    /**
     * 检查外部服务接口是否加载
     */
    protected boolean checkCreeperService(String id) {
        boolean res = checkCreeperService();
        if (StringUtils.isBlank(id)) {
            log.info("采集目标不存在.");
            res = false;
        }
        return res;
    }

    /**
     * 检查外部服务接口是否加载
     */
    protected boolean checkCommonService(String ids[]) {
        boolean res = checkCreeperService();
        if (ids == null || ids.length <= 0) {
            log.info("采集目标不存在.");
            res = false;
        }
        return res;
    }

}
