package v3.venus.route;

import java.util.HashMap;

import v3.venus.mod.Modular;
import v3.venus.mod.TaskMap;

/**
 * 애플리케이션내에서만 쓰이는 리퀘스트 버스
 *
 */
public interface RequestBus extends MBus {
	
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
	 * @throws Exception
	 */
	public void requestCall(String topic, HashMap<String, Object> msg) throws Exception;
	
	/**
	 * 리스너 콜백을 정의한다
	 * @param topic
	 * @param payload	
	 */
	public void listernSvc(String topic, byte[] payload);
}
