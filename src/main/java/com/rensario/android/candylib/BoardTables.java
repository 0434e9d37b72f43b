package com.rensario.android.candylib;

public final class BoardTables {

	public static int[][][] layoutsA = new int[12][5][6];

	public static int[][][] layoutsB = new int[12][5][6];

	public static int[][][] layoutsC = new int[12][5][6];

}
