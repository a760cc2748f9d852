// Small working replacement for the TakePhoto library (not served by any registry): the members
// that PicSelectActivity calls.
package com.jph.takephoto.model;

public class TResult {
    private TImage image;

    public TImage getImage() {
        return image;
    }

    public void setImage(TImage image) {
        this.image = image;
    }
}
