/*
 * Shows a focusable popup under an anchor view while dimming the host activity's window. A dismiss
 * listener restores full opacity whenever the popup closes, whether through dismissPopup or
 * otherwise. The helper holds one activity and only the latest popup. Calling showPopup again
 * replaces the field without dismissing the earlier window.
 */
package com.landedex.group.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {
    private Activity activity;
    private PopupWindow popup;

    public PopupHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPopup(View anchor, View contentView, int offX) {
        // Width is fixed at 150dp, and height follows the content.
        popup = new PopupWindow(contentView, AppUtils.dpToPx(150), WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // popup内容可获取焦点
        popup.setFocusable(true);
        // 设置背景色
        popup.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // 透明度
        setWindowAlpha(0.8f);
        // 显示
        popup.showAsDropDown(anchor, AppUtils.dpToPx(offX), AppUtils.dpToPx(1));
        // Every close, whether by touch or by dismissPopup, runs this listener and restores alpha
        // to 1.0.
        popup.setOnDismissListener(new WindowDismissListener());
    }

    public void dismissPopup() {
        // 隐藏
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            // Clearing the field makes a second call a no-op.
            popup = null;
        }
    }

    class WindowDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    // 设置透明度
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
