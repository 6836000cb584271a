/*
 * Title bar view that inflates widget_head_bar into itself, caches its child views once, and then
 * lets callers change the text, visibility, click handling and icons of the left, right, title and
 * custom slots. Tapping the left text finishes the activity given to setActivity until
 * setLeftListener replaces that handler. Icons are tinted through TintedBitmapDrawable, and every
 * instance shares one decoded back-arrow bitmap held in a static field. On each layout pass, the
 * title and custom containers get equal side margins so they stay centred between the left and
 * right containers.
 */
package com.evtenix.preschooleducation.view.headbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;

public class HeadBar extends LinearLayout {

    /**
     * Decoded once in getBackBitmap and shared by every HeadBar; each setTitleBarStyle call wraps
     * it in a new drawable, so a tint only changes that drawable's paint and never this bitmap.
     */
    private static Bitmap cachedBackBitmap;

    /**
     * Stays null until setActivity is called, and while it is null tapping the left text does
     * nothing.
     */
    private BaseActivity activity;
    private View backgroundView;
    private View customView;
    private LinearLayout customViewContainer;
    private LinearLayout leftContainer;
    private TextView leftText;
    private TextView left2Text;
    private LinearLayout rightContainer;
    private View rightIconContainer;
    private TextView rightText;
    private View right2Container;
    private TextView right2Text;
    private View shadowView;
    private TextView secondTitleText;
    private TextView titleText;
    private LinearLayout titleContainer;
    private TextView redDot;
    /**
     * Tint applied to icons from setRightIcon and setRight2Icon; it is read once from the colour
     * resource and setTitleBarStyle does not change it.
     */
    private int iconTintColor;
    /**
     * Last side margin applied in onLayout; it starts at 0, so the first layout with a nonzero
     * side width applies margins.
     */
    private int titleMarginPx;

    public HeadBar(Context context) {
        this(context, null);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Using this view as the root attaches the layout's views as its children, so this must
        // run before initViews or the findViewById lookups there would return null.
        LayoutInflater.from(context).inflate(R.layout.widget_head_bar, this);
        initViews();
    }

    private void initViews() {
        shadowView = findViewById(R.id.head_shadow);
        backgroundView = findViewById(R.id.view_backgournd_view);
        customViewContainer = findViewById(R.id.fl_custom_container);
        leftText = findViewById(R.id.tv_left);
        left2Text = findViewById(R.id.tv_back);
        rightText = findViewById(R.id.tv_right);
        right2Text = findViewById(R.id.txt_right2);
        titleText = findViewById(R.id.tv_title);
        secondTitleText = findViewById(R.id.tv_second_title);
        redDot = findViewById(R.id.tv_red_dot);
        titleContainer = findViewById(R.id.ll_head_title);
        leftContainer = findViewById(R.id.ll_back);
        rightContainer = findViewById(R.id.fl_right_container);
        rightIconContainer = findViewById(R.id.txt_right);
        right2Container = findViewById(R.id.right2_button);
        // Default back handler; setLeftListener replaces it, because a view keeps only one click
        // listener.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != activity) {
                    activity.finish();
                }
            }
        });
        iconTintColor = getResources().getColor(R.color.color_text_head);
    }

    private Bitmap getBackBitmap() {
        if (cachedBackBitmap == null) {
            cachedBackBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_headbar_back);
        }
        return cachedBackBitmap;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * All colour arguments are colour values, not resource ids; resIdTintColor also goes straight
     * into the back-arrow colour filter. The left2 text is not recoloured here, and isLightStyle
     * only toggles the shadow.
     */
    public void setTitleBarStyle(int backgroundColor, int titleColor, int stringColor, int resIdTintColor, boolean isLightStyle) {
        leftText.setTextColor(stringColor);
        rightText.setTextColor(stringColor);
        right2Text.setTextColor(stringColor);
        titleText.setTextColor(titleColor);
        backgroundView.setBackgroundColor(backgroundColor);
        shadowView.setVisibility(isLightStyle ? VISIBLE : GONE);
        // setCompoundDrawables draws at the drawable's bounds, so the bounds must be set to the
        // bitmap size or the arrow would have no size.
        TintedBitmapDrawable bitmapDrawable = new TintedBitmapDrawable(getBackBitmap());
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        bitmapDrawable.setTintColor(resIdTintColor);
        leftText.setCompoundDrawables(bitmapDrawable, null, null, null);
    }

    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getRedDot() {
        return redDot;
    }

    public TextView getTitleView() {
        return titleText;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The side containers must be measured before their widths can be read, which is why this
        // comes after super.onLayout.
        super.onLayout(changed, l, t, r, b);
        // Example: with a 120px left container and an 80px right one, mh is 120, so both the title
        // and the custom container get 120px on each side and stay centred.
        int mh = Math.max(leftContainer.getWidth(), rightContainer.getWidth());
        // Setting layout params requests another layout; this check stops that loop once the
        // margin already matches mh.
        if (titleMarginPx != mh) {
            // The cast requires these containers to sit inside a RelativeLayout in the inflated
            // layout; otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            titleLp.setMargins(mh, 0, mh, 0);
            titleContainer.setLayoutParams(titleLp);
            RelativeLayout.LayoutParams customLp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
            customLp.setMargins(mh, 0, mh, 0);
            customViewContainer.setLayoutParams(customLp);
            titleMarginPx = mh;
        }
    }

    public void setCustomView(int layout) {
        // Inflating with a null root drops the layout root's own params, which addView below
        // replaces with MATCH_PARENT in both directions.
        customView = LayoutInflater.from(getContext()).inflate(layout, null);
        // Only one custom view is held at a time; any previous one is removed before the new one
        // is added.
        customViewContainer.removeAllViews();
        customViewContainer.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCustomView(View view) {
        customView = view;
        // addView throws IllegalStateException if the given view still has another parent.
        customViewContainer.removeAllViews();
        customViewContainer.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLeft2Listener(OnClickListener listener) {
        left2Text.setOnClickListener(listener);
    }

    public void setLeft2Text(CharSequence text) {
        left2Text.setText(text);
    }

    public void setLeft2TextColor(int color) {
        left2Text.setTextColor(color);
    }

    public void setLeft2Visible(boolean visible) {
        left2Text.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRight2Icon(int id) {
        // BitmapFactory returns null for resources it cannot decode as bitmaps, such as XML
        // drawables; those fall through to the untinted getDrawable path below.
        TintedBitmapDrawable drawable = new TintedBitmapDrawable(getContext(), id);
        if (drawable.hasBitmap()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setTintColor(iconTintColor);
            right2Text.setCompoundDrawables(drawable, null, null, null);
            return;
        }
        Drawable drawable2 = getResources().getDrawable(id);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        right2Text.setCompoundDrawables(drawable2, null, null, null);
    }

    public void setRight2Listener(OnClickListener listener) {
        right2Text.setOnClickListener(listener);
    }

    public void setRight2Text(CharSequence text) {
        right2Text.setText(text);
    }

    public void setRight2Visible(boolean visible) {
        // Visibility is set on the container, while the text, icon and listener go to right2Text
        // inside it.
        right2Container.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIcon(int id) {
        TintedBitmapDrawable drawable = new TintedBitmapDrawable(getContext(), id);
        if (drawable.hasBitmap()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setTintColor(iconTintColor);
            rightText.setCompoundDrawables(drawable, null, null, null);
            return;
        }
        Drawable drawable2 = getResources().getDrawable(id);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        rightText.setCompoundDrawables(drawable2, null, null, null);
    }

    public void setRightListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightTextSize(float size) {
        rightText.setTextSize(size);
    }

    public void setRightVisible(boolean visible) {
        // As with right2, visibility is set on the container view, while text, size, icon and
        // listener go to rightText.
        rightIconContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondTitleIcon(int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The icon sits to the right of the second title text and is not tinted.
        secondTitleText.setCompoundDrawables(null, null, drawable, null);
    }

    public void setSecondTitleText(CharSequence text) {
        secondTitleText.setText(text);
    }

    public void setSecondTitleVisible(boolean visible) {
        secondTitleText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleListener(OnClickListener listener) {
        // The listener is set on the whole title container, so taps on either title line trigger
        // it.
        titleContainer.setOnClickListener(listener);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }
}
