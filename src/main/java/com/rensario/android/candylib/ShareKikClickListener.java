/*
 * Shares the activity's shareText with the kik.android package through a plain-text SEND intent
 * bound to that package. It first checks that the package is installed. If it is missing, the
 * handler shows a not-installed message titled with app_kik instead.
 */
package com.rensario.android.candylib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class ShareKikClickListener implements View.OnClickListener {
	/**
	 * 画面。
	 */
	private MessageActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 親画面
	 */
	ShareKikClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * ボタンをクリックした際の処理。
	 * @param v ビュー
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Kikにボタンを押下した場合。
		activity.targetPackage = "kik.android";
		try {
			// Serves only as an installed check; NameNotFoundException jumps straight to the
			// message, so no intent is built.
			activity.getPackageManager().getApplicationInfo(
					activity.targetPackage, 128);
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT",
					activity.shareText);
			// Binding the intent to one package stops the system chooser from offering other apps.
			intent.setPackage(activity.targetPackage);
			intent.addFlags(0x10000000);
			// The intent carries FLAG_ACTIVITY_NEW_TASK (0x10000000).
			activity.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			MessageActivity.showMessage(
					activity,
					activity.owner,
					(String) activity.getText(R.string.app_kik),
					(String) activity.getText(R.string.not_installed));
		}
	}
}
