/*
 * Declares an empty class with no fields or methods; instances carry no data.
 */
package cn.sylatec.postgraduate.util.model;

public class CacheSource {
}
