package com.veltavio.smartonepass.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltavio.smartonepass.R;

/** A toast with a logo beside the text, shown near the top of the screen. */
public class ImageToast {

    public Context context;

    public ImageToast(Context context) {
        this.context = context;
    }

    public void showImageToast(String text, Drawable logo, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_image_toast, null);
        ((ImageView) view.findViewById(R.id.iv_logo)).setImageDrawable(logo);
        ((TextView) view.findViewById(R.id.textView1)).setText(text);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                context.getResources().getDimensionPixelSize(R.dimen.image_toast_top_margin));
        toast.show();
    }
}
