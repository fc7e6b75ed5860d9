/*
 * Builds a styled message dialog with an optional title, a message and up to two buttons, and
 * reports the user's choice through one ICommand<Boolean>. Every constructor runs build, which
 * removes the title bar and makes the window background transparent before it inflates the layout
 * and attaches the button handlers. The static factories set the title, text, button labels,
 * cancelability and listener, then show the dialog and return it. The warning and yes/no variants
 * differ only in the labels they pass. Each button dismisses the dialog first and then calls the
 * listener: true for OK, false for cancel.
 */
package su.priritia.pivnoidvor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;

public class DarkDialog extends Dialog {

    private static final String TAG = DarkDialog.class.getSimpleName();

    private TextView tvDialogBlackText, tvDialogBlackTitle;
    private TextView bOK, bCancel;

    private LinearLayout llButtons;

    /**
     * The listener is only called from the button handlers, so cancelling with back or outside the
     * dialog never calls it. If it is null, the buttons just dismiss.
     */
    private ICommand<Boolean> listener;

    public DarkDialog(Context context) {
        super(context);
        build();
    }

    public DarkDialog(Context context, int themeResId) {
        super(context, themeResId);
        build();
    }

    protected DarkDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        build();
    }




    public static DarkDialog make(Context context, String data) {
        // Both button labels are null, so setButtonsText hides the whole button row and the dialog
        // can only be closed by cancelling it, which dismiss=true allows.
        return make(context, null, data, null, null, true, null);
    }

    public static DarkDialog make(Context context, String title, String data, String ok, String cancel, boolean dismiss, ICommand<Boolean> listener ){

        final DarkDialog dialog = new DarkDialog(context);

        // This overrides the setCancelable(true) that backg applied during construction.
        dialog.setCancelable(dismiss);
        // The argument is typed String, so this private setTitle(String) wins over
        // Dialog.setTitle(CharSequence), and the text goes into the layout's own TextView, even
        // when it is null.
        dialog.setTitle(title);
        dialog.setData(data);
        dialog.setButtonsText(ok, cancel);
        dialog.setListener(listener);

        dialog.show();
        return dialog;
    }

    public static DarkDialog makeWarning(Context context, String data, ICommand<Boolean> listener){

        // Only the OK label is given, so Cancel is hidden and the listener can only receive true.
        return make(context, null, data, context.getString(R.string.understand), null, true, listener);
    }
    public static DarkDialog makeWarningWithTitle(Context context, String title,String data, ICommand<Boolean> listener){

        return make(context, title, data, context.getString(R.string.understand), null, true, listener);
    }
    public static DarkDialog makeWarning(Context context, String data){

        return make(context, null, data, context.getString(R.string.understand), null, true, null);
    }
    public static DarkDialog makeWarningWithTitle(Context context, String title,String data){

        return make(context, title, data, context.getString(R.string.understand), null, true, null);
    }

    public static DarkDialog makeYesNo(Context context, String data){

        // Both labels are set, so both buttons show: yes reports true and no reports false.
        return make(context, null, data, context.getString(R.string.yes), context.getString(R.string.no), true, null);
    }

    public static DarkDialog makeYesNo(Context context, String data, ICommand<Boolean> listener){

        return make(context, null, data, context.getString(R.string.yes), context.getString(R.string.no), true, listener);
    }

    private void build() {

        // backg comes first because requestWindowFeature must be called before setContentView in
        // buildUI, or Android throws.
        backg();

        buildUI();
        // The handlers can only be attached after buildUI, because bOK and bCancel are looked up
        // there.
        setListeners();
    }

    private void setListeners() {

        bOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is requested before the callback, so the listener can safely open a new
                // dialog.
                dismiss();
                if (listener != null) {

                    listener.exec(true);

                }
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {

                    listener.exec(false);
                }
            }
        });
    }


    private void backg() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(true);
    }


    private void buildUI() {

        setContentView(R.layout.dialog_warning_dark);

        tvDialogBlackTitle = findViewById(R.id.tvDialogBlackTitle);
        tvDialogBlackText = findViewById(R.id.tvDialogBlackText);

        bOK = findViewById(R.id.bOK);
        bCancel = findViewById(R.id.bCancel);

        llButtons = findViewById(R.id.llButtons);
    }


    private void setListener(ICommand<Boolean> iCommand){
        listener = iCommand;
    }

    private void setData(String data) {

        tvDialogBlackText.setText(data);
    }



    private void setTitle(String text) {
        if (text == null ) {
            tvDialogBlackTitle.setVisibility(View.GONE);
        } else {

            tvDialogBlackTitle.setVisibility(View.VISIBLE);
            tvDialogBlackTitle.setText(text);
        }
    }

    private void setButtonsText(String ok, String cancel) {
        // If both labels are null, the whole row is hidden. If only one is null, only that button
        // is hidden. For example, makeWarning passes a label and null, so the row stays, OK is
        // labelled and Cancel is gone.
        if (ok == null && cancel == null) {

            llButtons.setVisibility(View.GONE);

        } else {

            if( ok != null) {
                bOK.setText(ok);
            } else {
                bOK.setVisibility(View.GONE);
            }

            if( cancel != null) {
                bCancel.setText(cancel);
            } else {
                bCancel.setVisibility(View.GONE);
            }
        }
    }


}
