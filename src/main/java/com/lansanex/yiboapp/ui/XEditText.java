/*
 * An AppCompat text field that adds nothing; only the two-argument constructor that layout
 * inflation uses exists.
 */
package com.lansanex.yiboapp.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field. */
public class XEditText extends AppCompatEditText {
    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
