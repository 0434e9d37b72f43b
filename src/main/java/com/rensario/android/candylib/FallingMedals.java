package com.rensario.android.candylib;

// grid のデータを格納する配列です。
public final class FallingMedals {
	/**
	 * グリッド1。
	 */
	public static int[][] present = new int[12][15];

	/**
	 * グリッド2。
	 */
	public static int[][] kind = new int[12][15];

	/**
	 * グリッド3。
	 */
	public static int[][] x = new int[12][15];

	/**
	 * グリッド4。
	 */
	public static int[][] y = new int[12][15];
}
