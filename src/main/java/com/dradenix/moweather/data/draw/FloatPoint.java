/*
 * Holds an X and Y pair of floats read through getters; the protected fields let subclasses set
 * them directly.
 */
package com.dradenix.moweather.data.draw;

public class FloatPoint {
    protected float dataX;
    protected float dataY;

    public FloatPoint(float dataX, float dataY) {
        this.dataX = dataX;
        this.dataY = dataY;
    }

    public FloatPoint() {
        this(0, 0);
    }

    public float getX() {
        return dataX;
    }

    public float getY() {
        return dataY;
    }
}
