package com.rensario.android.candylib;

// grid のデータを格納する配列です。
public final class Grid11x15Tables {
	/**
	 * グリッド1。
	 */
	public static int[][] grid1 = new int[11][15];

	/**
	 * グリッド2。
	 */
	public static int[][] grid2 = new int[11][15];

	/**
	 * グリッド3。
	 */
	public static int[][] grid3 = new int[11][15];

	/**
	 * グリッド4。
	 */
	public static int[][] grid4 = new int[11][15];
}
