/*
 * Builds a non-cancelable progress dialog that shows a frame animation next to a message. The
 * static show method stores the message, blocks touch and back dismissal, and shows the dialog.
 * onCreate then inflates the layout, starts the animation and applies the stored text.
 */
package com.selretec.avis.components;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.android.ru.R;

 public class AvisProgressDialog  extends AlertDialog {
    private static final String TAG = "AndroidTest.TLProgressDialog";
    
    private Context context;
    private AnimationDrawable animation;
    private CharSequence text;

    protected AvisProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressdialog);
        ImageView img = (ImageView) findViewById(R.id.dialog_img);
        img.setBackgroundResource(R.drawable.progress_animation);
        animation = (AnimationDrawable) img.getBackground();
          
        // The animation is started from a posted runnable so it runs after the image view is
        // attached, not while onCreate is still running.
        img.post(new Starter()); 
        setText(text);
    }
    
    /**
     * The text is stored first. If the text view cannot be reached yet, the exception is only
     * logged, and onCreate applies the stored value later.
     */
    public void setText(CharSequence s) {
    	text = s;
    	try {
    		((TextView) findViewById(R.id.dialog_text)).setText(text);
    	} catch (Exception e) {
    		Log.e(TAG, "setText", e);
    	}
    }

    private class Starter implements Runnable {
        public void run() {
        	animation.start();
        }
    }
    
    public static AvisProgressDialog show(Context context, CharSequence msg) {
    	AvisProgressDialog dlg = new AvisProgressDialog(context);
    	// Assigned directly because the layout is inflated only when show() creates the dialog.
    	dlg.text = msg;
    	dlg.setCanceledOnTouchOutside(false);
    	dlg.setCancelable(false);
    	dlg.show();
    	return dlg;
    }

}
