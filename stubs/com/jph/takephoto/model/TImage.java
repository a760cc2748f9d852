// Small working replacement for the TakePhoto library (not served by any registry): the members
// that PicSelectActivity calls.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
