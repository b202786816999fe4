// Stand-in for TakePhoto's TakePhotoOptions (Maven Central does not serve TakePhoto): the stand-in
// always uses the system's picker, so the options are taken and not kept.
package com.jph.takephoto.model;

public class TakePhotoOptions {

    public static class Builder {
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
