/*
 * A Java base activity for pages that use the shared title bar: subclasses set their layout, then
 * call initView so the title and back views are found, and they can use the keyboard and toast
 * helpers.
 */
package com.lansanex.yiboapp.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanex.yiboapp.R;

public class BaseActivity extends AppCompatActivity {
    protected TextView tvMiddleTitle;
    protected TextView tvBackText;

    /** Finds the title bar's views; subclasses call it once their content is set. */
    protected void initView() {
        tvMiddleTitle = findViewById(R.id.middle_title);
        tvBackText = findViewById(R.id.back_text);
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from view, so any view in the focused window works; 0 asks for no
        // special hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
