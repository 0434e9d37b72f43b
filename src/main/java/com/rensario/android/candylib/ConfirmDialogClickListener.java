package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * ダイアログのクリックイベント。
 * （結果を OK とする。）
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * 画面。
	 */
	private final Activity activity;
	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 * @param activity ゲーム画面
	 */
	ConfirmDialogClickListener(MedalsManiaEGLib lib, Activity activity) {
		this.activity = activity;
	}

	/**
	 * ダイアログを閉じる。
	 * @param dialog ダイアログ
	 * @param which 選択項目
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MedalsManiaEGLib.dialogOpen = false;
		activity.setResult(Activity.RESULT_OK);
		return;
	}
}
