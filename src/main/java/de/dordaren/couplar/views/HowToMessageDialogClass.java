package de.dordaren.couplar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.dordaren.couplar.R;

import java.lang.ref.WeakReference;

/**
 *
 * Template for msgboxes used in the app. This will help to keep the look and feel of typical
 * Messageboxes throughout the application.
 * Use Methode displayHowToMessageDialog to launch a new mesagebox.
 *
 */

public class HowToMessageDialogClass {

    public interface HowToMessageDialogCallBack {
        void onDialogBoxClose(boolean userInteractionMode, boolean firstTimeAppOpenStatus);
        void onHelpMessageOptionSelect(String option);
    }

    // Debug: TAG for logfile
    private static final String LOG_TAG = HowToMessageDialogClass.class.getSimpleName();
    private Context mContext;
    /**
     * Held weakly, so this class does not keep the listener alive.
     */
    private WeakReference<HowToMessageDialogCallBack> dialogListener = null;


    HowToMessageDialogClass(Context context, HowToMessageDialogCallBack dialogListeners){
        mContext = context;
        dialogListener = new WeakReference<>(dialogListeners);
    }



    /**
     * Display a Modal Messagebox with an animated image.
     *
     * @param title text displayed in title of the msgbox
     * @param message text displayed in the msgbox
     * @param res image resource displayed in the msgbox
     * @param userInteractionMode flag to say if UI interaction mode is on
     * @param firstTimeAppOpen flag to say if its new installation
     * */
    public void displayHowToMessageDialog(final Integer title  , final Integer message ,
                                          Integer res,
                                          final boolean userInteractionMode ,
                                          final boolean firstTimeAppOpen) {

        // Not cancelable, so back presses and outside taps are ignored. Only the OK image closes
        // it.
        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.message_box_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textViewMessageTitle = dialog.findViewById(R.id.message_box_title);
        TextView textViewMessage = dialog.findViewById(R.id.message_box_desc);

        // title and message are string resource ids, and a null Integer throws on unboxing.
        textViewMessage.setText(message);
        textViewMessageTitle.setText(title);

        ImageView messageBoximage = dialog.findViewById(R.id.gif_loading);
        // The image is loaded through Glide, so animated resources play inside the box.
        Glide.with(mContext).load(res).into(messageBoximage);
        messageBoximage.setVisibility(View.VISIBLE);



        ImageView imgButtonYes =  dialog.findViewById(R.id.buttonOk);
        imgButtonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and both flags are passed back
                // unchanged.
                dialog.dismiss();
                dialogListener.get().onDialogBoxClose(userInteractionMode, firstTimeAppOpen);
            }
        });

        dialog.show();
    }

    /**
     * displays a modal messagebox to inform user about the importance of updating the app
     *
     * @param title text displayed in title of the msgbox
     * @param message text displayed in the msgbox, links are clickable
     *
     * */
    public void displayImpUpdateMessageDialog(final Integer title  , final Integer message ) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.message_box_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textViewMessageTitle = dialog.findViewById(R.id.message_box_title);
            TextView textViewMessage = dialog.findViewById(R.id.message_box_desc);

            textViewMessage.setText(message);
            // Makes links inside the message clickable.
            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
            textViewMessageTitle.setText(title);

            ImageView messageBoximage = dialog.findViewById(R.id.gif_loading);
            // GONE rather than INVISIBLE, so the hidden image takes no space.
            messageBoximage.setVisibility(View.GONE);


            ImageView imgButtonClose =  dialog.findViewById(R.id.buttonOk);

            // Only dismisses. This dialog reports nothing to the listener.
            imgButtonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
    }

    public void displayHelpMessageDialog(int numberOfOptions) {

            final Dialog dialog = new Dialog(mContext);
            /** set dialog box non cancelable */
            dialog.setCancelable(false);
            /** set dialog content from help_message_box_layout */
            dialog.setContentView(R.layout.help_message_box_layout);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView imageViewClose = dialog.findViewById(R.id.close_help_message_box);
            TextView option1 =  dialog.findViewById(R.id.help_message_opt_1);
            TextView option2 =  dialog.findViewById(R.id.help_message_opt_2);
            TextView option3 =  dialog.findViewById(R.id.help_message_opt_3);
            View devider3 = dialog.findViewById(R.id.devider3);

            // With zero or one option, the third option and its divider are hidden, and any larger
            // value shows all three. Option two is always visible.
            if(numberOfOptions <= 1){
                option3.setVisibility(View.GONE);
                devider3.setVisibility(View.GONE);
            }

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Option one only closes the dialog and reports nothing.
            option1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            option2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener receives the fixed strings "option 2" or "option 3", and the
                    // report happens before the dismiss.
                    dialogListener.get().onHelpMessageOptionSelect("option 2");
                    dialog.dismiss();
                }
            });
            option3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogListener.get().onHelpMessageOptionSelect("option 3");
                    dialog.dismiss();
                }
            });

            dialog.show();
    }

}
