/*
 * Broadcast-bus contract: preset supplies the task map and topic callbacks, which hello then
 * connects and subscribes.
 */
package v3.venus.route;

import java.util.HashMap;

import v3.venus.mod.TaskMap;

/**
 * ADV
 * 
 * 
 */
public interface AdvertizedBus extends MBus {

	@FunctionalInterface
	public interface Callback {
		public void callback(String topic, byte[] msg);
	}

	public void preset(TaskMap map, HashMap<String, Callback> listerner) throws Exception;
	
}
