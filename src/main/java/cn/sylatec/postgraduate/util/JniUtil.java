/*
 * Loads the native-lib library when the class initializes and exposes its decryptionKey native
 * function, which returns a String.
 */
package cn.sylatec.postgraduate.util;

public class JniUtil {
    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public static native String decryptionKey();

}
