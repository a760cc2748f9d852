package me.renberia.colorqq;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ActiveCheck {
	// Asks the exposed framework's provider whether the module is active; MainHook forces this to true.
	public static boolean isActive(Context ctx) {
	    // A null context is rejected up front, so callers get an exception rather than a silent
	    // false.
	    if (ctx == null)
	        throw new IllegalArgumentException("context must not be null!!");
	    boolean ret = false;
	    try {
	        Uri uri = Uri.parse("content://" + "me.weishu.exposed" + ".CP/");
	        Bundle result = ctx.getContentResolver().call(uri, "active", null, null);
	        // A provider that answers with no bundle counts as inactive.
	        if (null == result)
	            return false;
	        ret = result.getBoolean("active", false);
	    } catch (Throwable e) {
	        // ignore
	    }
	    // Stays false when the provider is absent or the call throws, because every Throwable is
	    // swallowed above.
	    return ret;
	}

}
