/*
 * Builds alert and progress dialogs through static methods, so the class is never instantiated.
 * Every alert variant funnels into createAlertSystemDefault, which turns title, message and button
 * ids into AlertDialog.Builder calls and shares one click listener across all buttons. Progress
 * dialogs read the static builder field: once initDefaultProgressDialog stores a
 * ProgressDialogBuilder, createProgress and showProgress style every later dialog from it,
 * otherwise they fall back to the platform ProgressDialog. Because the builder is held by
 * reference, changing it after registration affects the dialogs created afterwards.
 */
package com.selrelix.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;

public class DialogFactory {
    /**
     * Null selects the system default progress dialog; it is public, so code can also assign it
     * directly.
     */
    public static ProgressDialogBuilder builder = null;

    /**
     * Shows a single neutral button; the -1 ids hide the positive and negative buttons, and a
     * neutralTextId of 0 labels the button with the platform OK text.
     */
    public static AlertDialog createAlert(final Context context, final int title, final int msg, final int neutralTextId, final DialogInterface.OnClickListener neutralListener) {
        return createAlertSystemDefault(context, title, msg, -1, -1, neutralTextId, neutralListener);
    }

    /**
     * Passing -1 for the neutral id hides that button; the shared listener tells the buttons apart
     * by its which argument.
     */
    public static AlertDialog createAlert(final Context context, final int title, final int msg, final int positiveTextId, final int negativeTextId, final DialogInterface.OnClickListener listener) {
        return createAlertSystemDefault(context, title, msg, positiveTextId, negativeTextId, -1, listener);
    }

    public static AlertDialog createAlert(final Context context, final int title, final int msg, final int positiveTextId, final int negativeTextId, final int neutralTextId, final DialogInterface.OnClickListener listener) {
        return createAlertSystemDefault(context, title, msg, positiveTextId, negativeTextId, neutralTextId, listener);
    }

    /**
     * A title or msg id of 0 or below is skipped, so the dialog can appear without a title or a
     * message.
     */
    public static AlertDialog createAlertSystemDefault(final Context context, final int title, final int msg, final int positiveTextId, final int negativeTextId, final int neutralTextId, final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }

        if (msg > 0) {
            builder.setMessage(msg);
        }

        // A text id of 0 means the system default text, a negative id hides the button
        if (positiveTextId > 0) {
            builder.setPositiveButton(positiveTextId, listener);
        }
        if (positiveTextId == 0) {
            // For example, positiveTextId 0 produces a button labelled with android.R.string.ok
            // that still calls the shared listener.
            builder.setPositiveButton(android.R.string.ok, listener);
        }

        if (negativeTextId > 0) {
            builder.setNegativeButton(negativeTextId, listener);
        }
        if (negativeTextId == 0) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        }

        if (neutralTextId > 0) {
            builder.setNeutralButton(neutralTextId, listener);
        }
        if (neutralTextId == 0) {
            builder.setNeutralButton(android.R.string.ok, listener);
        }

        // The back key cannot dismiss these alerts, so the user has to press one of the buttons.
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * A single neutral OK button dismisses the alert and then finishes the activity it belongs to.
     */
    public static AlertDialog createAlertWithFinish(final SuperActivity context, final int title, final int msg) {
        return DialogFactory.createAlertSystemDefault(context, title, msg, -1, -1, 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                context.finish();
            }
        });
    }

    /**
     * A single neutral OK button dismisses the alert, then calls Config.finishAll before
     * AndroidUtils.startOrResumeApp.
     */
    public static AlertDialog createAlertWithRestart(final SuperActivity context, final int title, final int msg) {
        return DialogFactory.createAlertSystemDefault(context, title, msg, -1, -1, 0, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Config.finishAll();
                AndroidUtils.startOrResumeApp();
            }
        });
    }

    /**
     * The return type is Dialog because a custom content view yields a plain Dialog rather than a
     * ProgressDialog.
     */
    public static Dialog createProgress(final Context context) {
        if (builder != null) {
            return createCustomProgressDialog(context, builder);
        } else return createProgressSystemDefault(context);
    }

    /**
     * Indeterminate and not cancelable, with the library's loading and please-wait strings.
     */
    public static ProgressDialog createProgressSystemDefault(final Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(context.getString(R.string.loading));
        dialog.setMessage(context.getString(R.string.pleaseWait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Passing null switches createProgress back to the system default.
     */
    public static void initDefaultProgressDialog(final ProgressDialogBuilder builder) {
        DialogFactory.builder = builder;
    }

    /**
     * The dialog is created in every case but shown only while context.isRunning() is true; it is
     * still returned so the caller can dismiss it.
     */
    public static Dialog showProgress(final SuperActivity context) {
        Dialog dialog = createProgress(context);
        if (context.isRunning()) dialog.show();
        return dialog;
    }

    public static Dialog showProgressSystemDefault(final SuperActivity context) {
        Dialog dialog = createProgressSystemDefault(context);
        if (context.isRunning()) dialog.show();
        return dialog;
    }


    /**
     * If contentView is set, it builds a plain Dialog holding a view created by reflection;
     * otherwise it builds a ProgressDialog. In both cases, including the fallback after an
     * exception, the builder's cancelable and cancelOnTouchOutside settings are applied last and
     * override the defaults.
     */
    private static Dialog createCustomProgressDialog(final Context context, final ProgressDialogBuilder builder) {
        Dialog dialog;

        if (builder.contentView != null) {
            dialog = null;
            try {
                // A theme of 0 or below uses the context's default dialog theme.
                if (builder.theme > 0) {
                    dialog = new Dialog(context, builder.theme);
                } else {
                    dialog = new Dialog(context);
                }
                // getConstructor finds only a public constructor taking a single Context. If
                // creation throws, the exception is printed and the system default is used.
                dialog.setContentView(builder.contentView.getConstructor(Context.class).newInstance(context));
            } catch (Exception e) {
                e.printStackTrace();
                dialog = createProgressSystemDefault(context);
            }
        } else {
            // The local is typed Dialog, so the ProgressDialog-only setters below need casts.
            dialog = new ProgressDialog(context);
            if (builder.title != null) {
                dialog.setTitle(builder.title);
            } else {
                dialog.setTitle(context.getString(R.string.loading));
            }

            if (builder.msg != null) {
                ((ProgressDialog) dialog).setMessage(builder.msg);
            } else {
                ((ProgressDialog) dialog).setMessage(context.getString(R.string.pleaseWait));
            }

            ((ProgressDialog) dialog).setIndeterminate(builder.indeterminate);

        }
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside);

        return dialog;
    }

    /**
     * Mutable settings holder; by default a dialog is indeterminate, not cancelable, not closed on
     * outside touch, and uses no custom view and no explicit theme.
     */
    public static class ProgressDialogBuilder {
        private String title = null;
        private String msg = null;
        private boolean indeterminate = true;
        private boolean cancelable = false;
        /**
         * Stores a class rather than an instance, so each dialog gets a freshly constructed view.
         */
        private Class<? extends View> contentView = null;
        private int theme = 0;
        private boolean cancelOnTouchOutside = false;


        public void setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCancleOnTouchOutside(final boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
        }


        public void setContentView(final Class<? extends View> view) {
            contentView = view;
        }

        public void setIndeterminate(final boolean indeterminate) {
            this.indeterminate = indeterminate;
        }

        public void setMessage(final String msg) {
            this.msg = msg;
        }

        public void setTheme(final int theme) {
            this.theme = theme;
        }


        public void setTitle(final String title) {
            this.title = title;
        }
    }


    /**
     * Private so the class is used only through its static methods.
     */
    private DialogFactory() {
    }
}
