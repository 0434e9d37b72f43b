/*
 * Button handler that opens a decoded URI with a VIEW intent from the library activity. When no
 * app can handle it, it falls back to a second decoded URI.
 */
package com.rensario.android.candylib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenUrlClickListener implements View.OnClickListener {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	OpenUrlClickListener(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * 実行処理。
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		try {
			Intent i = new Intent("android.intent.action.VIEW",
					Uri.parse(Score
							.xorDecode(new byte[]{})));
			lib.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// 開けなかった場合は別の URI で開き直す。
			Intent i = new Intent("android.intent.action.VIEW",
					Uri.parse(Score
							.xorDecode(new byte[]{})));
			// This second launch is outside any try, so if no app handles it either,
			// ActivityNotFoundException leaves onClick.
			lib.startActivity(i);
		}
	}
}
