/*
 * Float property that converts between a scaled value and a raw value. set multiplies by scale
 * before setRawValue, and get divides getRawValue by it. With scale 2, setting 10 stores 20, and
 * reading 20 returns 10.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation.property;

public abstract class ScaledProperty<T> extends com.nineoldandroids.util.Property {

    /**
     * Defaults to 1, which leaves values unchanged.
     */
    private float scale = 1f;

    @Override
    public Object get(Object object) {
        // The cast to T is unchecked, so a wrong target type only fails once a subclass's
        // getRawValue uses it.
        return getScaled((T) object);
    }

    @Override
    public void set(Object object, Object value) {
        setScaled((T) object, (Float) value);
    }

    ScaledProperty(String name) {
        super(Float.class, name);
    }

    public final void setScaled(T object, Float value) {
        setRawValue(object, value * scale);
    }

    public final Float getScaled(T object) {
        return getRawValue(object) / scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    protected abstract void setRawValue(T object, float value);

    protected abstract float getRawValue(T object);
}
