/*
 * Registry of tasks, keyed by an id built from a @_uri annotation, its UriMethod and a version.
 * regTask is called for each scanned class and reflects over its public methods. It stores each
 * annotated method as a Task recording the target class, the method, its parameter type and
 * whether it returns void, which Modular.call later uses to invoke it.
 */
package v3.venus.mod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import mecury.log.Log;
import mecury.util.StrToken;

import v3.venus.dto.Pack;

public class TaskMap extends HashMap<String, TaskMap.Task> {
    public class Task {
        public String id;
        public String originId;
        public Annotation[] annotations;
        public Class target;
        public String version;
        public Method method;
        public Class<? extends Pack> pack;
        public boolean rtn_void;

        @Override
        public String toString() {
            return id+ " > " + originId;
        }
    }

    public ArrayList<String> deprecated;
    public TaskMap() {
        deprecated = new ArrayList<>();
    }

    public String[] list() {
        return this.keySet().toArray(new String[this.size()]);
    }

    public void regTask(Class target) {
        Method[] ms = target.getMethods();
        for (Method m: ms) {
            if (null!=m.getAnnotation(_uri.class)) {
                String id = null;
                String version = null;
                _uri uri = m.getAnnotation(_uri.class);
                String url = uri.uri();
                String[] ids = new StrToken(url, "://").toArray();
                // A single token means no version was given, so v1 is assumed and a slash is
                // inserted when the uri lacks one: uri "user" yielding the token "user" with PUT
                // gives "PUT:/user:v1". Otherwise the first token is the version and the second
                // the path, so "v2" and "user" with GET give "POST:/search/user:v2".
                if (1==ids.length) {
                    version="v1";
                    id = !url.startsWith("/") ? uri.method().method()+":"+uri.method().prefix()+"/"+ids[0]+":"+version : uri.method().method()+":"+uri.method().prefix()+ids[0]+":"+version;
                }
                else {
                    version=ids[0];
                    id = uri.method().method()+":"+uri.method().prefix()+"/"+ids[1]+":"+version;
                }

                if (null != m.getAnnotation(Deprecated.class)) {
                    deprecated.add(id);
                }
                else {
                    Task task = new Task();
                    task.id = id;
                    task.version=version;
                    task.target = target;
                    task.method = m;
                    // Each annotated method must take at least one parameter, and the type of the
                    // first is recorded as the pack class.
                    task.pack = (Class<? extends Pack>) m.getParameterTypes()[0];
                    task.rtn_void = void.class==m.getReturnType();
                    task.annotations = m.getAnnotations();
                    task.originId = m.getReturnType()+" "+target.getName()+"."+m.getName()+" ("+task.pack.getName()+")";
                    // A later method with the same id replaces the earlier task.
                    this.put(task.id, task);
                    Log.info(Modular.ID, task);
                }
            }
        }
    }
}
