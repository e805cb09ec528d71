/*
 * Boots one Modular for the whole class and checks over the broker what the TestTasks tasks do:
 * the list published at boot, service calls with replies and errors, a request with no reply, and
 * the list sent again on an advertisement. The module and the boot list are static and shared by
 * all tests; stop() shuts the module down.
 */
package v3.venus.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import v3.venus.route.ADVRouter;
import v3.venus.route.ReqRouter;
import v3.venus.route.SvcRouter;

/**
 * One module booted on the broker by Modular.hello(), with the tasks of TestTasks.
 */
public class ModularTest {
    static Modular modular;
    static Map<String, Object> bootLists;

    @BeforeClass
    public static void boot() throws Exception {
        modular = new Modular();
        modular.hello();
        // The first message on the lists queue is the one hello() published; taking it here leaves
        // only later messages for the tests.
        bootLists = next(TestTasks.lists);
    }

    @AfterClass
    public static void stop() throws Exception {
        modular.bye();
        try {
            // With the bus closed, pub must throw MqttException; reaching fail() means it did not.
            ADVRouter.pub("ADV/MSA/api");
            fail("the advertised bus is still open after bye()");
        } catch (MqttException closed) {
        }
    }

    static Map<String, Object> next(BlockingQueue<byte[]> queue) throws Exception {
        byte[] msg = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message in time", msg);
        // Replies are JSON objects, read into a map.
        return new ObjectMapper().readValue(msg, HashMap.class);
    }

    static Map<String, Object> call(String topic, HashMap<String, Object> param) throws Exception {
        // A fresh queue per call keeps replies of different calls apart.
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        SvcRouter.request(topic, param, (t, msg) -> replies.add(msg));
        return next(replies);
    }

    @Test
    public void bootPublishesTaskIdsAndDeprecatedOnes() throws Exception {
        // Sorted, so the order the list is built in does not matter; the @Deprecated task appears
        // only under "deprecated", leaving three ids.
        assertEquals(Arrays.asList("POST:/echo:v1", "POST:/search/fail:v2", "PUT:/note:v1"),
                ((List<?>) bootLists.get("list")).stream().sorted().toList());
        assertEquals(Arrays.asList("DELETE:/old:v1"), bootLists.get("deprecated"));
        assertTrue(ReqRouter.busInfo().startsWith(TestTasks.TestRequestBus.class.getName() + "@"));
        modular.setDir(Modular.abs + "missing");
    }

    @Test
    public void serviceCallGetsTheTaskReply() throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("text", "hi");
        Map<String, Object> reply = call("POST:/echo:v1", param);
        assertEquals("hi!", reply.get("text"));
        // The reply must carry the same syncId as the param map holds after the request.
        assertEquals(param.get("syncId"), reply.get("syncId"));
        assertEquals(false, reply.get("isErr"));

        // Calls the echo task directly, without the broker, after giving the pack a trace buffer.
        TestTasks.TextPack pack = new TestTasks.TextPack();
        pack._logTrace(new StringBuffer());
        assertFalse(modular.call(pack, modular.tasks.get("POST:/echo:v1")).error_());
    }

    @Test
    public void serviceCallRepliesErrors() throws Exception {
        // fail() throws notfound_data, which the reply is expected to carry as code 404003, state
        // 404 and isErr true.
        Map<String, Object> reply = call("POST:/search/fail:v2", new HashMap<>());
        assertEquals(Arrays.asList("404003", 404, true),
                Arrays.asList(reply.get("code"), reply.get("state"), reply.get("isErr")));

        HashMap<String, Object> param = new HashMap<>();
        // A field TextPack does not have is expected to give code 400002.
        param.put("unknown", 1);
        reply = call("POST:/echo:v1", param);
        assertEquals("400002", reply.get("code"));
        assertEquals(param.get("syncId"), reply.get("syncId"));
    }

    @Test
    public void requestRunsAVoidTask() throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("text", "fire");
        ReqRouter.request("PUT:/note:v1", param);
        // note() sends no reply, so the test waits on the queue the task writes to.
        assertEquals("fire", TestTasks.notes.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void apiAdvertisementIsAnsweredWithTheTaskList() throws Exception {
        // The module answers this topic by publishing its list again, which ListsAction puts on
        // TestTasks.lists.
        ADVRouter.pub("ADV/MSA/api");
        assertEquals(3, ((List<?>) next(TestTasks.lists).get("list")).size());
    }
}
