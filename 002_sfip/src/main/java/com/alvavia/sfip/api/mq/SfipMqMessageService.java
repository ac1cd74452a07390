package com.alvavia.sfip.api.mq;

import com.alvavia.sfip.api.SfipApiException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * 各业务流程接入的Mq service
 *
 */
public interface SfipMqMessageService {

	/**
	 * 生产者，向指定 mq destinationName发送一条消息
	 * 
	 * @param destinationName
	 * @param messageId
	 * @param messageContent
	 * @throws SfipApiException
	 */
	public void send(String destinationName, long messageId, JSONObject messageContent) throws SfipApiException;

	/**
	 * 
	 * 消费者，从指定mq中，获取指定消费组的消费消息
	 * 
	 * @param topic
	 * @param consumerId
	 * @param consumerGroupId
	 * @return
	 * @throws SfipApiException
	 */
	public JSONArray query(String topic, int consumerId, long consumerGroupId) throws SfipApiException;

	/**
	 * 
	 * 各业务流程监听扫描mq service中的数据
	 * 
	 * @param destinationName
	 * @param sfipMqMessageListener
	 * @throws SfipApiException
	 */
	public void listen(String destinationName, SfipMqMessageListener sfipMqMessageListener) throws SfipApiException;

	/**
	 * 
	 * 关闭指定mq消费端
	 * 
	 * @param topic
	 * @throws SfipApiException
	 */
	public void stopListen(String topic) throws SfipApiException;

}
