package com.rensario.android.candylib;

import android.app.Activity;

/**
 * ダイアログを表示する画面。
 */
interface DialogHost {
	/**
	 * @return ダイアログを表示する画面
	 */
	Activity getHostActivity();
}
