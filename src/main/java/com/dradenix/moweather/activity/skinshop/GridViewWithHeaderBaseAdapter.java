/*
 * Abstract BaseAdapter that declares an empty GridItemClickListener interface.
 */
package com.dradenix.moweather.activity.skinshop;

import android.widget.BaseAdapter;

public abstract class GridViewWithHeaderBaseAdapter extends BaseAdapter
{
    public interface GridItemClickListener
    {

    }
}
