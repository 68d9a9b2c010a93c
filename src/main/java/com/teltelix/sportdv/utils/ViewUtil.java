/*
 * Keeps at most one SweetAlertDialog in the static dialog field. showAlertDialog first dismisses
 * any dialog still showing, then builds a new one whose buttons call the optional
 * MyDialogInterface before dismissing. closeAlertDialog can be called from elsewhere to hide the
 * current one.
 */
package com.teltelix.sportdv.utils;

import android.content.Context;

import com.teltelix.sportdv.view.MyDialogInterface;
import com.teltelix.sportdv.view.SweetAlertDialog;

public class ViewUtil {

	public static SweetAlertDialog dialog;

	public static void showAlertDialog(Context context, int icon, String title,
			String mess, String negativeName, String positiveName,
			final MyDialogInterface dialogInterface) {
		closeAlertDialog();
		// An icon of 0 means no custom image. Any other value is used as a drawable resource id
		// with the type-4 constructor.
		if (icon == 0) {
			dialog = new SweetAlertDialog(context);
		} else {
			dialog = new SweetAlertDialog(context, 4);
			dialog.setCustomImage(icon);
		}
		
		dialog.setCancelable(true);
		// The cancel button is shown only for a non-null, non-blank label, so "  " hides it.
		if(negativeName == null||"".equals(negativeName.trim())) {
			dialog.showCancelButton(false);
		} else {
			dialog.showCancelButton(true);
		}
		
		dialog.setTitleText(title);
		dialog.setContentText(mess);
		dialog.setCancelable(false);
		dialog.setCancelText(negativeName);
		dialog.setConfirmText(positiveName);
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sDialog) {
				// A null dialogInterface is allowed; the dialog then just dismisses.
				if (dialogInterface != null) {
					dialogInterface.onNegativeButtonClick();
				}
				dialog.dismiss();
			}
		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sDialog) {
				if (dialogInterface != null) {
					dialogInterface.onPositiveButtonClick();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static void closeAlertDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
