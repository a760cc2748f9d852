/*
 * Resolves two host classes through the given class loader; verifySignature then passes the
 * context, a package name and a fixed hex string to the host's static check b.
 */
package me.renberia.colorqq.theme;

import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.HookTargets;

public class SignatureChecker extends ReflectBase {

    private Class<?> hostClass;
    private Class<?> signatureVerifierClass;
    private ClassLoader classLoader;

    public SignatureChecker(ClassLoader loader) {
        hostClass = XposedHelpers.findClass(HookTargets.HOST_CLASS, loader);
        signatureVerifierClass = XposedHelpers.findClass(HookTargets.SIGNATURE_VERIFIER_CLASS, loader);
        classLoader = loader;
    }

    public void verifySignature() {
        boolean result = (boolean) XposedHelpers.callStaticMethod(signatureVerifierClass, "b", getContext(),
                "me.renberia.colorqq", "25C8F912D23E26527C4FE6AE74E6CFB2");
        // A false result from b ends the whole process at once.
        if (!result) {
            System.exit(0);
        }
    }

}
