/*
 * Progress dialog kept under one fixed tag, so show and dismiss need only the FragmentManager.
 * Each show first removes any earlier dialog, and the message travels in the arguments.
 */
package cn.sylatec.sso.v2.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * One progress dialog per screen, shown and dismissed by its tag.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "sso_loading";

    public static void show(String message, FragmentManager fragmentManager) {
        show(message, fragmentManager, false);
    }

    public static void show(String message, FragmentManager fragmentManager, boolean cancelable) {
        // Removing the earlier dialog first keeps at most one under this tag.
        dismiss(fragmentManager);
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        // Committing now makes the dialog findable by tag right away for a following dismiss.
        // Allowing state loss avoids an exception when called after the state is saved.
        fragmentManager.beginTransaction().add(dialog, TAG).commitNowAllowingStateLoss();
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        // The instanceof check also covers a missing dialog, where the lookup gives null.
        if (dialog instanceof LoadingDialog) {
            ((LoadingDialog) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The message is read from the arguments, so a recreated dialog shows the same text.
        dialog.setMessage(getArguments().getString("message"));
        return dialog;
    }
}
