/*
 * Reacts when the life-count preference on the settings screen changes. It stores the parsed index
 * in the shared static MedalsManiaEGLib.liveMode, then redraws that preference's summary as the
 * matching label, shown at double size in green.
 */
package com.rensario.android.candylib;

import android.graphics.Color;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

final class LivePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	/**
	 * ゲーム設定画面。
	 */
	private Setting setting;

	/**
	 * コンストラクタ。
	 */
	LivePreferenceChangeListener(Setting setting) {
		this.setting = setting;
	}

	/**
	 * ライフ数選択後の処理。
	 * @param preference オブジェクト
	 * @param newValue 選択したライフ数
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// 選択したライフ数で上書きする。
		MedalsManiaEGLib.liveMode = Setting
				.parseLiveIndex((String) newValue);
		// liveMode is used directly as an index into Setting.labels, so parseLiveIndex must return
		// a value within that array.
		SpannableString pref = new SpannableString(
				Setting.labels[MedalsManiaEGLib.liveMode]);
		pref.setSpan(
				new RelativeSizeSpan(2.0f),
				0,
				pref.length(),
				0);
		pref.setSpan(
				new ForegroundColorSpan(Color.GREEN),
				0,
				pref.length(),
				0);
		setting.getPreferenceManager().findPreference(
				"live_preference").setSummary(
						pref);
		// Returning true lets the preference framework save the new value.
		return true;
	}
}
