// Small working replacement for the TakePhoto library (not served by any registry): the members
// that PicSelectActivity calls.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
