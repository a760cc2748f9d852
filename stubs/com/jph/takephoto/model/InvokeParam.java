// Small working replacement for the TakePhoto library (not served by any registry): the members
// that PicSelectActivity calls.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/** A call to TakePhoto held back until its permission is answered. */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
