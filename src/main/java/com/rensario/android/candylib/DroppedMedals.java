package com.rensario.android.candylib;

// table のデータを格納する配列です。
public final class DroppedMedals {
	/**
	 * テーブル1。
	 */
	public static int[] state = new int[22];

	/**
	 * テーブル2。
	 */
	public static int[] x = new int[22];

	/**
	 * テーブル3。
	 */
	public static int[] y = new int[22];

	/**
	 * テーブル4。
	 */
	public static int[] step = new int[22];

	/**
	 * テーブル5。
	 */
	public static int[] column = new int[22];

	/**
	 * テーブル6。
	 */
	public static int[] direction = new int[22];

	/**
	 * テーブル7。
	 */
	public static int[] kind = new int[22];
}
