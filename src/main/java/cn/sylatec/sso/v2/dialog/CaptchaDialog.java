/*
 * Dialog that shows the captcha image fetched from the auth API and passes on what the user types.
 * A picture request starts when the dialog is built and again on each tap of the image, and each
 * reply replaces the bitmap. OK sends the trimmed code to the listener. The cancel button, back or
 * a touch outside reports a cancel. Analytics events are sent on show and on refresh.
 */
package cn.sylatec.sso.v2.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.network.ApiFactory;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.StatisticsEvents;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the server's captcha picture (tap it for a new one) and hands the typed code on.
 */
public class CaptchaDialog extends DialogFragment {

    public interface CaptchaListener {
        void onCaptchaVerified(String code);

        void onCaptchaCancel();
    }

    /**
     * Must be set before any button is pressed or the dialog is cancelled, because every path
     * calls it without a null check.
     */
    private CaptchaListener listener;
    private ImageView imageView;

    public static CaptchaDialog newInstance() {
        return new CaptchaDialog();
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is passed because AlertDialog sets the view's layout.
        View view = getActivity().getLayoutInflater().inflate(R.layout.sso_dialog_captcha, null);
        imageView = (ImageView) view.findViewById(R.id.sso_captcha_image);
        final EditText input = (EditText) view.findViewById(R.id.sso_captcha_input);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsEvents.sendEvent(getActivity(), StatisticsEvents.verificationCodeChange,
                        StatisticsEvents.userLogin);
                // Each tap asks for a fresh image; the old one stays until the reply arrives.
                loadCaptcha();
            }
        });
        // The first request is sent before the dialog is shown, and its reply fills imageView once
        // it arrives.
        loadCaptcha();
        StatisticsEvents.sendEvent(getActivity(), StatisticsEvents.verificationCodeShow, StatisticsEvents.userLogin);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sso_captcha_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed and can be empty; checking it is left to the
                        // listener.
                        listener.onCaptchaVerified(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCaptchaCancel();
                    }
                })
                .create();
    }

    /**
     * Cancelling by back or by touching outside comes here, while the negative button calls
     * onCaptchaCancel directly, so each way reports one cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCaptchaCancel();
    }

    private void loadCaptcha() {
        ApiFactory.createPlainAuthApi(getActivity()).getCaptcha().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The reply body is decoded straight into the image.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(response.body().byteStream()));
                } else {
                    LoginViewHelper.showToast(getActivity());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoginViewHelper.showToast(getActivity());
            }
        });
    }
}
