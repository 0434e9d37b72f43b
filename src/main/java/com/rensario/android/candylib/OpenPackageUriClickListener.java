/*
 * Dialog button handler that appends the app's package name to a decoded URI prefix and opens the
 * result with a VIEW intent. Before opening it, the handler closes the dialog and the library
 * screen.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * パッケージ名を付けた URI を開き、自画面を閉じるためのクリックリスナ。
 */
final class OpenPackageUriClickListener implements DialogInterface.OnClickListener {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	OpenPackageUriClickListener(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * ボタンをクリックした場合。
	 * @param dialog ダイアログ
	 * @param whichButton ボタン
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(new StringBuilder(String
						.valueOf(Score
								.xorDecode(new byte[]{})))
						.append(lib.getPackageName())
						.toString()));
		// The order is fixed: dismiss, mark finished, finish, then launch. A throw at any step
		// skips the rest silently.
		try {
			dialog.dismiss();
			MedalsManiaEGLib.markFinished(lib, true);
			lib.finish();
			lib.startActivity(intent);
		} catch (Exception e) {
			// 例外は処理しない。
		}
	}
}
