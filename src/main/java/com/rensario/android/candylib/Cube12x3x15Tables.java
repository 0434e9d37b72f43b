package com.rensario.android.candylib;

// cube のデータを格納する cube を定義します。
public final class Cube12x3x15Tables {
	/** キューブのコンテナ。12×3×15 の配列です。
	 */
	public static int[][][] cube1 = new int[12][3][15];
	public static int[][][] cube2 = new int[12][3][15];
	public static int[][][] cube3 = new int[12][3][15];
	public static int[][][] cube4 = new int[12][3][15];
	public static int[][][] cube5 = new int[12][3][15];
	public static int[][][] cube6 = new int[12][3][15];
	public static int[][][] cube7 = new int[12][3][15];
}
