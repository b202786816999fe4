// Stand-in for TakePhoto's CompressConfig (Maven Central does not serve TakePhoto): the stand-in
// does not compress, so the picked file is also the "compressed" one.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig();
    }

    /**
     * Ignored; the library uses it to keep the raw file.
     */
    public void enableReserveRaw(boolean reserveRaw) {
    }
}
