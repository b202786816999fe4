/*
 * Subclasses the support library FileProvider without adding or changing any behaviour.
 */
package com.jph.takephoto.uitl;

import android.support.v4.content.FileProvider;

public class TakePhotoFileProvider extends FileProvider {
}
