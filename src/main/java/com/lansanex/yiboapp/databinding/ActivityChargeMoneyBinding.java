/*
 * Gives typed access to the views of the charge-money screen layout, so callers don't have to look
 * up each view by ID themselves. Callers reach it through one of the inflate methods or directly
 * through bind. Either way, bind is where every required child view is resolved. bind hands the
 * found views to the private constructor, which stores them in final fields. If any lookup fails,
 * bind throws instead, so no instance ever holds a partly bound layout.
 */
package com.lansanex.yiboapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lansanex.yiboapp.R;
import com.lansanex.yiboapp.ui.XEditText;

/**
 * Holds one final reference per bound view and keeps no other state, so an instance stays tied to
 * the single view tree it was built from.
 */
public final class ActivityChargeMoneyBinding implements ViewBinding {
    /**
     * The layout's root container, returned by getRoot; bind casts whatever view it is given to
     * LinearLayout, so the root must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public view field is set once in the constructor and is non-null in practice, because
     * bind throws before construction whenever a lookup returns null.
     */
    @NonNull
    public final TextView bankAddress;
    @NonNull
    public final TextView bankPayTip;
    @NonNull
    public final TextView changeMethod;
    @NonNull
    public final ImageView chargeMethodImg;
    @NonNull
    public final TextView chargeMethodTxt;
    @NonNull
    public final ConstraintLayout clThirdPayView;
    @NonNull
    public final Button confirm;
    @NonNull
    public final TextView copyReceiver;
    @NonNull
    public final SimpleDraweeView header;
    @NonNull
    public final XEditText inputMoney;
    /**
     * Unlike the other fields, this is not a separate child: bind assigns the root view itself
     * here, so item and getRoot refer to the same object.
     */
    @NonNull
    public final LinearLayout item;
    @NonNull
    public final TextView leftMoney;
    @NonNull
    public final LinearLayout linearInfo1;
    @NonNull
    public final LinearLayout linearInfo2;
    @NonNull
    public final LinearLayout linearInfo3;
    @NonNull
    public final LinearLayout moneyClean;
    @NonNull
    public final TextView moneyTip;
    @NonNull
    public final TextView name;
    @NonNull
    public final ImageView qrcode;
    @NonNull
    public final LinearLayout qrcodeArea;
    @NonNull
    public final TextView receiver;
    @NonNull
    public final LinearLayout summarClean;
    @NonNull
    public final XEditText summary;
    @NonNull
    public final TextView textQRPay;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView thirdPayAddress;
    @NonNull
    public final TextView thirdPayAmount;
    @NonNull
    public final TextView thirdPayUrl;
    /**
     * A nested binding over the included title view rather than a plain view, built in bind by
     * passing the found view to TopTitleBinding.bind.
     */
    @NonNull
    public final TopTitleBinding title;
    @NonNull
    public final LinearLayout topArea;

    /**
     * Private so that instances come only from bind, which has already checked every argument; the
     * constructor itself only stores references and performs no checks.
     */
    private ActivityChargeMoneyBinding(@NonNull LinearLayout rootView, @NonNull TextView bankAddress,
                                       @NonNull TextView bankPayTip, @NonNull TextView changeMethod,
                                       @NonNull ImageView chargeMethodImg, @NonNull TextView chargeMethodTxt,
                                       @NonNull ConstraintLayout clThirdPayView, @NonNull Button confirm,
                                       @NonNull TextView copyReceiver, @NonNull SimpleDraweeView header,
                                       @NonNull XEditText inputMoney, @NonNull LinearLayout item,
                                       @NonNull TextView leftMoney, @NonNull LinearLayout linearInfo1,
                                       @NonNull LinearLayout linearInfo2, @NonNull LinearLayout linearInfo3,
                                       @NonNull LinearLayout moneyClean, @NonNull TextView moneyTip,
                                       @NonNull TextView name, @NonNull ImageView qrcode,
                                       @NonNull LinearLayout qrcodeArea, @NonNull TextView receiver,
                                       @NonNull LinearLayout summarClean, @NonNull XEditText summary,
                                       @NonNull TextView textQRPay, @NonNull TextView textView,
                                       @NonNull TextView thirdPayAddress, @NonNull TextView thirdPayAmount,
                                       @NonNull TextView thirdPayUrl, @NonNull TopTitleBinding title,
                                       @NonNull LinearLayout topArea) {
        this.rootView = rootView;
        this.bankAddress = bankAddress;
        this.bankPayTip = bankPayTip;
        this.changeMethod = changeMethod;
        this.chargeMethodImg = chargeMethodImg;
        this.chargeMethodTxt = chargeMethodTxt;
        this.clThirdPayView = clThirdPayView;
        this.confirm = confirm;
        this.copyReceiver = copyReceiver;
        this.header = header;
        this.inputMoney = inputMoney;
        this.item = item;
        this.leftMoney = leftMoney;
        this.linearInfo1 = linearInfo1;
        this.linearInfo2 = linearInfo2;
        this.linearInfo3 = linearInfo3;
        this.moneyClean = moneyClean;
        this.moneyTip = moneyTip;
        this.name = name;
        this.qrcode = qrcode;
        this.qrcodeArea = qrcodeArea;
        this.receiver = receiver;
        this.summarClean = summarClean;
        this.summary = summary;
        this.textQRPay = textQRPay;
        this.textView = textView;
        this.thirdPayAddress = thirdPayAddress;
        this.thirdPayAmount = thirdPayAmount;
        this.thirdPayUrl = thirdPayUrl;
        this.title = title;
        this.topArea = topArea;
    }

    /**
     * Returns the stored root, the same object passed to bind, so callers can hand it to something
     * like setContentView or add it to a parent.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for the three-argument form with no parent and no attaching; with a null parent,
     * LayoutInflater cannot resolve the root's XML layout parameters against a container.
     */
    @NonNull
    public static ActivityChargeMoneyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
     * inflated root.
     */
    @NonNull
    public static ActivityChargeMoneyBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout root itself
        // and not the parent; parent is still passed so the root's layout parameters are built for
        // it.
        View root = inflater.inflate(R.layout.activity_charge_money, parent, false);
        // Attaching is done by hand after inflation, so the same root view can then go to bind
        // either way.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Succeeds only if rootView is a LinearLayout and every required ID is found among its
     * children. For example, if the lookup for R.id.confirm returns null, the lookups after it are
     * never tried, and the exception names the confirm ID.
     */
    @NonNull
    public static ActivityChargeMoneyBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // The labeled block is the only failure path: any null lookup breaks out of it. The
        // variable id is left holding the ID that failed, so the code after the block can report
        // it. Reaching the end of the block means every lookup succeeded, and it returns.
        missingId:
        {
            id = R.id.bank_address;
            TextView bankAddress = ViewBindings.findChildViewById(rootView, id);
            if (bankAddress == null) {
                break missingId;
            }

            id = R.id.bank_pay_tip;
            TextView bankPayTip = ViewBindings.findChildViewById(rootView, id);
            if (bankPayTip == null) {
                break missingId;
            }

            id = R.id.change_method;
            TextView changeMethod = ViewBindings.findChildViewById(rootView, id);
            if (changeMethod == null) {
                break missingId;
            }

            id = R.id.charge_method_img;
            ImageView chargeMethodImg = ViewBindings.findChildViewById(rootView, id);
            if (chargeMethodImg == null) {
                break missingId;
            }

            id = R.id.charge_method_txt;
            TextView chargeMethodTxt = ViewBindings.findChildViewById(rootView, id);
            if (chargeMethodTxt == null) {
                break missingId;
            }

            id = R.id.clThirdPayView;
            ConstraintLayout clThirdPayView = ViewBindings.findChildViewById(rootView, id);
            if (clThirdPayView == null) {
                break missingId;
            }

            id = R.id.confirm;
            Button confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }

            id = R.id.copy_receiver;
            TextView copyReceiver = ViewBindings.findChildViewById(rootView, id);
            if (copyReceiver == null) {
                break missingId;
            }

            id = R.id.header;
            SimpleDraweeView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.input_money;
            XEditText inputMoney = ViewBindings.findChildViewById(rootView, id);
            if (inputMoney == null) {
                break missingId;
            }

            // Needs no lookup or null check, because the root itself serves as this field; a root
            // of any other type fails here with a ClassCastException rather than with the
            // missing-view exception.
            LinearLayout item = (LinearLayout) rootView;

            id = R.id.left_money;
            TextView leftMoney = ViewBindings.findChildViewById(rootView, id);
            if (leftMoney == null) {
                break missingId;
            }

            id = R.id.linearInfo1;
            LinearLayout linearInfo1 = ViewBindings.findChildViewById(rootView, id);
            if (linearInfo1 == null) {
                break missingId;
            }

            id = R.id.linearInfo2;
            LinearLayout linearInfo2 = ViewBindings.findChildViewById(rootView, id);
            if (linearInfo2 == null) {
                break missingId;
            }

            id = R.id.linearInfo3;
            LinearLayout linearInfo3 = ViewBindings.findChildViewById(rootView, id);
            if (linearInfo3 == null) {
                break missingId;
            }

            id = R.id.money_clean;
            LinearLayout moneyClean = ViewBindings.findChildViewById(rootView, id);
            if (moneyClean == null) {
                break missingId;
            }

            id = R.id.money_tip;
            TextView moneyTip = ViewBindings.findChildViewById(rootView, id);
            if (moneyTip == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.qrcode;
            ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
            if (qrcode == null) {
                break missingId;
            }

            id = R.id.qrcode_area;
            LinearLayout qrcodeArea = ViewBindings.findChildViewById(rootView, id);
            if (qrcodeArea == null) {
                break missingId;
            }

            id = R.id.receiver;
            TextView receiver = ViewBindings.findChildViewById(rootView, id);
            if (receiver == null) {
                break missingId;
            }

            id = R.id.summar_clean;
            LinearLayout summarClean = ViewBindings.findChildViewById(rootView, id);
            if (summarClean == null) {
                break missingId;
            }

            id = R.id.summary;
            XEditText summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            id = R.id.textQRPay;
            TextView textQRPay = ViewBindings.findChildViewById(rootView, id);
            if (textQRPay == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.thirdPayAddress;
            TextView thirdPayAddress = ViewBindings.findChildViewById(rootView, id);
            if (thirdPayAddress == null) {
                break missingId;
            }

            id = R.id.thirdPayAmount;
            TextView thirdPayAmount = ViewBindings.findChildViewById(rootView, id);
            if (thirdPayAmount == null) {
                break missingId;
            }

            id = R.id.thirdPayUrl;
            TextView thirdPayUrl = ViewBindings.findChildViewById(rootView, id);
            if (thirdPayUrl == null) {
                break missingId;
            }

            // The title is fetched as a plain View because it is wrapped in its own binding; only
            // the null case here leads to the missing-view message, and anything thrown by
            // TopTitleBinding.bind propagates unchanged.
            id = R.id.title;
            View title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            // Runs before the top_area lookup, so a failure inside the nested bind surfaces even
            // when top_area would also have been missing.
            TopTitleBinding titleBinding = TopTitleBinding.bind(title);

            id = R.id.top_area;
            LinearLayout topArea = ViewBindings.findChildViewById(rootView, id);
            if (topArea == null) {
                break missingId;
            }

            // Passes the root twice, once as the root and once as item, in the constructor's
            // parameter order; adding a field means keeping this call, the constructor signature
            // and the assignments in the same order.
            return new ActivityChargeMoneyBinding((LinearLayout) rootView, bankAddress, bankPayTip,
                    changeMethod, chargeMethodImg, chargeMethodTxt, clThirdPayView, confirm,
                    copyReceiver, header, inputMoney, item, leftMoney, linearInfo1, linearInfo2,
                    linearInfo3, moneyClean, moneyTip, name, qrcode, qrcodeArea, receiver,
                    summarClean, summary, textQRPay, textView, thirdPayAddress, thirdPayAmount,
                    thirdPayUrl, titleBinding, topArea);
        }
        // getResourceName gives the full resource name of the failed ID, of the form
        // package:type/entry, which makes the message readable without looking up the number.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown, so callers that catch a general layout problem must
        // catch this type; no partial binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
