package me.renberia.colorqq.colorpref;

import android.support.v4.ub22.ub17;
import android.widget.BaseAdapter;

/**
 * Colour pages expose their adapter so callers can refresh the list.
 */
public abstract class BaseColorFragment extends ub17 {
    public abstract BaseAdapter getAdapter();
}
