// Stand-in for TakePhoto's LubanOptions (Maven Central does not serve TakePhoto): the stand-in does
// not compress, so the options are taken and not kept.
package com.jph.takephoto.model;

public class LubanOptions {

    public static class Builder {
        public Builder setGear(int gear) {
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public LubanOptions create() {
            return new LubanOptions();
        }
    }
}
