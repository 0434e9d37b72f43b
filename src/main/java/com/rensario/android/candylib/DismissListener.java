package com.rensario.android.candylib;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるためのクリックリスナ。
 */
final class DismissListener implements DialogInterface.OnClickListener {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	DismissListener(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * ボタンをクリックした場合。
	 * @param dialog ダイアログ
	 * @param whichButton ボタン
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			dialog.dismiss();
			MedalsManiaEGLib.markFinished(lib, true);
			lib.finish();
		} catch (Exception e) {
			// 例外は処理しない。
		}
	}
}
