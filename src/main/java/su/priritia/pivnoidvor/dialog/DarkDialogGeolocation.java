/*
 * Location prompt dialog whose layout holds a title, a city line, a progress bar and two
 * alternative button rows, one horizontal and one vertical. build inflates the layout, then for
 * the given GeolocationDialogType shows one row, points buttonOk and buttonCancel at that row's
 * views and, for two of the types, fills in fixed text. It then attaches handlers that dismiss the
 * dialog and report true or false to the listener. setCity and setTitleHideCancelButton later
 * change the same views, and both hide the progress bar. The dialog is not cancelable, so a back
 * press does not close it.
 */
package su.priritia.pivnoidvor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;

/**
 * Unlike DarkDialog, the constructors build nothing. build() must run before setCity,
 * setTitleHideCancelButton or setListeners, because the views are null until then.
 */
public class DarkDialogGeolocation extends Dialog{

    private static final String TAG = DarkDialogGeolocation.class.getSimpleName();

    private TextView city, title;
    private Button buttonOk, buttonCancel;
    /**
     * The listener is read at click time, so setListener works before or after build. If it is
     * null, clicks only dismiss.
     */
    private ICommand<Boolean> listener;
    private LinearLayout verticalButtonsContainer, horizontalButtonsContainer;
    private ProgressBar progressBar;

    public DarkDialogGeolocation(Context context) {
        super(context);
    }

    public DarkDialogGeolocation(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DarkDialogGeolocation(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void build(Consts.GeolocationDialogType dialogType) {
        backg();
        buildUI();

        Log.d(TAG, "build() called with: dialogType = [" + dialogType + "]");
        // AUTO_FIND uses the horizontal row and leaves the title, city and progress bar as the
        // layout defines them. The other two types use the vertical row and overwrite the title
        // and both button labels.
        switch (dialogType){
            case AUTO_FIND:
                verticalButtonsContainer.setVisibility(View.GONE);
                horizontalButtonsContainer.setVisibility(View.VISIBLE);
                // The button fields are reassigned per type to the ids in the visible row, so
                // setListeners attaches its handlers to the buttons the user actually sees.
                buttonOk = findViewById(R.id.geolocation_dialog_ok);
                buttonCancel = findViewById(R.id.geolocation_dialog_cancel);
                break;
            case TURN_ON_GEOLOCATION:
                verticalButtonsContainer.setVisibility(View.VISIBLE);
                horizontalButtonsContainer.setVisibility(View.GONE);
                buttonOk = findViewById(R.id.geolocation_dialog_ok2);
                buttonCancel = findViewById(R.id.geolocation_dialog_cancel2);
                title.setText("Для отображения актуального ассортимента, новостей и акций включите геолокацию");
                buttonOk.setText("ок");
                buttonCancel.setText("отменить");
                city.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case YOU_RECENTLY_CHOOSE:
                verticalButtonsContainer.setVisibility(View.VISIBLE);
                horizontalButtonsContainer.setVisibility(View.GONE);
                buttonOk = findViewById(R.id.geolocation_dialog_ok2);
                buttonCancel = findViewById(R.id.geolocation_dialog_cancel2);
                title.setText("Недавно вы выбрали");
                buttonOk.setText("ок");
                buttonCancel.setText("Определить автоматически");
                // The city view is shown here, but no text is set; its text comes from setCity.
                city.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
        // This must come after the switch, because the button fields are only assigned inside it.
        setListeners();
    }



    private void setListeners(){
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.exec(true);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.exec(false);
                }
            }
        });
    }



    private void backg(){

        // requestWindowFeature runs before buildUI calls setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window!=null){
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // With cancel turned off, the dialog closes only through its buttons or a direct dismiss
        // call.
        setCancelable(false);
    }

    private void buildUI(){
        setContentView(R.layout.dialog_dark_geolocation);
        title = findViewById(R.id.geolocation_dialog_tittle);
        city = findViewById(R.id.geolocation_dialog_city);
        progressBar = findViewById(R.id.geolocation_dialog_progress_bar);
        verticalButtonsContainer = findViewById(R.id.geolocation_dialog_vertical_buttons_container);
        horizontalButtonsContainer = findViewById(R.id.geolocation_dialog_horizontal_buttons_container);
    }

    public void setListener(ICommand<Boolean> iCommand){
        listener = iCommand;
    }

    /**
     * Swaps the progress bar for the city text. This also makes the city visible for
     * TURN_ON_GEOLOCATION, where build had hidden it.
     */
    public void setCity(String cityName){
        city.setText(cityName);
        city.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the OK button of whichever row build chose stays, so after this the listener can
     * receive only true.
     */
    public void setTitleHideCancelButton(String titleText){
        title.setText(titleText);
        title.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

}
