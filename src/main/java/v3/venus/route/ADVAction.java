package v3.venus.route;

/**
 * ADV Topic에 리스너를 추가하기 위해서 정의
 *
 */
public interface ADVAction {
	
	/**
	 * ADV 토픽 이름 정의
	 * @return
	 */
	String topic();
	
	/**
	 * 클러스터 내 모든 msa가 해당 토픽을 리스닝 한다
	 * @return
	 */
	AdvertizedBus.Callback action();
	
}
