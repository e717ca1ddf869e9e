/*
 * Shows toasts built from an inflated custom layout, placed 100 pixels above the bottom edge, with
 * a text view and an icon that is visible for success and gone otherwise. The two shorter
 * overloads default to success and a short duration. Before showing, the toast gets a window
 * animation set by reading its private fields through reflection. If that lookup fails, the toast
 * is still shown with its default animation.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeno.util.ResourceUtils;

import java.lang.reflect.Field;

public class ToastHelper {
    public static void show(Context context, String msg) {
        show(context, msg, true, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, boolean isSuccess) {
        show(context, msg, isSuccess, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, boolean isSuccess, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        View toastView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ch_view_toast"), null);
        toast.setView(toastView);
        TextView tvText = toastView.findViewById(ResourceUtils.getViewId(context, "ch_toast_tv"));
        ImageView imgSuccess = toastView.findViewById(ResourceUtils.getViewId(context, "ch_toast_img"));
        if (isSuccess) {
            imgSuccess.setVisibility(View.VISIBLE);
        } else {
            imgSuccess.setVisibility(View.GONE);
        }
        tvText.setText(msg);

        setToastAnimation(toast, ResourceUtils.getStyleId(context, "ch_anim_toast"));//动画设置
        toast.show();
    }

    /**
     * 为Toast设置动画
     */
    private static void setToastAnimation(Toast toast, int animResId) {
        // Walks from Toast's private mTN object to its mParams window layout params. A missing
        // field, an access failure or a non-matching type leaves the animation unchanged, and
        // exceptions are only printed.
        try {
            Object mTN = getDeclaredFieldValue(toast, "mTN");
            if (mTN != null) {
                Object mParams = getDeclaredFieldValue(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = animResId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射字段
     *
     * @param object    要反射的对象
     * @param fieldName 要反射的字段名称
     */
    private static Object getDeclaredFieldValue(Object object,
                                                String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Object value = null;
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is absent.
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            value = field.get(object);
        }
        return value;
    }
}
