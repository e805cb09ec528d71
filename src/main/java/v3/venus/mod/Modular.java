/*
 * Startup class that scans the classpath's directories, registers their @_uri methods as tasks,
 * opens the service, advertized and request buses, and runs tasks by reflection. hello must run
 * first: it creates the TaskMap and scans classes, which can replace the default bus
 * implementations and collect advertized actions. It then opens each bus and publishes the task
 * lists. call turns a request pack into a reply pack, for both success and error.
 */
package v3.venus.mod;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import mecury.log.Log;

import v3.venus.dto.ErrorPack;
import v3.venus.dto.OkPack;
import v3.venus.dto.Pack;
import v3.venus.route.ADVAction;
import v3.venus.route.ADVRouter;
import v3.venus.route.AdvertizedBus;
import v3.venus.route.AdvertizedMos;
import v3.venus.route.ReqRouter;
import v3.venus.route.RequestBus;
import v3.venus.route.RequestMos;
import v3.venus.route.ServiceBus;
import v3.venus.route.ServiceMos;
import v3.venus.route.SvcRouter;
import v3.venus.route._ADVAction;
import v3.venus.route._ADVBus;
import v3.venus.route._REQBus;
import v3.venus.route._SVCBus;

import venus.BootStrap;

public class Modular implements BootStrap {
    static public final String ID = "venus.MSA";
    /**
     * Absolute path of the working directory, ending in a separator and computed once; setDir
     * strips it from file paths to form class names.
     */
    static public final String abs = new File("").getAbsolutePath() + File.separator;

    public TaskMap tasks;

    protected AdvertizedBus advBus;
    protected RequestBus requestBus;
    protected ServiceBus svcBus;
    protected HashMap<String, AdvertizedBus.Callback> advAction;

    public void hello() throws Exception {
        // The map must exist before load runs, because setDir registers every scanned class into
        // it.
        this.tasks = new TaskMap();
        load();
        Log.info(ID, "++++++++++++++++++ load OK");
        service();
        Log.info(ID, "++++++++++++++++++ Service BUS: " + SvcRouter.busInfo());
        advertized();
        Log.info(ID, "++++++++++++++++++ Advertized BUS : " + ADVRouter.busInfo());
        request();
        Log.info(ID, "++++++++++++++++++ Request BUS : " + ReqRouter.busInfo());

        HashMap<String, String[]> lists = new HashMap<>();
        lists.put("list", tasks.list());
        // Published as JSON with two keys: "list" holds the registered task ids, and "deprecated"
        // holds the ids of @Deprecated methods, which were not registered.
        lists.put("deprecated", tasks.deprecated.toArray(new String[tasks.deprecated.size()]));

        ADVRouter.pub("ADV/api/lists", new ObjectMapper().writeValueAsBytes(lists));
    }

    protected void advertized() throws Exception {
        // The default implementation is used only when the scan found no class annotated @_ADVBus;
        // service and request follow the same rule for their own annotations.
        if (null==advBus) advBus=new AdvertizedMos();
        ADVRouter.open(advBus, tasks, advAction);
    }

    protected void service() throws Exception {
        if (null==svcBus) svcBus=new ServiceMos();
        svcBus.setTask(this, tasks);
        svcBus.createSyncMap();
        SvcRouter.open(svcBus);
    }

    protected void request() throws Exception {
        if (null==requestBus) requestBus=new RequestMos();
        requestBus.setTask(this, tasks);
        ReqRouter.open(requestBus);
    }

    public void bye() {
        // Each router is closed in its own try, so a failure in one does not stop the others; the
        // exceptions are discarded.
        try { SvcRouter.bye(); } catch (Exception e) { }
        try { ADVRouter.bye(); } catch (Exception e) { }
        try { ReqRouter.bye(); } catch (Exception e) { }
    }

    protected void load() throws Exception {
        // Only classpath entries that are not jars are scanned, so classes inside jars are not
        // registered here.
        URL[] urls = ((URLClassLoader)this.getClass().getClassLoader()).getURLs();
        for (URL url : urls) {
            if (!url.getFile().endsWith(".jar")) setDir(new File(url.toURI()).getPath());
        }
    }

    protected void setDir(String path) throws Exception {
        File[] files = new File(path).listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, and such an
        // entry is skipped.
        if (null == files) return;
        for (File file : files) {
            if (file.isDirectory()) setDir(file.getAbsolutePath());
            else {
                if (file.getName().endsWith(".class")) {
                    // Strips the working-directory "bin" or "classes" prefix and the ".class"
                    // suffix, then turns separators into dots. With abs "/app/",
                    // "/app/classes/v3/x/Foo.class" becomes "v3.x.Foo". Files outside those two
                    // folders keep their full path, fail to load and are reported by the catch
                    // below.
                    String cName = file.getAbsolutePath()
                            .replace(abs + "bin" + File.separator, "")
                            .replace(abs + "classes" + File.separator, "")
                            .replace(".class","")
                            .replace(File.separator.charAt(0),'.');
                    try {
                        Class mc = this.getClass().getClassLoader().loadClass(cName);

                        // A class with a bus annotation replaces the default bus, and the last one
                        // scanned wins. A class with @_ADVAction is instantiated, and its action
                        // is stored under its topic.
                        if (mc.isAnnotationPresent(_ADVBus.class)) advBus=(AdvertizedBus) mc.newInstance();
                        else if (mc.isAnnotationPresent(_REQBus.class)) requestBus=(RequestBus) mc.newInstance();
                        else if (mc.isAnnotationPresent(_SVCBus.class)) svcBus=(ServiceBus) mc.newInstance();
                        else if (mc.isAnnotationPresent(_ADVAction.class)) {
                            if (null==advAction) advAction=new HashMap<>();
                            ADVAction action=(ADVAction)mc.newInstance();
                            advAction.put(action.topic(), action.action());
                        }
                        // Every class that loads is passed on, bus and action classes included;
                        // regTask keeps only methods marked @_uri.
                        tasks.regTask(mc);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public Pack call(Pack pack, TaskMap.Task task) {

        // The start mark goes on the request pack, while the end mark below goes on the returned
        // pack.
        pack._start_time(System.currentTimeMillis());

        Pack rtnPack = null;
        try {

            if (task.rtn_void) {
                // A new instance of the target class is created for every call, so the class needs
                // a public no-argument constructor and its instance fields do not carry over
                // between calls.
                task.method.invoke(task.target.newInstance(), pack);
                // A void task gets an OkPack that shares the request's sync id and trace buffer.
                rtnPack = pack.copy(OkPack.class);
            } else {
                rtnPack = (Pack) task.method.invoke(task.target.newInstance(), pack);
            }
        } catch (InternalError e) {
            Log.err(ID, "call err(e)", e);
            ErrorPack p = new ErrorPack(e);
            p.copy(pack);
            p.plog("\n+++++++++++++++++ error ["+p.code+"]\n");
            p.plog(p.e.getClass().getName()+"\n");
            p.plog(p.e.getMessage()+"\n");
            for (StackTraceElement m : p.e.getStackTrace()) p.plog("\t" + m.toString() + "\n");
            rtnPack=p;
        } catch (Throwable e) {
            Log.err(ID, "call err(t)", e);
            // Method.invoke wraps an exception thrown by the task in InvocationTargetException, so
            // the cause is unwrapped first. A task throwing InternalException(notfound_data)
            // yields code "404003" and state 404. When the cause is not an Exception, the wrapper
            // itself maps to svc_err.
            ErrorPack p = e.getCause() instanceof Exception ? new ErrorPack(e.getCause()) : new ErrorPack(e);
            // Links the error to the request's sync id and trace buffer, so the trace lines below
            // are appended to the request's trace.
            p.copy(pack);
            p.plog("\n+++++++++++++++++ error ["+p.code+"]\n");
            p.plog(p.e.getClass().getName()+"\n");
            p.plog(p.e.getMessage()+"\n");
            for (StackTraceElement m : p.e.getStackTrace()) p.plog("\t" + m.toString() + "\n");
            rtnPack=p;
        }
        // For non-void tasks the end mark goes on whatever pack the task method returned.
        rtnPack._end_time(System.currentTimeMillis());
        return rtnPack;
    }
}
