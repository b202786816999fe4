// Stand-in for TakePhoto's TImage (Maven Central does not serve TakePhoto): one picked image file.
package com.jph.takephoto.model;

public class TImage {

    private final String path;

    public TImage(String path) {
        this.path = path;
    }

    /** The stand-in does not compress: this is the picked file's path. */
    public String getCompressPath() {
        return path;
    }
}
