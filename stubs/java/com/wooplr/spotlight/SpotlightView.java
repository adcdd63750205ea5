/*
 * Unlike the library, no line or arc leads from the target to the text; the line-and-arc colour is
 * given to the ring instead.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the SpotlightView library (not served by the registry): a plain overlay that masks
 * the screen, rings the target and puts a heading and a sub-heading under it. It shows once per
 * usage id and goes away on a touch; animations are left out.
 */
public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_view";
    private final Activity activity;
    private final LinearLayout texts;
    private final TextView heading, subHeading;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private String usageId;
    private boolean dismissOnTouch, performClick;

    SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 24, 48, 24);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect bounds = targetBounds();
        texts.setY(bounds.bottom + 24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = targetBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.max(bounds.width(), bounds.height()) / 2f + 16, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch) {
            ((ViewGroup) getParent()).removeView(this);
            if (performClick && targetBounds().contains((int) event.getX(), (int) event.getY())) {
                target.performClick();
            }
        }
        return true;
    }

    /**
     * The target's place in this overlay, which covers the window.
     */
    private Rect targetBounds() {
        int[] mine = new int[2], its = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        int x = its[0] - mine[0], y = its[1] - mine[1];
        return new Rect(x, y, x + target.getWidth(), y + target.getHeight());
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long duration) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            view.heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder headingTvText(String text) {
            view.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            view.subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            view.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.ring.setColor(color);
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        /**
         * Ignored here, so back never removes the overlay, unlike the library, which dismisses it
         * on back when asked.
         */
        public Builder dismissOnBackPress(boolean dismiss) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /**
         * Shows the overlay over the activity's window, unless this usage id has been shown
         * before.
         */
        public SpotlightView show() {
            SharedPreferences shown = view.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!shown.getBoolean(view.usageId, false)) {
                shown.edit().putBoolean(view.usageId, true).apply();
                ((ViewGroup) view.activity.getWindow().getDecorView()).addView(view,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            return view;
        }
    }
}
