/*
 * Makes or recovers the holder of an adapter row: a new row is inflated and tagged with its
 * holder, and a reused row yields the holder from its tag.
 */
package com.lansanex.yiboapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The row view of an LAdapter, kept in the view's tag for reuse. */
public class LViewHolder {
    private final View mConvertView;

    private LViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public static LViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new LViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // convertView must come from get. A view tagged with anything else throws
        // ClassCastException, and one with no tag yields null.
        return (LViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
