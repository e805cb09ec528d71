/*
 * Request/reply service bus over MQTT. Each task name is subscribed under the header, together
 * with a wildcard reply topic; incoming messages go to a cached thread pool, where topics starting
 * with "RES" are treated as replies and all others as service requests. serviceCall stores the
 * caller's callback in syncMap under "RES/" + a new syncId, publishes, and waits up to TIME_OUT on
 * the callback. The serving side runs the task and publishes the result or an ErrorPack to "RES/"
 * + syncId, and listernRes wakes the waiter and runs the callback. setTask and createSyncMap must
 * both run before hello and serviceCall.
 */
package v3.venus.route;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mecury.io.LocalProperties;
import mecury.log.Log;
import mecury.util.TimeUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import v3.venus.SSLSocketHandler;
import v3.venus.VenusCode;
import v3.venus.dto.ErrorPack;
import v3.venus.dto.Pack;
import v3.venus.dto.Pack_;
import v3.venus.mod.Modular;
import v3.venus.mod.TaskMap;

/**
 * Service/Response Mosquitto Bus
 *
 */
public class ServiceMos implements ServiceBus {

	public static final String topic_header = LocalProperties.get("mos.topic.header");
	/**
	 * 10 * 1000 = 10000 ms, the longest a serviceCall pool thread waits for its reply.
	 */
	public static final long TIME_OUT = 10 * 1000;
	public String broker = LocalProperties.get("mos.broker");
	public String id = LocalProperties.get("mos.id");
	public String pass = LocalProperties.get("mos.pass");
	public MqttClient client;
	public TaskMap map;
	public Modular modular;
	public boolean isClose;
	protected ExecutorService executor;
	protected Hashtable<String, Callback> syncMap;
	protected final boolean isSec = "Y".equals(LocalProperties.get("mos.is.sec", "N"));

	@Override
	public void hello() throws Exception {

		executor = Executors.newCachedThreadPool();
		client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
		client.setCallback(new MqttCallback() {

			public void connectionLost(Throwable cause) {
				Log.err("venus.MSA", "Mosquitto connection lost", cause);
				// 여기에 재접 로직을 넣어준다.
				while (true) {
					// 해당 플래그가 있으면 의도한 접속 끊음임으로 재접속이 불필요하게
					// 처리해 준다.
					if (isClose) {
						return;
					}
					try {
						client.reconnect();
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (Exception e1) {
						}
					}
					if (client.isConnected()) {
						break;
					}
				}
				Log.info("venus.MSA", "Mosquitto reconnection Success");
				try {
					if (map != null) {
						addListern(map.list());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void messageArrived(String fullTopic, MqttMessage message) throws Exception {

				Log.debug("venus.MSA", fullTopic, message);
				// 메지시 수신 쓰레드를 따로 주어 커넥션을 얽매이지 않는다.
				String topic = fullTopic.substring(topic_header.length());
				executor.submit(() -> {
					// Example: a reply published to "RES/msa/..." arrives with the header stripped
					// as "RES/msa/...", so it goes to listernRes.
					if (topic.startsWith("RES")) {
						listernRes(topic, message.getPayload());
					} else {
						listernSvc(topic, message.getPayload());
					}
				});
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
				String tps[] = token.getTopics();
				for (String tp : tps) {
					Log.debug("venus.MSA", "-------------> " + tp);
				}
			}

		});

		MqttConnectOptions option = new MqttConnectOptions();
		option.setKeepAliveInterval(30);
		option.setCleanSession(true);
		option.setUserName(id);
		option.setPassword(pass.toCharArray());

		if (isSec) {
			option.setSocketFactory(new SSLSocketHandler().getSSLSocket());
		}

		client.connect(option);
		addListern(map.list());
	}

	public Hashtable<String, Callback> createSyncMap() {
		// syncMap is created only here, and both listernRes and serviceCall use it, so this call
		// must come before any call or reply.
		syncMap = new Hashtable<String, Callback>();
		return syncMap;
	}

	/**
	 * 서비스 토픽과 함께 응답 토픽(RES/msa/+)도 구독한다.
	 */
	@Override
	public void addListern(String topic[]) throws Exception {
		if (null != topic && 0 < topic.length) {
			// One extra slot holds the reply wildcard; here the caller's array is left unchanged.
			String[] ts = new String[topic.length + 1];
			int index = 0;
			for (; index < topic.length; index++) {
				ts[index] = topic_header + topic[index];
			}

			// "+" matches one level, so the replies to serviceCall, under RES/msa/, arrive here.
			ts[index] = topic_header + "RES/msa/+";

			client.subscribe(ts);
			Log.info("venus.MSA", "+++++++++ Service listern total cnt :" + ts.length);
			for (String t : ts) {
				Log.info("venus.MSA", "+++++++++ Service listern : " + t);
			}
		}
	}

	@Override
	public void discardListern(String[] topic) throws Exception {
		if (null != topic && 0 < topic.length) {
			for (int index = 0; index < topic.length; index++) {
				topic[index] = topic_header + topic[index];
			}
			client.unsubscribe(topic);
		}
	}

	@Override
	public void pub(String topic, byte[] msg) throws Exception {
		MqttMessage message = new MqttMessage(msg);
		client.publish(topic_header + topic, message);
	}

	@Override
	public void bye() {
		try {
			executor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			isClose = true;
			client.disconnect();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setTask(Modular modular, TaskMap tasks) {
		this.modular = modular;
		this.map = tasks;
	}

	@Override
	public void listernSvc(String topic, byte[] payload) {
		
		Pack param = null;
		Pack rtn = null;
		
		try {
			
			// Unlike RequestMos, the topic carries no suffix, so it is the task key directly.
			TaskMap.Task task = map.get(topic);
			ObjectMapper mapper = new ObjectMapper();
			param = mapper.readValue(payload, task.pack);
			param._payload(payload);
			param._logTrace(new StringBuffer());
			param.decode((HashMap<String, Object>) mapper.readValue(payload, HashMap.class));
			param._version(task.version);
			rtn = modular.call(param, task);
			rtn._error(false);
			Log.info("venus.MSA", rtn.logTrace_().toString());
			
		} catch(UnrecognizedPropertyException e) {
			try {
				Log.err("venus.MSA", topic, e);
				HashMap<String, Object> body = new ObjectMapper().readValue(payload, HashMap.class);
				rtn = new ErrorPack().setCode(VenusCode.param_err_svc);
				rtn._sync((String)body.get("syncId"));
				rtn._logTrace(new StringBuffer());
			} catch(Exception ee) {
				Log.err("venus.MSA", topic, ee);
				return;
			}
			
		} catch (Throwable e) {

			try {
				if(null == rtn || null == rtn.logTrace_()) {
					Log.err("venus.MSA", topic, e);
				} else {
					Log.err("venus.MSA", rtn.logTrace_().toString(), e);
				}
				// Without param, parsing failed: the syncId is read from the payload itself.
				rtn = null != param ? new ErrorPack(e).copy(param) : new ErrorPack(e);
				if (null == param) rtn._sync((String) new ObjectMapper().readValue(payload, HashMap.class).get("syncId"));
			} catch(Exception ee) {
				// If even the error reply cannot be built, nothing is published, and the caller's
				// serviceCall waits out TIME_OUT.
				Log.err("venus.MSA", topic, ee);
				return;
			}

		}


		
		try {
			Log.debug("venus.MSA", rtn);
			((Pack_)rtn)._headers = null;
			// The reply goes to "RES/" + syncId, e.g. "msa/X" to "RES/msa/X" under the header,
			// which matches the caller's RES/msa/+ subscription; headers were cleared just above
			// so they are not encoded.
			pub("RES/" + rtn.sync_(), rtn.encode());
		} catch(Exception e) {
			Log.err("venus.MSA", topic + " : Service pub err", e);
		}
	}

	@Override
	public void listernRes(String topic, byte[] payload) {
		// remove makes delivery one-shot: a second reply with the same syncId, or one after the
		// timeout cleanup, finds no callback and is dropped.
		Callback callback = syncMap.remove(topic);
		if (null != callback) {
			synchronized (callback) {
				// Wakes the pool thread waiting in serviceCall; the callback itself then runs on
				// another pool thread.
				callback.notifyAll();
			}
			executor.submit(() -> {
				callback.callback(topic, payload);
			});
		}
	}

	@Override
	public void serviceCall(String topic, HashMap<String, Object> msg, Callback callback) throws Exception {
		String syncId = "msa/" + TimeUtil.timeStamp() + TimeUtil.getOTP();
		String pubId = "RES/" + syncId;
		// The callback is registered before publishing, so even a fast reply finds it.
		syncMap.put(pubId, callback);
		msg.put("syncId", syncId);
		MqttMessage message = new MqttMessage(new ObjectMapper().writeValueAsBytes(msg));
		// 응답동기화 처리를 task서브쓰레드에 넣는다.
		executor.submit(() -> {
			try {
				// The monitor is held from publish until wait releases it, so listernRes cannot
				// notify before the wait begins; the entry is then removed whether the wait ended
				// by reply or by timeout.
				synchronized (callback) {
					client.publish(topic_header + topic, message);
					callback.wait(TIME_OUT);
					// timeout잔존 콜백 정리
					syncMap.remove(pubId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

}
