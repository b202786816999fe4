// Stand-in for TakePhoto's TakePhotoFragment (Maven Central does not serve TakePhoto): a Fragment
// whose TakePhoto asks the system for an image and reports it to takeSuccess, takeFail or
// takeCancel.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TResult;

public class TakePhotoFragment extends Fragment {

    private TakePhoto takePhoto;

    /**
     * Not saved with instance state; the library's fragment passes it through onSaveInstanceState.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
