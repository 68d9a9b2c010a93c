package com.teltelix.sportdv.view;

/**
 * Button callbacks of the alert shown by utils.ViewUtil.showAlertDialog.
 */
public interface MyDialogInterface {
	public void onPositiveButtonClick();

	public void onNegativeButtonClick();
}
