package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * ダイアログを閉じ、自画面も閉じるためのクリックリスナ。
 */
final class DismissAndFinishAltListener implements
		DialogInterface.OnClickListener {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;
	/**
	 * 画面。
	 */
	private final Activity activity;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 * @param activity 画面
	 */
	DismissAndFinishAltListener(MedalsManiaEGLib lib, Activity activity) {
		this.lib = lib;
		this.activity = activity;
	}

	/**
	 * ボタンをクリックした場合。
	 * @param dialog ダイアログ
	 * @param whichButton ボタン
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.setResult(Activity.RESULT_OK);
		try {
			dialog.dismiss();
			MedalsManiaEGLib.markFinished(lib, true);
			lib.finish();
		} catch (Exception e) {
			// 例外は処理しない。
		}
	}
}
