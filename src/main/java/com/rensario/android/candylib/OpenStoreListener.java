/*
 * Opens a store page from a dialog button. It joins the string from Score.xorDecode with the
 * MessageActivity's targetPackage into a URI and starts a VIEW intent for it. When no app can
 * handle that intent, it does nothing.
 */
package com.rensario.android.candylib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 共有先アプリのストアページを開くためのクリックリスナ。
 */
final class OpenStoreListener implements DialogInterface.OnClickListener {
	/**
	 * 画面。
	 */
	private MessageActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 画面
	 */
	OpenStoreListener(MessageActivity activity) {
		this.activity = activity;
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
						.append(activity.targetPackage)
						.toString()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// ストアを開けるアプリがなければ何もしない。
		}
	}
}
