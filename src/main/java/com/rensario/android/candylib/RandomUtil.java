package com.rensario.android.candylib;

import java.util.Random;

// 乱数を作ります。
public final class RandomUtil {
	/**
	 * 乱数。
	 */
	private static Random random = new Random();

	/**
	 * 乱数（数値）を取得する。
	 * 範囲は、0（以上）から　bound（未満）です。
	 * @param bound 上限（含まない）
	 * @return 乱数
	 */
	public static int nextBounded(int bound) {
		return (random.nextInt() >>> 1) % bound;
	}
}
