package v3.venus.route;

/**
 * 모든 버스가 구현해야하는 기본 인터페이스
 *
 */
public interface MBus {

	/**
	 * 해당 버스를 초기화 한다
	 * @throws Exception
	 */
	public void hello() throws Exception;

	/**
	 * 새로운 토픽에 대해 리스너를 생성한다.
	 * 
	 * @param topic
	 * @throws Exception
	 */
	public void addListern(String[] topic) throws Exception;
	
	/**
	 * 토픽에 대한 리스너를 제거한다.
	 * @param topic
	 * @throws Exception
	 */
	public void discardListern(String[] topic) throws Exception;
	
	/**
	 * 메시지를 발행한다.
	 * @param topic
	 * @param msg
	 * @throws Exception
	 */
	public void pub(String topic, byte[] msg) throws Exception;

	/**
	 * 리스너들을 제거한다.
	 * 사용하지 않았을 때 자원을 정리한다.
	 * 
	 * @throws Exception
	 */
	public void bye() throws Exception;
}
