/*
 * Turns touches on the board into game moves and menu actions through a GestureDetector. A fling
 * along its dominant axis moves the tiles, a double tap shows the score, and a long press that
 * stays put opens the quit menu. Each swipe handler skips the move while UI reports an overlay,
 * but still calls ui.refresh(), which redraws and saves the board. UI calls onTouch(MotionEvent)
 * directly from its dispatchTouchEvent, and the View.OnTouchListener form feeds the same detector.
 */
package org.ixnotro.game2048;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

  private static final boolean D = BuildConfig.DEBUG & false;

  private final UI ui;
  private final Game2048 game;

  private final GestureDetector gestureDetector;

  public OnSwipeTouchListener(UI ui, Game2048 game) {
    this.ui = ui;
    this.game = game;

    gestureDetector = new GestureDetector(ui, new GestureListener());
  }

  public void onSwipeLeft() {
    if (!ui.hasOverlay())
      game.left();
    ui.refresh();
  }

  public void onSwipeRight() {
    if (!ui.hasOverlay())
      game.right();
    ui.refresh();
  }

  public void onSwipeDown() {
    if (!ui.hasOverlay())
      game.down();
    ui.refresh();
  }

  public void onSwipeUp() {
    if (!ui.hasOverlay())
      game.up();
    ui.refresh();
  }

  public boolean onTouch(MotionEvent e) {
    return gestureDetector.onTouchEvent(e);
  }

  public boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_DISTANCE_THRESHOLD = 30;
    private static final int SWIPE_VELOCITY_THRESHOLD = 30;

    /**
     * Position of the latest down event, kept so onLongPress can measure how far the finger
     * drifted.
     */
    private int downX;
    private int downY;

    @Override
    public boolean onDown(MotionEvent e) {
      this.downX = (int)e.getX();
      this.downY = (int)e.getY();
      // Returning true makes onTouch report the down event as handled, so the view keeps getting
      // the rest of the gesture.
      return true;
    }

    @Override
    public boolean onContextClick(MotionEvent e) {
      Log.d("event", "onContextClick");
      return super.onContextClick(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
      Log.d("event", "downX : " + this.downX + ", x : " + e.getX());
      // A long press counts only if the finger stayed within 20 px of the down point on both axes.
      if ((Math.abs(e.getX() - this.downX) > 20) || (Math.abs(e.getY() - this.downY) > 20)) return;
      ui.quit();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      ui.score();
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = true;
      float diffY = e2.getY() - e1.getY();
      float diffX = e2.getX() - e1.getX();
      // The larger displacement picks the axis, and it must exceed 30 px: dx=-80, dy=20 is a left
      // swipe, while dx=25, dy=10 does nothing.
      if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD) {
        if (diffX > 0) {
          onSwipeRight();
        } else {
          onSwipeLeft();
        }
      }
      else if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD) {
        // Screen y grows downward, so a positive diffY is a downward swipe.
        if (diffY > 0) {
          onSwipeDown();
        } else {
          onSwipeUp();
        }
      }
      else {
        // Diagonal-equal or short drags are reported as not handled.
        result = false;
      }
      return result;
    }
  }

}
