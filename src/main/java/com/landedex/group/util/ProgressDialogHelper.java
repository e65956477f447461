/*
 * Shows a full-screen dialog with a spinning image and hides it again, keeping at most one visible
 * at a time. showProgress builds a new dialog only when the field is empty or its dialog is no
 * longer showing. The dismiss listener clears the field so that check stays correct.
 * dismissProgress only dismisses and leaves that cleanup to the listener.
 */
package com.landedex.group.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.landedex.group.R;

public class ProgressDialogHelper {
    private Context context;
    private Dialog dialog;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public void showProgress() {
        if (dialog == null || !dialog.isShowing()) {
            View progressView = AppUtils.inflateView(R.layout.progressdialog);
            ImageView imageView = progressView.findViewById(R.id.imageProgressDialog);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
            // The animation starts on the inflated image before the dialog is shown, so it is
            // already running when the dialog appears.
            imageView.startAnimation(animation);

            dialog = new Dialog(context, R.style.ProgressRoundTheme);
            dialog.setContentView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Back press and outside touches also close the dialog, and both routes pass through
            // the same dismiss listener.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field on this dialog's dismissal lets the next showProgress build
                    // a fresh dialog; a newer dialog already in the field stays there.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                }
            });
            dialog.show();
        }
    }

    public void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
