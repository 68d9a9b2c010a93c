/*
 * Builds a no-title dialog from one inflated layout and routes both buttons to a single onClick,
 * which chooses the cancel or confirm listener by which button was tapped. The setters return the
 * dialog so calls can be chained before show(). The image stays hidden until setCustomImage is
 * called, while the title, content and buttons keep whatever the layout gives them until they are
 * set.
 */
package com.teltelix.sportdv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.R;

/**
 * The alert used by utils.ViewUtil: optional image, title, content text, and a confirm and an
 * optional cancel button. A button with a click listener leaves closing to the listener; one
 * without closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public interface OnSweetClickListener {
		public void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private ImageView mCustomImage;
	private TextView mTitleText;
	private TextView mContentText;
	private Button mConfirmButton;
	private Button mCancelButton;
	private OnSweetClickListener mCancelClickListener;
	private OnSweetClickListener mConfirmClickListener;

	public SweetAlertDialog(Context context) {
		this(context, 0);
	}

	/**
	 * alertType 4 is the custom-image alert; the image itself appears once setCustomImage is
	 * called, so every type is built the same way.
	 */
	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// This must come before setContentView, because Dialog accepts window features only before
		// its content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.sweet_alert_dialog, null);
		mCustomImage = (ImageView) view.findViewById(R.id.view_sweet_image);
		mTitleText = (TextView) view.findViewById(R.id.view_sweet_title);
		mContentText = (TextView) view.findViewById(R.id.view_sweet_content);
		mConfirmButton = (Button) view.findViewById(R.id.view_sweet_confirm);
		mCancelButton = (Button) view.findViewById(R.id.view_sweet_cancel);
		// Both buttons share this dialog as their listener; onClick tells them apart by object
		// identity.
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mCustomImage.setVisibility(View.GONE);
		setContentView(view);
	}

	public SweetAlertDialog setCustomImage(int resourceId) {
		mCustomImage.setImageResource(resourceId);
		mCustomImage.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		// GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
		mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelButton.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button is treated as confirm.
		OnSweetClickListener listener = v == mCancelButton ? mCancelClickListener : mConfirmClickListener;
		// A set listener takes over closing: if it never calls dismiss, the dialog stays open
		// after the tap.
		if (listener != null) {
			listener.onClick(this);
		} else {
			dismiss();
		}
	}
}
