/*
 * Shows a full-screen menu over the board. The menu stays hidden until show() fades it in. After
 * that, the position of each touch-down picks an action on the hosting UI activity: the side
 * margins dismiss the menu, the top third undoes, the bottom third starts a new game, and the
 * middle band finishes the activity. The undo control is dimmed when UI reports that no undo is
 * stored. Both show() and the touch handler call ui, which is only set when the context is a UI.
 */
package org.ixnotro.game2048;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DismissOrNewGameOverlayView extends FrameLayout {

  private UI ui;

  private final View undo;

  public DismissOrNewGameOverlayView(Context context) {
    this(context, null, 0);
  }

  public DismissOrNewGameOverlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (context instanceof UI) {
      this.ui = (UI) context;
    }

    LayoutInflater.from(context).inflate(R.layout.menu, this, true);

    setBackgroundResource(R.color.dismiss_overlay_bg);
    setClickable(true);
    setVisibility(GONE);

    this.undo = findViewById(R.id.undo);
  }

  public void show() {
    setAlpha(0);
    setVisibility(VISIBLE);

    animate().alpha(1).setDuration(200).start();

    // Shows undo at 30% opacity when no previous position is stored.
    undo.setAlpha(ui.canUndo() ? 1.0f : 0.3f);
  }

  /**
   * Fades out over 200 ms, then marks the view GONE and puts alpha back to 1.
   */
  private void hide() {
    animate()
            .alpha(0)
            .setDuration(200)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1);
                }
            })
            .start();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    // Only ACTION_DOWN is consumed; other actions return false, so UI's dispatcher passes them on
    // to the swipe listener.
    boolean isDone = true;
    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int) e.getX();
      // Touches within 50 px of either side dismiss the menu; on a 320 px wide view that is x
      // below 50 or above 270.
      if (x < 50 || x > this.getWidth() - 50) {
        hide();
      } else {
        int y = (int) e.getY();
        // Splits the height in thirds: on a 300 px view, y under 100 undoes, y over 200 starts a
        // new game, and the band between finishes the activity.
        if (y < this.getHeight() / 3) {
          ui.undo();
          hide();
        } else if (y > ( 2 * this.getHeight() / 3)) {
          ui.newGame();
          hide();
        } else {
          ui.finish();
          ui.vibrate_short();
        }
      }
    } else {
      isDone = false;
    }
    return isDone;
  }

}
