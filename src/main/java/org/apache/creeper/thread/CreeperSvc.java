/*
 * Starts collection of one object on its own thread, and chains queued work behind it. start
 * checks the object through service, marks it started, then hands it to a CreeperWorker. Each
 * worker runs a fresh CreeperCore built from the two shared services. When fetch reports
 * completion or throws, the worker marks the object stopped and pops the queue to start the next
 * one.
 */
package org.apache.creeper.thread;

import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;
import org.apache.creeper.core.CreeperCore;
import org.apache.creeper.service.CreeperContentService;
import org.apache.creeper.service.CreeperService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Svc 的目的在于对采集对象进行管理这类接口到前端
 *
 */
public class CreeperSvc {
	
	/**
	 * CreeperService Internal
	 */
	private CreeperService service = null;
	private CreeperContentService contentService = null;
	
	/**
	 * 构造 Svc 注入POJO
	 * @param creeperService
	 * @param creeperContentService
	 */
	public CreeperSvc(CreeperService creeperService,CreeperContentService creeperContentService){
		this.service = creeperService;
		this.contentService = creeperContentService;
	}
	
	/**
	 * 开始采集任务
	 * @param acquisitionId 要采集的对象ID
	 */
	public boolean start(String acquisitionId){
		CreeperControl creeperControl;
		// Refuses an unknown id or one whose status is already START; the short-circuit avoids
		// calling getStatus on null.
		if( (creeperControl = service.findById(acquisitionId)) == null || creeperControl.getStatus() == CreeperConfig.START ) return false;

		//修改采集对象为开始采集状态
		creeperControl = service.update_start(creeperControl.getAcquisitionId());
		
		//启动分配任务队列的采集线程
		new CreeperWorker(creeperControl).start();
		
		// True only means the worker thread was launched; fetch runs on that thread, so the
		// outcome is not known here.
		return true;
	}
	
	/**
	 * 采集线程，执行单个采集对象的采集
	 *
	 */
	private class CreeperWorker extends Thread{
		
		private CreeperControl control;//采集实体对象控制器
		
		/**
		 * 构造方法，保存Creeper采集对象控制实例
		 * @param control
		 */
		public CreeperWorker(CreeperControl control){
			// The thread name records the id and the status at construction, e.g.
			// "...CreeperControl#Creeper_001_Status: " followed by that status.
			super(CreeperControl.class.getName() + "#" + control.getAcquisitionId() + "_Status: " + control.getStatus());
			this.control = control;
		}
		
		@Override
		public void run(){	
			try{
				CreeperCore core = new CreeperCore(service,contentService);
				// fetch blocks this worker thread. When it returns false, run ends without
				// update_stop or a queue pop.
				boolean isComplete = core.fetch(this.control);
				if(isComplete == true){
					/**
					 * 修改该采集对象的状态为停止
					 * 如果队列里仍然有任务在等待，取出执行
					 */
					service.update_stop(control.getAcquisitionId());
					
					//判断是否有任务在等待~若有，挪出一个进行执行
					CreeperControl next;
					// The popped object goes through start, which launches a separate worker, so
					// this thread finishes after logging.
					if( (next = service.doPopCreeperFromQueue()) != null ){
						CreeperSvc.this.start(next.getAcquisitionId());
					}
					
					logger.info("Creeper#" + this.control.getAcquisitionId() + " complete");
				}
			}catch(Exception e){
				
				/**
				 * 修改该采集对象的状态为停止
				 * 如果队列里仍然有任务在等待，取出执行
				 */
				service.update_stop(control.getAcquisitionId());
				
				//判断是否有任务在等待~若有，挪出一个进行执行
				CreeperControl next;
				// Stopping and popping come before logging, so a failed collection still lets the
				// queue advance.
				if( (next = service.doPopCreeperFromQueue()) != null ){
					CreeperSvc.this.start(next.getAcquisitionId());
				}
				
				logger.error("Svc-Thread:Creeper#" + this.control.getAcquisitionId() + " Error, Unable to continue running, Only continue Next Creeper!!!",e);
			}
		}
	}
	
	/**
	 * One logger, named after the worker class, is shared by every worker thread.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CreeperWorker.class);
}
