/*
 * Hands the confirm action from show to the new activity through a static field, since a Runnable
 * cannot travel in Intent extras; onCreate takes the action and clears the field. The title comes
 * from the extra and the message from a string resource looked up by name. Dismissing the dialog
 * in any way finishes the activity. Only one action can be pending: a second show before the first
 * activity is created replaces the first Runnable.
 */
package com.anythink.china.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.anythink.core.common.util.ResourceUtil;

/**
 * Asks before an apk download starts. OK runs the Runnable given to show; either button closes.
 */
public class ApkConfirmDialogActivity extends Activity {

    public final static String EXTRA_TITLE = "title";

    /**
     * Written by show and read once by the next onCreate; shared by every instance of the
     * activity.
     */
    private static Runnable pendingConfirm;

    public static void show(Context context, String title, Runnable onConfirm) {
        pendingConfirm = onConfirm;
        Intent intent = new Intent(context, ApkConfirmDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // NEW_TASK lets show be called with a non-activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taking the action into a local and clearing the field means a recreated activity finds
        // null, so its OK button does nothing.
        final Runnable onConfirm = pendingConfirm;
        pendingConfirm = null;
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(ResourceUtil.getResId(this, "basead_apk_confirm", "string"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null when the activity was recreated or started without show.
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss covers OK, cancel and back, so the otherwise empty
                        // activity does not stay on screen.
                        finish();
                    }
                })
                .show();
    }
}
