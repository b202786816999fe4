// Stand-in for TakePhoto's CropOptions (Maven Central does not serve TakePhoto): the stand-in does
// not crop, so the options are taken and not kept.
package com.jph.takephoto.model;

public class CropOptions {

    public static class Builder {
        public Builder setAspectX(int aspectX) {
            return this;
        }

        public Builder setAspectY(int aspectY) {
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
