package com.rensario.android.candylib;

// 景品 4 個の状態を格納する配列です。
public final class Prizes {
	/**
	 * 1 のとき盤面にある。
	 */
	public static int[] active = new int[4];

	/**
	 * 1 のとき端を越えて落ちている。
	 */
	public static int[] falling = new int[4];

	/**
	 * 使う景品画像（0 または 1）。
	 */
	public static int[] toggle = new int[4];

	/**
	 * 景品の種類 0..10。
	 */
	public static int[] kind = new int[4];

	/**
	 * X 座標。
	 */
	public static int[] posX = new int[4];

	/**
	 * Y 座標。
	 */
	public static int[] posY = new int[4];
}
