package com.rensario.android.candylib;

/**
 * MedalsManiaEGLib.refresh を実行するための Runnable。
 */
final class RefreshLibRunnable implements Runnable {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	RefreshLibRunnable(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * スレッドの処理。
	 */
	@Override
	public final void run() {
		MedalsManiaEGLib.refresh(lib);
	}
}
