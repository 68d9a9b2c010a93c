package com.teltelix.sportdv.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelix.sportdv.R;

/**
 * The app's confirm dialog: a title, a message or a text field, and up to two buttons.
 * Built with builder() and the chainable setters, then shown with show(). Either button closes
 * the dialog after running its listener; the positive button also hands the text field's text
 * to the CustomDialogListener given to the constructor.
 */
public class CustomerDialog {

	/** Receives the text of the field when the positive button is pressed. */
	public interface CustomDialogListener {
		public void onConform(String text);
	}

	private Context context;
	private CustomDialogListener mListener;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private EditText editText;
	private Button btnPositive;
	private Button btnNegative;

	public CustomerDialog(Context context) {
		this.context = context;
	}

	public CustomerDialog(Context context, CustomDialogListener listener) {
		this.context = context;
		this.mListener = listener;
	}

	/** Creates the dialog and its views; must come before the setters. */
	public CustomerDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.customer_dialog, null);
		txtTitle = (TextView) view.findViewById(R.id.view_dialog_title);
		txtMsg = (TextView) view.findViewById(R.id.view_dialog_msg);
		editText = (EditText) view.findViewById(R.id.view_dialog_edit);
		btnPositive = (Button) view.findViewById(R.id.view_dialog_positive);
		btnNegative = (Button) view.findViewById(R.id.view_dialog_negative);
		txtTitle.setVisibility(View.GONE);
		txtMsg.setVisibility(View.GONE);
		editText.setVisibility(View.GONE);
		btnPositive.setVisibility(View.GONE);
		btnNegative.setVisibility(View.GONE);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public CustomerDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public CustomerDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public CustomerDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/** Shows the text field (in place of the message) or hides it. */
	public CustomerDialog setEditMode(boolean edit) {
		editText.setVisibility(edit ? View.VISIBLE : View.GONE);
		if (edit) {
			txtMsg.setVisibility(View.GONE);
		}
		return this;
	}

	/** Shows the text field filled with the text, the cursor at its end. */
	public CustomerDialog setEditText(String text) {
		setEditMode(true);
		editText.setText(text);
		editText.setSelection(editText.getText().length());
		return this;
	}

	public CustomerDialog setTextListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
		return this;
	}

	public CustomerDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btnPositive.setText(text);
		btnPositive.setVisibility(View.VISIBLE);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				if (mListener != null) {
					mListener.onConform(editText.getText().toString());
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public CustomerDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btnNegative.setText(text);
		btnNegative.setVisibility(View.VISIBLE);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public EditText getEditText() {
		return editText;
	}

	public void show() {
		dialog.show();
	}

	/** Closes the dialog; show() opens it again. */
	public void hide() {
		dialog.dismiss();
	}
}
