/*
 * Builds the dialogs and messages shown over one Activity. These are a cancelable progress dialog,
 * a cancelable no-internet dialog with a retry button, and a short Toast that carries a custom
 * banner view for text.
 */
package com.renronia.network;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renronia.R;

public class DialogHelper {
    Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public Dialog createProgressDialog() {


        final Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_process);
        dialog.setCancelable(true);

        return dialog;

    }

    /**
     * Shows msg as a short Toast whose custom view is the snackbar layout tinted colorPrimaryDark,
     * stretched across the top of the screen.
     */
    public void showSnackbar(String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.snackbar, activity.findViewById(R.id.llSnack));


        view.findViewById(R.id.llSnack).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        TextView txt = view.findViewById(R.id.txtSnack);
        txt.setText(msg);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view); //set custom view
        toast.show();
    }

    public Dialog createNoInternetDialog() {


        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);

        Button btnRetry = dialog.findViewById(R.id.btnRetry);
        // Here retry only dismisses the dialog; ApiRequest replaces this listener with one that
        // checks connectivity again and dispatches.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;

    }

}
