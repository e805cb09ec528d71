/*
 * Static front for one AdvertizedBus: open stores it, runs preset so listeners are registered,
 * then hello to connect; every other method delegates to that stored bus, so open must run first.
 */
package v3.venus.route;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import v3.venus.mod.TaskMap;

public class ADVRouter {

	protected static AdvertizedBus pub;

	public static void open(AdvertizedBus pub, TaskMap map, HashMap<String, AdvertizedBus.Callback> listerner) throws Exception {
		ADVRouter.pub = pub;
		ADVRouter.pub.preset(map, listerner);
		ADVRouter.pub.hello();
	}

	public static void pub(String topic) throws Exception {
		pub.pub(topic, new byte[0]);
	}
	
	public static void pub(String topic, byte[] msg) throws Exception {
		pub.pub(topic, msg);
	}

	public static void pub(String topic, HashMap<String, Object> msg) throws Exception {
		// The map is serialized by Jackson, so listeners receive JSON bytes.
		pub.pub(topic, new ObjectMapper().writeValueAsBytes(msg));
	}

	public static void bye() throws Exception {
		pub.bye();
	}

	public static String busInfo() {
		return pub.toString();
	}

	@FunctionalInterface
	public interface Callback {
		public void callback(String topic, byte[] msg);
	}
}
