/*
 * Gathers the layout, view and drawable ids that the picture browser looks up into nested constant
 * holders, so the activity, the page fragment and the image-loader setup all read them from one
 * place.
 */
package cn.sylatec.android.browsepicture;

public final class BrowsePictureIds {

    public static final class LayoutIds {

        public static final int activityLayoutId = R.layout.activity_view_picture;

        public static final int fragmentLayoutId = R.layout.fragment_image_pager;

    }

    public static final class ViewIds {

        public static final int photoViewId = R.id.image;

        public static final int viewSwitcherId = R.id.logoViewSwitcher;

        public static final int titleTextId = R.id.text;

        public static final int viewPagerId = R.id.pager;

    }

    public static final class ImageIds {

        public static final int imageResId = R.drawable.image_loader_placeholder;

    }

}
