package com.rensario.android.candylib;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	/**
	 * 画面。
	 */
	private MessageActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 画面
	 */
	CloseClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * ボタンをクリックした際の処理。
	 * @param v ビュー
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
