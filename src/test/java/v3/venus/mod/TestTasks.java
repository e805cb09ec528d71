/*
 * Test tasks for ModularTest: four methods marked with @_uri, one of them @Deprecated, an
 * advertisement action and a request bus. Static queues hand results to the test: notes gets the
 * text of each note() call, lists each message on ADV/api/lists.
 */
package v3.venus.mod;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import v3.venus.InternalException;
import v3.venus.VenusCode;
import v3.venus.dto.Pack_;
import v3.venus.route.ADVAction;
import v3.venus.route.AdvertizedBus;
import v3.venus.route.RequestMos;
import v3.venus.route._ADVAction;
import v3.venus.route._REQBus;

/**
 * Tasks of the test module; Modular finds them in bin/ when ModularTest boots it.
 */
public class TestTasks {
    static final BlockingQueue<String> notes = new LinkedBlockingQueue<>();
    static final BlockingQueue<byte[]> lists = new LinkedBlockingQueue<>();

    public static class TextPack extends Pack_ {
        public String text;
    }

    @_uri(method = UriMethod.POST, uri = "echo")
    public TextPack echo(TextPack pack) {
        // "hi" becomes "hi!", which ModularTest checks.
        pack.text = pack.text + "!";
        return pack;
    }

    @_uri(method = UriMethod.GET, uri = "v2://fail")
    public TextPack fail(TextPack pack) throws InternalException {
        throw new InternalException(VenusCode.notfound_data);
    }

    @_uri(method = UriMethod.PUT, uri = "/note")
    public void note(TextPack pack) {
        notes.add(pack.text);
    }

    /**
     * Its id DELETE:/old:v1 is expected under "deprecated", not in "list".
     */
    @Deprecated
    @_uri(method = UriMethod.DELETE, uri = "old")
    public void old(TextPack pack) {
    }

    @_ADVAction
    public static class ListsAction implements ADVAction {
        public String topic() {
            return "ADV/api/lists";
        }

        public AdvertizedBus.Callback action() {
            return (topic, msg) -> lists.add(msg);
        }
    }

    /**
     * ModularTest expects ReqRouter.busInfo() to name this class.
     */
    @_REQBus
    public static class TestRequestBus extends RequestMos {
    }
}
