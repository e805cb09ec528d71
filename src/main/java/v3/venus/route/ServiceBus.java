package v3.venus.route;

import java.util.HashMap;
import java.util.Hashtable;

import v3.venus.mod.Modular;
import v3.venus.mod.TaskMap;

/**
 * Service/Response Bus
 *
 */
public interface ServiceBus extends MBus {

	@FunctionalInterface
	public interface Callback {
		public void callback(String topic, byte[] msg);
	}

	/**
	 * 수신한 서비스 요청 메시지를 처리한다
	 * @param topic
	 * @param payload
	 */
	public void listernSvc(String topic, byte[] payload);

	/**
	 * 수신한 응답 메시지를 대기 중인 콜백에 전달한다
	 * @param topic
	 * @param payload
	 */
	public void listernRes(String topic, byte[] payload);

	/**
	 * 본 비즈니스 서비스실행 Bean 을 등록한다.
	 * @param modular
	 * @param tasks
	 */
	public void setTask(Modular modular, TaskMap tasks);

	/**
	 * 메시지를 발신한다
	 * @param topic
	 * @param msg
	 * @param callback
	 * @throws Exception
	 */
	public void serviceCall(String topic, HashMap<String, Object> msg, Callback callback) throws Exception;
	
	/**
	 * 응답 받을 맵을 정의한다
	 * @return
	 */
	public Hashtable<String, Callback> createSyncMap();
}
