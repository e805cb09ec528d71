/*
 * Broadcast bus over an MQTT broker using the Paho client. preset records the task map and the
 * topic-to-callback map, adding a built-in handler, and hello then connects and subscribes to
 * every key. Each topic gets the configured header on subscribe and publish, and loses it again
 * when a message arrives, so the callback map is keyed by the bare name. After a lost connection
 * it retries once a second until connected or until bye sets isClose, then subscribes to every
 * listener topic again.
 */
package v3.venus.route;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import mecury.io.LocalProperties;
import mecury.log.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import v3.venus.SSLSocketHandler;
import v3.venus.mod.TaskMap;

public class AdvertizedMos implements AdvertizedBus {

	public static final String topic_header = LocalProperties.get("mos.topic.header");
	public String broker = LocalProperties.get("mos.broker");
	public String id = LocalProperties.get("mos.id");
	public String pass = LocalProperties.get("mos.pass");
	public MqttClient client;
	public TaskMap map;
	public HashMap<String, AdvertizedBus.Callback> listerner;
	public String[] topics;
	public boolean isClose;
	
	/**
	 * TLS is on only for the literal "Y"; a missing property defaults to "N".
	 */
	protected final boolean isSec = "Y".equals(LocalProperties.get("mos.is.sec", "N"));

	public void hello() throws Exception {

		client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
		client.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
				Log.err("venus.MSA", "Mosquitto connection lost", cause);
				// Each failed reconnect is followed by a one-second pause; this blocks the Paho
				// callback thread until it succeeds or bye is called.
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
				Log.info("venus.MSA", "Mosquitto Broker ReConnection Success");
				try {
					// A fresh key array is built because addListern rewrites the array it
					// receives.
					if (listerner != null)
						addListern(listerner.keySet().toArray(new String[listerner.size()]));
				} catch (Exception e) {
				}
			}

			public void messageArrived(String fullTopic, MqttMessage message) throws Exception {

				// Example: with header "h/", a message on "h/ADV/MSA/api" yields "ADV/MSA/api",
				// the key looked up in the callback map.
				String topic = fullTopic.substring(topic_header.length());
				listerner.get(topic).callback(topic, message.getPayload());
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
		// addListern prefixes this array in place, so the field holds header-prefixed names
		// afterwards.
		addListern(topics);
	}

	public void preset(TaskMap map, HashMap<String, AdvertizedBus.Callback> listerner) throws Exception {
		this.map = map;
		if (null == listerner) {
			listerner = new HashMap<>();
		}
		this.listerner = listerner;
		// Built-in handler: any message here is answered on "ADV/api/lists" with JSON {"list":
		// [...]} from map.list(); this put also changes the caller's map.
		listerner.put("ADV/MSA/api", (topic, payload) -> {
			HashMap<String, String[]> lists = new HashMap<>();
			lists.put("list", map.list());
			try {
				byte[] msg = new ObjectMapper().writeValueAsBytes(lists);
				pub("ADV/api/lists", msg);
			} catch (Exception e) {
				Log.err("venus.MSA", "api advertized err", e);
			}
		});
		topics = listerner.keySet().toArray(new String[listerner.size()]);
	}

	public void addListern(String topic[]) throws Exception {
		for (int index = 0; index < topic.length; index++) {
			topic[index] = topic_header + topic[index];
		}
		client.subscribe(topic);
		Log.info("venus.MSA", "+++++++++ Advertized listern total cnt :" + topic.length);
		for (String t : topic) {
			Log.info("venus.MSA", "+++++++++ Advertized listern : " + t);
		}
	}

	@Override
	public void discardListern(String[] topic) throws Exception {
		for (int index = 0; index < topic.length; index++) {
			topic[index] = topic_header + topic[index];
		}
		client.unsubscribe(topic);
	}
	
	public void pub(String topic, byte[] msg) throws Exception {
		MqttMessage message = new MqttMessage(msg);
		client.publish(topic_header + topic, message);
	}

	public void bye() {
		try {
			isClose = true;
			client.disconnect();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
