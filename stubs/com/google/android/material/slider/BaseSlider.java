// Stand-in for Material's slider base (not served here): thumbs on a track between valueFrom and
// valueTo, snapped to stepSize; a touch moves the nearest thumb. Each change is told to the
// change listeners, fromUser when it came from a touch.
package com.google.android.material.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseSlider<S extends BaseSlider<S>> extends View {
    final ArrayList<BaseOnChangeListener<S>> changeListeners = new ArrayList<>();
    public final ArrayList<Float> values = new ArrayList<>();
    public float valueFrom, valueTo = 1, stepSize;
    public int touchedThumb;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public void addOnChangeListener(BaseOnChangeListener<S> listener) {
        changeListeners.add(listener);
    }

    public void setValueFrom(float from) {
        valueFrom = from;
    }

    public void setValueTo(float to) {
        valueTo = to;
    }

    public void setStepSize(float step) {
        stepSize = step;
    }

    public List<Float> getValues() {
        return new ArrayList<>(values);
    }

    @SuppressWarnings("unchecked")
    public void setValuesList(List<Float> newValues, boolean fromUser) {
        for (int i = 0; i < newValues.size(); i++) {
            if (newValues.get(i) < valueFrom || newValues.get(i) > valueTo)
                throw new IllegalArgumentException("Value " + newValues.get(i) + " out of range " + valueFrom + " - " + valueTo);
        }
        ArrayList<Float> old = new ArrayList<>(values);
        ArrayList<Float> now = new ArrayList<>(newValues);
        values.clear();
        values.addAll(now);
        invalidate();
        for (int i = 0; i < now.size(); i++) {
            if (i >= old.size() || !old.get(i).equals(now.get(i))) {
                for (BaseOnChangeListener<S> l : new ArrayList<>(changeListeners))
                    l.onValueChange((S) this, now.get(i), fromUser);
            }
        }
    }

    public float trackLeft() {
        return getPaddingLeft() + getHeight() / 4f;
    }

    public float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - getHeight() / 4f - trackLeft());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (values.isEmpty() || !isEnabled())
            return false;
        float v = valueFrom + (event.getX() - trackLeft()) / trackWidth() * (valueTo - valueFrom);
        if (stepSize > 0)
            v = valueFrom + Math.round((v - valueFrom) / stepSize) * stepSize;
        v = Math.max(valueFrom, Math.min(valueTo, v));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedThumb = 0;
            for (int i = 1; i < values.size(); i++) {
                if (Math.abs(values.get(i) - v) < Math.abs(values.get(touchedThumb) - v))
                    touchedThumb = i;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        ArrayList<Float> next = new ArrayList<>(values);
        next.set(touchedThumb, v);
        // thumbs keep their order
        if (touchedThumb > 0 && v < next.get(touchedThumb - 1) || touchedThumb < next.size() - 1 && v > next.get(touchedThumb + 1))
            return true;
        setValuesList(next, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(y / 6);
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        for (Float v : values)
            canvas.drawCircle(trackLeft() + (v - valueFrom) / (valueTo - valueFrom) * trackWidth(), y, y / 2, paint);
    }
}
