package com.rensario.android.candylib;

/**
 * ステータスを更新するための Runnable。
 */
final class UpdateStatusRunnable implements Runnable {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	UpdateStatusRunnable(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * スレッドの処理。
	 */
	@Override
	public final void run() {
		MedalsManiaEGLib.updateStatus(lib);
	}
}
