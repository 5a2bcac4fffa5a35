package com.branelor.modules.scmicroblog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * ChoiceDialogFragment Creates a picker dialog, handles call back messaging
 * in between the listener and the activity
 */
public class ChoiceDialogFragment extends DialogFragment {
    private Context context;
    private ChoiceDialogFragment.ChoiceListener listener;

    /**
     * Keeps the context and, when it is a MediaPostActivity, uses it as the
     * choice listener
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // Only a MediaPostActivity host becomes the listener. Any other host leaves it null, and
        // picks are then dropped by notifyChoice.
        if (context instanceof MediaPostActivity) {
            listener = (ChoiceDialogFragment.ChoiceListener) context;
        }
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Creates the picker dialog listing the media choices
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.scmicroblog_choose).
                setItems(R.array.scmicroblog_choose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position of the tapped item. MediaPostActivity
                        // maps 0, 1 and 2 to its three media sources.
                        ChoiceDialogFragment.this.notifyChoice(which);
                    }
                });
        return builder.create();
    }

    /**
     * Forwards the picked position to the listener. Does nothing when no listener was attached.
     */
    void notifyChoice(int itemPosition){
        if(listener != null){
            listener.onChoiceSelected(itemPosition);
        }
    }

    /**
     * ChoiceListener a simple client fragment callback interface, for a picker
     * dialog
     */
    public interface ChoiceListener {
        /**
         * Receives the zero-based position of the chosen item.
         */
        void onChoiceSelected(int itemPosition);
    }
}
