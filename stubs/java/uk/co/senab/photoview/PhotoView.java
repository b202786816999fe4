// Stand-in for PhotoView's PhotoView (Maven Central does not serve PhotoView): an ImageView that
// reports taps and long presses through its PhotoViewAttacher; it does not zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    /**
     * The library returns the attacher typed as IPhotoView.
     */
    public PhotoViewAttacher getIPhotoViewImplementation() {
        return attacher;
    }
}
