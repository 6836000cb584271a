/*
 * Renders a label as a pill-shaped image and places it in a TextView after an optional plain
 * prefix. addTag styles a TextView with the given drawable, colour and size, then wraps it in a
 * LinearLayout. It measures and lays out that layout off screen and copies its drawing cache into
 * a bitmap. Finally it sets an ImageSpan over the label characters of prefix + text.
 */
package com.evtenix.preschooleducation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

public class TagUtils {
    /**
     * 添加tag标签
     * @param prefix 标签前缀
     * @param text 标签内容
     * @param textColor 标签内容颜色
     * @param textSize 标签内容字号
     */
    public static void addTag(Context context, TextView textView, String prefix, String text, String textColor, float textSize, @DrawableRes int drawable){
        // Normalising null to empty keeps the span offsets below valid.
        prefix = TextUtils.isEmpty(prefix) ? "" : prefix;
        String tagContent = prefix + text;

        LinearLayout layout = new LinearLayout(context);
        //标签样式
        TextView tag = new TextView(context);
        tag.setText(text);
        tag.setBackgroundResource(drawable);
        tag.setTextSize(textSize);
        // parseColor throws IllegalArgumentException for a string it cannot read.
        tag.setTextColor(Color.parseColor(textColor));
        tag.setIncludeFontPadding(false);
        // Horizontal padding is 10dp; vertical padding is 3 raw pixels.
        tag.setPadding(DensityUtil.dp2px(context, 10), 3, DensityUtil.dp2px(context, 10), 3);
        tag.setHeight(DensityUtil.dp2px(context, 20));
        tag.setGravity(Gravity.CENTER_VERTICAL);

        //标签布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty(prefix)){
            params.leftMargin = DensityUtil.dp2px(context,8);
        }
        params.bottomMargin = DensityUtil.dp2px(context,3);
        layout.addView(tag,params);

        //把布局生成bitmap
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = 0;
        if (TextUtils.isEmpty(prefix)){
            w = tag.getMeasuredWidth() + DensityUtil.dp2px(context,3);
        }else {
            // With a prefix, the extra width covers the 8dp left margin plus 3dp; without one,
            // only 3dp is added.
            w = tag.getMeasuredWidth() + DensityUtil.dp2px(context,11);
        }

        int h = tag.getMeasuredHeight();
        layout.layout(0, 0, w, h);

        // Copying the cache into a new bitmap keeps the image after destroyDrawingCache on the
        // next line.
        Bitmap bitmap=Bitmap.createBitmap(layout.getDrawingCache());
        layout.destroyDrawingCache();

        ImageSpan imageSpan=new ImageSpan(context,bitmap);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(tagContent);
        //设置图片为标签,替代前面固定个数的文字
        spannableString.setSpan(imageSpan,prefix.length(),tagContent.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

}
