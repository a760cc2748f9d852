/*
 * Base type for colour pages that expose the list adapter they display.
 */
package me.renberia.colorqq.colorpref;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

public abstract class BaseColorFragment extends Fragment {
    public abstract BaseAdapter getAdapter();
}
