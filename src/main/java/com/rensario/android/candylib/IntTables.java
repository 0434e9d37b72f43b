package com.rensario.android.candylib;

// table のデータを格納する配列です。
public final class IntTables {
	/**
	 * テーブル1。
	 */
	public static int[] table1 = new int[22];

	/**
	 * テーブル2。
	 */
	public static int[] table2 = new int[22];

	/**
	 * テーブル3。
	 */
	public static int[] table3 = new int[22];

	/**
	 * テーブル4。
	 */
	public static int[] table4 = new int[22];

	/**
	 * テーブル5。
	 */
	public static int[] table5 = new int[22];

	/**
	 * テーブル6。
	 */
	public static int[] table6 = new int[22];

	/**
	 * テーブル7。
	 */
	public static int[] table7 = new int[22];
}
