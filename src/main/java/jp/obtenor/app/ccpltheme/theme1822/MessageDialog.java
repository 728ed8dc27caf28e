/*
 * Dialog fragment whose message and up to three buttons come from an argument bundle built by
 * newInstance. onCreateDialog shows each view only when its string is non-empty, and each button
 * only dismisses the dialog. newInstance always passes empty centre and left labels, so its
 * dialogs show only the message and the right-hand positive button. The fragment is retained
 * across configuration changes.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends DialogFragment {
	
	/**
	 * Assigned in onCreateDialog and null before the dialog is built.
	 */
	protected Button positiveButton;
	protected Button negativeButton;
	protected Button neutralButton;
	
	public MessageDialog() {
        // Keeps this fragment object through configuration changes such as rotation instead of
        // re-creating it.
        setRetainInstance(true);
   }
	/**
	 * Instanceを取得する
	 * @param message
	 * @param rightText
	 * @param isAddCloseButton
	 * @return
	 */
	public static MessageDialog newInstance(String message, String rightText, boolean isAddCloseButton){
		
		MessageDialog dialog = new MessageDialog();

		Bundle args = new Bundle();
		args.putString("key_message", message);
		args.putString("key_button_right", rightText);
		args.putString("key_button_center", "");
		args.putString("key_button_left", "");
		args.putBoolean("key_has_close_button", isAddCloseButton);
		dialog.setArguments(args);
		
		return dialog;
		
	}

	
	/* (非 Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog d = new Dialog(getActivity());
		Bundle bundle = getArguments();
		
		// requestFeature must come before setContentView.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The fullscreen flag hides the status bar while the dialog is shown.
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.dialog_error);
		// A transparent background lets the layout's own background show instead of the default
		// dialog frame.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// messageの設定
		if (d.findViewById(R.id.tv_message) != null) {
			TextView messageView = ((TextView) d.findViewById(R.id.tv_message));
			// A null or empty message hides the text view instead of leaving a blank space.
			if (!TextUtils.isEmpty(bundle.getString("key_message"))) {
				messageView.setText(bundle.getString("key_message"));
			} else {
				messageView.setVisibility(View.GONE);
			}
		}
		
		positiveButton = (Button) d.findViewById(R.id.btn_positive);
		if(TextUtils.isEmpty(bundle.getString("key_button_right"))){
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setText(bundle.getString("key_button_right"));
			positiveButton.setOnClickListener(new PositiveClickListener(this));
		}
		
		neutralButton = (Button) d.findViewById(R.id.btn_neutral);
		if(TextUtils.isEmpty(bundle.getString("key_button_center"))){
			neutralButton.setVisibility(View.GONE);
			// Each separator line is hidden or shown along with its button: line2 with the neutral
			// button and line1 with the negative one.
			d.findViewById(R.id.line2).setVisibility(View.GONE);
		} else {
			neutralButton.setText(bundle.getString("key_button_center"));
			neutralButton.setVisibility(View.VISIBLE);
			d.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			neutralButton.setOnClickListener(new NeutralClickListener(this));
		}
		
		negativeButton = (Button) d.findViewById(R.id.btn_negative);	
		if(TextUtils.isEmpty(bundle.getString("key_button_left"))){
			negativeButton.setVisibility(View.GONE);
			d.findViewById(R.id.line1).setVisibility(View.GONE);
		} else {
			negativeButton.setText(bundle.getString("key_button_left"));
			negativeButton.setVisibility(View.VISIBLE);
			d.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(new NegativeClickListener(this));
		}
		
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		DisplayMetrics display = getResources().getDisplayMetrics();
		
		// Example: a 1080-pixel-wide screen gives 1026 pixels; the int cast drops any fraction.
		lp.width = (int) (display.widthPixels * 0.95);
		lp.gravity = Gravity.CENTER;
		d.getWindow().setAttributes(lp);
		
		return d;
	}
}
