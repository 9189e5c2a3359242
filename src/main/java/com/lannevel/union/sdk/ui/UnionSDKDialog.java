/*
 * Builds the download confirmation that a draw ad's title click leads to, wiring both buttons to
 * one listener; the caller shows the returned Dialog. UnionActivityUtils supplies the window's
 * owner, and Glide loads the icon from AdInfo.iconUrl.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

public final class UnionSDKDialog {

    public interface OnDownloadDialogBtnClickListener {
        void onCancel();

        void onDownload();
    }

    /**
     * Builds, but does not show, the download confirmation: the app's icon and name with Cancel
     * and Download, each of which dismisses the dialog and calls its callback. The dialog is built
     * on the current activity, whose window it needs, else on the given context.
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        // The fallback context is used only when no activity has been resumed yet or the last one
        // has been collected.
        final Dialog dialog = new Dialog(activity != null ? activity : context);
        dialog.setContentView(R.layout.union_sdk_download_dialog);
        // Without an AdInfo, the layout's own name and icon stay.
        if (adInfo != null) {
            ((TextView) dialog.findViewById(R.id.tv_app_name)).setText(adInfo.appName);
            Glide.with(context).load(adInfo.iconUrl).into((ImageView) dialog.findViewById(R.id.iv_app_icon));
        }
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener always sees the dialog closed.
                // The listener must not be null, or the click throws.
                dialog.dismiss();
                listener.onCancel();
            }
        });
        dialog.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDownload();
            }
        });
        return dialog;
    }
}
