/*
 * Static front for one ServiceBus: open stores it and calls hello, after which request, bye and
 * busInfo delegate to it; request's callback receives the reply.
 */
package v3.venus.route;

import java.util.HashMap;

public class SvcRouter {

	protected static ServiceBus pub;

	public static void open(ServiceBus pub) throws Exception {
		SvcRouter.pub = pub;
		SvcRouter.pub.hello();
	}

	public static void bye() throws Exception {
		pub.bye();
	}

	public static void request(String topic, HashMap<String, Object> param, ServiceBus.Callback callback) throws Exception {
		pub.serviceCall(topic, param, callback);
	}

	public static String busInfo() {
		return pub.toString();
	}
}
