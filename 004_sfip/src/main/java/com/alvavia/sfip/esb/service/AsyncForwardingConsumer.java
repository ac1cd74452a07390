/*
 * Queues forwarding requests from any thread through the static append and drains them on this
 * worker thread until isCanEnd is true, then calls onExit. Each round takes at most ten requests
 * from the head of one list, shared by all instances and guarded by one lock. It hands each
 * request to a new ForwardingConsumerProxy bound to the API context and logs the response, or an
 * error when the call threw or returned null, then sleeps 200 before the next round.
 */
package com.alvavia.sfip.esb.service;

import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.ForwardingResponse;
import com.alvavia.sfip.api.service.ForwardingConsumer;
import com.alvavia.sfip.api.service.ForwardingConsumerProxy;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;

import java.util.ArrayList;

/**
 * <p>Title:AsyncForwardingConsumer</p>
 * <p>Description:异步调用Consumer代理类</p>
 */
public class AsyncForwardingConsumer extends AbstractSfipMagagerStandaloneBaseSubThread {
	private static final Object LOCK = new Object();
	private static final ArrayList<ForwardingRequest> pendingRequests = new ArrayList<ForwardingRequest>();
	
	public AsyncForwardingConsumer(){
		super();
	}
	
	@Override
	public int init() {
		return 0;
	}

	@Override
	public void run() {
		while(!isCanEnd()){
			//每轮最多处理10个请求
			for(int i=0;i<10;i++){
                ForwardingRequest request = null;
				synchronized (LOCK) {
					if(pendingRequests.size()>0){
						request = pendingRequests.get(0);
						// Removing index 0 keeps arrival order, and an empty list ends the round
						// early.
						pendingRequests.remove(0);
					}else break;
				}
				ForwardingConsumer target = new ForwardingConsumerProxy();
				target.setBootCtx(getSfipApiContext().getContext());
				ForwardingResponse rs = null;
				try {
					rs = target.call(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(rs!=null){
					if(log.isDebugEnabled())
						log.debug("ForwardingConsumer response :"+rs.toString());
				}else{
					log.error("ForwardingConsumer response error!");
				}
			}
            sleep(200);
		}
		onExit();
	}

	public static  int append(ForwardingRequest request){
		synchronized (LOCK) {
			pendingRequests.add(request);
			return pendingRequests.size();
		}
	}
}
