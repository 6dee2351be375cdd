/*
 * Builds and shows a two-button verification dialog from its constructor: a separate support
 * AlertDialog gets an empty FrameLayout as its view, the verify layout is inflated into that frame
 * with the dialog's own inflater, and the message fills its text view. The Cancel button closes
 * that inner dialog.
 */
package com.dalvavo.gofit2.alert;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.R;

public class AlertVerifyDialog extends android.support.v7.app.AlertDialog {

    public AlertVerifyDialog(Context context, String message){
        super(context);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final FrameLayout frameview = new FrameLayout(context);
        builder.setView(frameview);
        // The inner dialog is created before inflating because its getLayoutInflater supplies the
        // inflater used for the custom layout.
        final AlertDialog alertdialoge = builder.create();
        alertdialoge.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final LayoutInflater inflater = alertdialoge.getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.verify_custom_layout, frameview);
        final TextView txtView = (TextView)dialoglayout.findViewById(R.id.textView);
        txtView.setText(message);
        final Button btnOk = (Button)dialoglayout.findViewById(R.id.btn_verify);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });

        final Button btnCancel = (Button)dialoglayout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                alertdialoge.cancel();
            }
        });

        // The context must be an Activity or the cast throws ClassCastException; nothing is shown
        // while that Activity is finishing.
        if(!((Activity) context).isFinishing())
            alertdialoge.show();
    }

}
