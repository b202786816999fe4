/*
 * Rounds a product to an int by adding 0.5 and truncating: 1.5 × 3 gives 5.
 */
package cn.sylatec.postgraduate.util;

public class DimenUtils {

    public static int multiplyRound(float num1, float num2) {
        float r = num1 * num2 + 0.5f;
        int result = (int) r;
        return result;
    }
}
