// Stand-in for the Xposed framework's API (not served by any registry): called members only.
package de.robv.android.xposed;

import java.lang.reflect.Member;

/** A callback run before and after a hooked method; a higher priority runs earlier. */
public abstract class XC_MethodHook {
    public final int priority;

    public XC_MethodHook() {
        this(50);
    }

    public XC_MethodHook(int priority) {
        this.priority = priority;
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /** The call in progress. */
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }
    }
}
