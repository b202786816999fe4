/*
 * Base for single-field steps. onCreateView builds the shared layout, shows getHint and validates
 * the input. Non-empty trimmed text goes to next. Subclasses usually call request from next, which
 * shows LoadingDialog, runs the Retrofit call, and on a success reply calls the Success callback
 * and then finishes the activity. Server failures show the server's message or a generic toast.
 * withArgs and arg carry string arguments.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.util.LoginViewHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One step of registration or password recovery: a hint, one input (phone, account or code) and
 * a button. A step that succeeds opens the next screen and closes its own.
 */
public abstract class StepFragment extends Fragment {
    /**
     * Shared with subclasses; set in onCreateView, so it is null before the view exists.
     */
    protected EditText input;
    protected TextView extraView;

    protected interface Success<T> {
        void onSuccess(T body);
    }

    /** Puts key, value pairs into the fragment's arguments. */
    protected static <F extends Fragment> F withArgs(F fragment, String... keysAndValues) {
        Bundle args = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        fragment.setArguments(args);
        return fragment;
    }

    protected String arg(String key) {
        // Assumes arguments were set, as withArgs does; a fragment created without them has none
        // to read.
        return getArguments().getString(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_fragment_step, container, false);
        ((TextView) view.findViewById(R.id.sso_step_hint)).setText(getHint());
        input = (EditText) view.findViewById(R.id.sso_step_input);
        extraView = (TextView) view.findViewById(R.id.sso_step_extra);
        view.findViewById(R.id.sso_step_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so an input of only spaces counts as empty and shows the
                // empty-input toast.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    LoginViewHelper.showShortToast(getActivity(), R.string.sso_step_empty);
                } else {
                    next(text);
                }
            }
        });
        return view;
    }

    protected abstract CharSequence getHint();

    /** The button was tapped with this trimmed, non-empty input. */
    protected abstract void next(String text);

    /**
     * The app code from the manifest metadata, read through AppInfo.
     */
    protected String metaAppCode() {
        return AppInfo.getMetaDataAppCode(getActivity());
    }

    /**
     * Runs the call under the loading dialog. A reply with success false shows its message; a
     * successful one goes to success, then this screen closes.
     */
    protected <T extends SSOBaseBean> void request(Call<T> call, final Success<T> success) {
        LoadingDialog.show(getString(R.string.sso_loading), getFragmentManager());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Replies may arrive after the fragment is gone; returning here avoids touching a
                // missing activity or fragment manager.
                if (!isAdded()) {
                    return;
                }
                LoadingDialog.dismiss(getFragmentManager());
                // A non-2xx reply has no usable body, so only the generic toast is shown.
                if (!response.isSuccessful()) {
                    LoginViewHelper.showToast(getActivity());
                } else if (response.body().success) {
                    success.onSuccess(response.body());
                    // The callback runs first, so it can start the next screen before this
                    // activity closes.
                    getActivity().finish();
                } else {
                    // success false: the server's message is shown and the screen stays for
                    // another try.
                    LoginViewHelper.showToast(getActivity(), response.body().message);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The same detach check as in onResponse; when detached, the failure is dropped
                // silently.
                if (isAdded()) {
                    LoadingDialog.dismiss(getFragmentManager());
                    LoginViewHelper.showToast(getActivity());
                }
            }
        });
    }
}
