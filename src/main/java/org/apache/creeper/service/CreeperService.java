package org.apache.creeper.service;

import org.apache.creeper.control.CreeperControl;

/**
 * @explain 采集操作核心接口
 * @describe 队列数据操作/数据库操作/状态改变操作/权限行为判定
 */
public interface CreeperService {
	
	/**
	 * 获取当前采集对象负载
	 * @return
	 */
	public abstract Integer hasStarted();
	
	/**
	 * 获取队列最大长度
	 * @return
	 */
	public abstract Integer getMaxQueue();
	
	/**
	 * 获取目前执行采集对象
	 * @return
	 */
	public abstract CreeperControl getStarted();
	
	/**
	 * 自动 -> 更新采集对象如果爬取中,队列不存在该元素情况时,添加元素进去.
	 * @param acquisitionIds
	 * @param status_start
	 */
	public abstract void saveToQueue(String[] acquisitionIds,Integer status_start);

	/**
	 *  通过 AcquisitionId 获取采集对象
	 * @param id
	 * @return CreeperControl
	 */
	public abstract CreeperControl findById(String id);
	
	/**
	 * 更新采集对象为开始-爬取状态
	 * @param acquisitionId -> Creeper_001
	 */
	public abstract CreeperControl update_start(String acquisitionId);
	
	/**
	 * 更新采集对象为停止状态
	 * @param acquisitionId
	 */
	public abstract void update_stop(String acquisitionId);
	
	/**
	 * 更新采集对象为暂停状态
	 * @param acquisitionId
	 */
	public abstract void update_pause(String acquisitionId);

	/**
	 * 更新采集对象为取消状态
	 * @param acquisitionId
	 */
	public abstract void update_cancel(String acquisitionId);
	
	/**
	 * 查询当前AT-THREAD进度是否需要保持
	 * @param acquisitionId 该线程员正在爬取的资源ID AVID等
	 * @param creeperPercent 该作业线程员当前的进度
	 * @param taskPerThread 每个线程的任务数
	 * @param maxThreshold 进度阙值
	 * @return
	 */
	public abstract boolean doIsNeedBreak(String acquisitionId,int creeperPercent,int taskPerThread,int maxThreshold);
	
	/**
	 * 将队列内缓存的任务取出
	 * @return
	 */
	public abstract CreeperControl doPopCreeperFromQueue();
}
