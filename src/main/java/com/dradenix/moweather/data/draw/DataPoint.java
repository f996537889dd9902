/*
 * A point with float X and Y, inherited from FloatPoint, that also carries three text labels and a
 * long time value. Points order by X alone, so a list of them can be sorted along the X axis.
 */
package com.dradenix.moweather.data.draw;

public class DataPoint extends FloatPoint implements Comparable<DataPoint> {

    private String mXContent;
    private String mDataContent;
    private String mExtraContent;
    private long mTime;

    /**
     * The implicit FloatPoint() call first sets both coordinates to zero, and they are then
     * overwritten here through the protected fields.
     */
    public DataPoint(float dataX, float dataY) {
        this.dataX = dataX;
        this.dataY = dataY;
    }

    public DataPoint() {
        this(0, 0);
    }

    public String getXContent() {
        return mXContent;
    }

    public void setXContent(String xContent) {
        this.mXContent = xContent;
    }

    public String getDataContent() {
        return mDataContent;
    }

    public void setDataContent(String mDataContent) {
        this.mDataContent = mDataContent;
    }

    public String getExtraContent() {
        return mExtraContent;
    }

    public void setExtraContent(String mExtraContent) {
        this.mExtraContent = mExtraContent;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    /**
     * Only dataX decides the order, so two points with equal X but different Y compare as 0; for
     * example, X 2 against X 3 gives -1.
     */
    @Override
    public int compareTo(DataPoint another) {
        // a null point sorts before this one
        if (another == null || this.dataX > another.dataX) {
            return 1;
        } else if (this.dataX < another.dataX) {
            return -1;
        } else
            return 0;
    }

}
