/*
 * Draws one Tile as a TextView at column i, row j of UI's 4x4 board. The constructor turns the
 * tile value into a power of two, which indexes the colors table and sets the text size. It sizes
 * the view to a quarter of UI.size and calls update(), which applies text, color, position and any
 * pending animation. UI builds a fresh TileUI for every cell after each move, so the Tile flags
 * are the only state kept between redraws.
 */
package org.ixnotro.game2048;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TileUI extends TextView {

  private final UI ui;
  private final Resources res;
	private final Tile tile;
	private final int i;
	private final int j;
	private final int width;
	private final int height;
	private final int margin;
	private final Animation merge;
	private final Animation appear;

  private int power = 0;

  public final static int[] colors = {
          R.color.color_empty,    //  0
          R.color.color_2,        //  1
          R.color.color_4,        //  2
          R.color.color_8,        //  3
          R.color.color_16,       //  4
          R.color.color_32,       //  5
          R.color.color_64,       //  6
          R.color.color_128,      //  7
          R.color.color_256,      //  8
          R.color.color_512,      //  9
          R.color.color_1024,     // 10
          R.color.color_2048,     // 11
          R.color.color_4096,     // 12
          R.color.color_8192,     // 13
          R.color.color_16384};   // 14

	public TileUI(UI ui, Tile tile, int i, int j) {
		super(ui);

		this.ui = ui;
		this.res = ui.getResources();

		this.tile = tile;
		this.i = i;
		this.j = j;

    // Counts the doublings from 1 that reach the value: 2 gives 1, 8 gives 3, and 2048 gives 11.
    // An empty tile stays at 0, and a value not reached within 14 steps leaves power at 14.
    this.power = 0;
    int num = 1;
    for (int z = 1; z <= 14; z++) {
      if ((tile.value == 0) || (num == tile.value))
        break;
      num = num << 1;
      power++;
    }

		setGravity(Gravity.CENTER);

		width = ui.size / 4;
		height = ui.size / 4;
		margin = ui.getResources().getDimensionPixelSize(R.dimen.tile_marging);

		merge = AnimationUtils.loadAnimation(ui, R.anim.merge);
		appear = AnimationUtils.loadAnimation(ui, R.anim.appear);

		update();
	}

	public void update() {
    // Larger numbers get smaller text: 23 sp up to 64, 21 sp from 128, 18 sp from 1024, and 16 sp
    // from 16384.
    int powerTextSize = 23;
    if (power >= 7)  powerTextSize = 21;
    if (power >= 10) powerTextSize = 18;
    if (power >= 14) powerTextSize = 16;

    setTextSize(TypedValue.COMPLEX_UNIT_SP, powerTextSize);

		if (tile.value > 0) {
			setText("" + tile.value);
    }

		// The colors table has 15 entries, so powers 0 to 14 index it directly; anything past that
		// would use the 2048 color.
		int colorRef = power < colors.length ? colors[power] : R.color.color_2048;
    int color = ui.getResources().getColor(colorRef);
    GradientDrawable background = (GradientDrawable) res.getDrawable(R.drawable.rounded_corners);
		background.setColor(color);
		setBackground(background);

		setTextColor(res.getColor((tile.value < 16) ? R.color.color_text : R.color.color_text_after_16));

		// Each cell is a quarter of the board, inset by the margin on every side. With size 280
		// and margin 4, a tile is 62 px square, and cell (1,2) sits at left 74, top 144.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - 2 * margin, height - 2 * margin, Gravity.TOP);
	  lp.leftMargin = i * width + margin;
		lp.topMargin = j * height + margin;
		setLayoutParams(lp);

		// The flags are cleared after starting the animation, so a later redraw of the same Tile
		// does not replay it.
		if (tile.toAppear) {
			startAnimation(appear);
			tile.toAppear = false;
		}

		if (tile.toMerge) {
			startAnimation(merge);
			tile.toMerge = false;
		}

		invalidate();
	}
}
