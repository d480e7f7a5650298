/*
 * Holds one board cell: its value, where 0 means empty, and two one-shot flags that TileUI reads
 * and clears to play its appear and merge animations. It also maps the value to text and
 * background colors.
 */
package org.ixnotro.game2048;

import android.graphics.Color;

public class Tile {

  public boolean	toAppear	= false;

  public boolean	toMerge	 = false;
	int value;

	public Tile(int num) {
		this.value = num;
	}

	public Tile() {
		this(0);
	}

	public boolean isEmpty() {
		return (value == 0);
	}

	/**
	 * Dark text for values below 16, light text from 16 up.
	 */
	public int getForeground() {
		return value < 16 ? Color.parseColor("#776e65") : Color.parseColor("#f9f6f2");
	}

  public int getBackground() {
    switch (value) {
      case    2: return Color.parseColor("#eee4da");
      case    4: return Color.parseColor("#ede0c8");
      case    8: return Color.parseColor("#f2b179");
      case   16: return Color.parseColor("#f59563");
      case   32: return Color.parseColor("#f67c5f");
      case   64: return Color.parseColor("#f65e3b");
      case  128: return Color.parseColor("#edcf72");
      case  256: return Color.parseColor("#edcc61");
      case  512: return Color.parseColor("#edc850");
      case 1024: return Color.parseColor("#edc53f");
      case 2048: return Color.parseColor("#edc22e");
    }
    // Any value not listed, including 0 and anything above 2048, gets the empty-cell color.
    return Color.parseColor("#cdc1b4");
  }
}
