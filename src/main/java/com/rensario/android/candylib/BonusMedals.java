/*
 * Three parallel static 12×5×6 int tables, indexed alike, one slot per index triple.
 */
package com.rensario.android.candylib;

public final class BonusMedals {

	public static int[][][] present = new int[12][5][6];

	public static int[][][] x = new int[12][5][6];

	public static int[][][] y = new int[12][5][6];

}
