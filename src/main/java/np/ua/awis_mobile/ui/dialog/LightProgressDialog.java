/*
 * Progress dialogs with a custom spinner. The Context constructor sets the spinner drawable, the
 * spinner style and a loading message, and binds the owner activity when the context is one.
 * create resolves the string and builds through the two-argument constructor. That constructor
 * applies only the Holo light dialog theme and ignores its second argument, so create sets the
 * message, indeterminate mode, style and drawable itself.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.core.content.ContextCompat;

import np.ua.awis_mobile.R;

public class LightProgressDialog extends ProgressDialog {
    public LightProgressDialog(Context context) {
        super(context);
        setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.spinner));
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(context.getString(R.string.title_loading));
        if(context instanceof Activity){
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Returns an AlertDialog, which ProgressDialog extends.
     */
    public static AlertDialog create(Context context, int stringResourceId){
        CharSequence message = context.getResources().getString(stringResourceId);
        return create(context, message);
    }

    private static AlertDialog create(Context context, CharSequence message) {
        ProgressDialog ringProgressDialog = new LightProgressDialog(context, message);
        ringProgressDialog.setMessage(message);
        ringProgressDialog.setIndeterminate(true);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
        return ringProgressDialog;
    }

    public LightProgressDialog(Context context, CharSequence title) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
    }
}
