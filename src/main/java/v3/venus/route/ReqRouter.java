/*
 * Static front for one RequestBus: open stores it and calls hello, so it must precede request, bye
 * and busInfo, which delegate to it.
 */
package v3.venus.route;

import java.util.HashMap;

public class ReqRouter {

	protected static RequestBus pub;

	public static void open(RequestBus pub) throws Exception {
		ReqRouter.pub = pub;
		ReqRouter.pub.hello();
	}

	public static void bye() throws Exception {
		pub.bye();
	}

	public static void request(String topic, HashMap<String, Object> param) throws Exception {
		pub.requestCall(topic, param);
	}

	public static String busInfo() {
		return pub.toString();
	}
}
