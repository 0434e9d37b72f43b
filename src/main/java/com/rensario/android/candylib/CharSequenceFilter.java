package com.rensario.android.candylib;

import android.text.InputFilter;
import android.text.Spanned;

// 入力できる文字をフィルタリングするクラス。
public final class CharSequenceFilter implements InputFilter {
	/**
	 * 入力値をチェックする。
	 * @param source コピーまたはカットされた文字を含む文字列
	 * @param start 文字列において使用される source の開始位置
	 * @param end 文字列において使用される source の終了位置
	 * @param dest 変更前のオリジナルの文字列
	 * @param dstart 文字の追加から先の指定範囲の始まり
	 * @param dend 文字の追加から先の指定範囲の終わり
	 * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
	 */
	@Override
	public final CharSequence filter(CharSequence source,
			int start,
			int end,
			Spanned dest,
			int dstart,
			int dend) {
		if (source.toString().matches(
				"")) { //$NON-NLS-1$
			return source;
		} else {
			return ""; //$NON-NLS-1$
		}
	}
}
