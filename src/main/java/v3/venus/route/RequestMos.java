/*
 * Fire-and-forget request bus over MQTT. Each task name from the TaskMap is subscribed as header +
 * name + "/NON", and requestCall publishes JSON to that form of topic without waiting for a reply.
 * Incoming messages are handed to a cached thread pool, so the Paho delivery thread is not held
 * while listernSvc decodes the payload into the task's Pack type and runs it through the Modular.
 * setTask must run before hello, because hello subscribes from map.list().
 */
package v3.venus.route;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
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
import v3.venus.dto.Pack;
import v3.venus.mod.Modular;
import v3.venus.mod.TaskMap;

/**
 * Request/Response Mosquitto Bus
 *
 */
public class RequestMos implements RequestBus {

	public static final String topic_header = LocalProperties.get("mos.topic.header");
	public static final long TIME_OUT = LocalProperties.getInt("request.timeout", 5 * 1000);
	public String broker = LocalProperties.get("mos.broker");
	public String id = LocalProperties.get("mos.id");
	public String pass = LocalProperties.get("mos.pass");
	public MqttClient client;
	public TaskMap map;
	public Modular modular;
	public boolean isClose;
	protected ExecutorService executor;
	protected final boolean isSec = "Y".equals(LocalProperties.get("mos.is.sec", "N"));

	@Override
	public void setTask(Modular modular, TaskMap tasks) {
		this.modular = modular;
		this.map = tasks;
	}

	@Override
	public void hello() throws Exception {

		// The pool exists only after this line, so requestCall and message dispatch both depend on
		// hello having run.
		executor = Executors.newCachedThreadPool();
		client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
		client.setCallback(new MqttCallback() {
			@Override
			public void messageArrived(String fullTopic, MqttMessage message) throws Exception {
				Log.debug("venus.MSA", fullTopic, message);
				// 메지시 수신 쓰레드를 따로 주어 커넥션을 얽매이지 않는다.
				String topic = fullTopic.substring(topic_header.length());
				executor.submit(() -> {
					listernSvc(topic, message.getPayload());
				});
			}

			public void connectionLost(Throwable cause) {
				Log.err("venus.MSA", "Mosquitto connection lost", cause);
				// 여기에 재접 로직을 넣어준다.
				while (true) {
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
				Log.info("venus.MSA", "Mosquitto reconnected");
				try {
					if (map != null) {
						addListern(map.list());
					}
				} catch (Exception e) {
				}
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

	/**
	 * 각 토픽에 헤더와 "/NON" 접미사를 붙여 구독한다.
	 */
	@Override
	public void addListern(String topic[]) throws Exception {
		if (null != topic && 0 < topic.length) {
			for (int index = 0; index < topic.length; index++) {
				// Example: with header "h/", task "order" becomes "h/order/NON"; the caller's
				// array is overwritten in place, and a null or empty array subscribes nothing.
				topic[index] = topic_header + topic[index] + "/NON";
			}
			client.subscribe(topic);
			Log.info("venus.MSA", "+++++++++ Request listern total cnt :" + topic.length);
			for (String t : topic) {
				Log.info("venus.MSA", "+++++++++ Request listern : " + t);
			}
		}
	}

	@Override
	public void discardListern(String[] topic) throws Exception {
		for (int index = 0; index < topic.length; index++) {
			topic[index] = topic_header + topic[index] + "/NON";
		}
		client.unsubscribe(topic);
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
			// The flag is set before disconnecting so that a running connectionLost loop stops
			// instead of reconnecting.
			isClose = true;
			client.disconnect();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void listernSvc(String topic, byte[] payload) {
		
		try {
			// Only the header was cut from the arriving topic, so it still ends in "/NON"; the
			// suffix is removed to find the task, e.g. "order/NON" becomes "order".
			TaskMap.Task task = map.get(topic.replace("/NON", ""));
			ObjectMapper mapper = new ObjectMapper();
			// The payload is parsed twice: once into the task's Pack class and once as a generic
			// map passed to decode.
			Pack param = mapper.readValue(payload, task.pack);
			param._payload(payload);
			param._logTrace(new StringBuffer());
			param.decode((HashMap<String, Object>) mapper.readValue(payload, HashMap.class));
			param._version(task.version);
			Pack rtn = modular.call(param, task);
			Log.info("venus.MSA", rtn.logTrace_().toString());
		} catch (Throwable e) {
			Log.err("venus.MSA", topic, e);
		}
	}

	@Override
	public void requestCall(String topic, HashMap<String, Object> msg) throws Exception {
		// The syncId is put into the caller's map before serialization; publishing runs on the
		// pool, so a publish error is logged and never reaches the caller.
		String syncId = "msa/" + TimeUtil.timeStamp() + TimeUtil.getOTP();
		msg.put("syncId", syncId);
		MqttMessage message = new MqttMessage(new ObjectMapper().writeValueAsBytes(msg));
		executor.submit(() -> {
			try {
				client.publish(topic_header + topic + "/NON", message);
			} catch (Exception e) {
				Log.err("venus.MSA", "publish err", e);
			}
		});
	}

}
