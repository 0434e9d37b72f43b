/*
 * Seven parallel static 14×7×15 int tables indexed alike, so one index triple reads every property
 * of one shelf cell; the tests count medals by summing present.
 */
package com.rensario.android.candylib;

// cube のデータを格納する cube を定義します。
public final class LowerShelf {
	/** キューブのコンテナ。14×7×15 の配列です。
	 */
	public static int[][][] present = new int[14][7][15];
	public static int[][][] x = new int[14][7][15];
	public static int[][][] y = new int[14][7][15];
	public static int[][][] dropOff = new int[14][7][15];
	public static int[][][] moveRight = new int[14][7][15];
	public static int[][][] moveLeft = new int[14][7][15];
	public static int[][][] fall = new int[14][7][15];
}
