package com.rensario.android.candylib;

/**
 * 表示中のダイアログを閉じるための Runnable。
 */
final class DismissDialogRunnable implements Runnable {
	/**
	 * コンストラクタ。
	 * @param view ゲーム画面
	 */
	DismissDialogRunnable(CandyGameView view) {
	}

	/**
	 * スレッドの処理。
	 */
	@Override
	public final void run() {
		// ダイアログを閉じる。
		if (MedalsManiaEGLib.dialog.isShowing()) {
			MedalsManiaEGLib.dialog.dismiss();
		}
	}
}
