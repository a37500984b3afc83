package org.apache.creeper.service;

import java.util.List;

import org.apache.creeper.entity.CreeperHistory;
import org.apache.creeper.entity.CreeperTemp;

/**
 * @explain 内容层操作接口
 * @describe 同步缓存至数据库操作/查询采集进度数据操作
 *
 */
public interface CreeperContentService {
	
	/**
	 * 通过临时数据中的 CreeperId 查询对应的最新历史记录
	 *   获取缓存区中匹配的数据
	 * @param creeperHistory
	 * @return
	 */
	public abstract CreeperHistory findSingleCreeperHistory(CreeperHistory creeperHistory);
	
	/**
	 * 向内容表中添加单个对象
	 * @param creeperHistory
	 */
	public abstract void saveCreeperHistory(CreeperHistory creeperHistory);
	
	/**
	 * 如数据库不存在就更新置存 ( ID 与 CreeperId )
	 * @param creeperTemp
	 */
	public abstract void saveCreeperTemp(CreeperTemp creeperTemp);
	
	/**
	 * StopCreeper 清除缓存对应的所有数据内容
	 * 依据 creeperId 清除 -> 注意:动态生成,须注意方法级安全
	 * @param creeperId
	 */
	public abstract void doClearTemp(String creeperId);
	
	/**
	 * 获取目前总过程百分比
	 * @return
	 */
	public abstract Integer getPercent();
	
	/**
	 * 获取所有采集对象的缓存中进度信息
	 * @return
	 */
	public abstract List<CreeperTemp> getProgressInfo();

}
