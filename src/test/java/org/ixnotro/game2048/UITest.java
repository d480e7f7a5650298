/*
 * Drives the UI activity through synthetic touch streams and checks what it shows, what it saves
 * under "game" in the default shared preferences, and what the shadow vibrator recorded. Each test
 * seeds a snapshot in preferences before building the activity. It then sends events straight to
 * dispatchTouchEvent and advances the paused main looper so delayed work can run. Board cells are
 * read as the first sixteen children of ui.board, row by row; the popup and menu are found among
 * the other children.
 */
package org.ixnotro.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The jobs, each driven by touch events sent to UI.dispatchTouchEvent, on a 320 px square watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class UITest {

  /**
   * Two 2s at the left of the top row and score 0, so one left swipe merges them into a 4.
   */
  private static final String TWOS = "2 2 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";

  private ActivityController<UI> controller;
  private UI ui;

  private void start(String game) {
    // A null game writes nothing, leaving whatever the preferences already hold.
    if (game != null)
      prefs().edit().putString("game", game).commit();
    controller = Robolectric.buildActivity(UI.class).setup();
    ui = controller.get();
  }

  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  private void send(long down, long at, int action, float x, float y) {
    // All events of one gesture share the down time, while at sets each event's own time;
    // metaState is 0.
    MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
    ui.dispatchTouchEvent(e);
    e.recycle();
  }

  /**
   * Moves the main looper's clock forward, running posted and delayed messages that fall due in
   * that span.
   */
  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void fling(float x0, float y0, float x1, float y1) {
    long t = SystemClock.uptimeMillis();
    send(t, t, MotionEvent.ACTION_DOWN, x0, y0);
    // A 200 px straight track covered in 40 ms, with a midway move, gives a fast fling; the second
    // call's 20 px track is too short to count.
    send(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
    send(t, t + 30, MotionEvent.ACTION_MOVE, x1, y1);
    send(t, t + 40, MotionEvent.ACTION_UP, x1, y1);
    idle(1000);
  }

  private void tap(float x, float y) {
    long t = SystemClock.uptimeMillis();
    send(t, t, MotionEvent.ACTION_DOWN, x, y);
    send(t, t + 20, MotionEvent.ACTION_UP, x, y);
    idle(1000);
  }

  private void doubleTap() {
    long t = SystemClock.uptimeMillis();
    send(t, t, MotionEvent.ACTION_DOWN, 160, 160);
    send(t, t + 20, MotionEvent.ACTION_UP, 160, 160);
    // The second touch comes 80 ms after the first, inside the default 300 ms double-tap timeout.
    send(t + 80, t + 80, MotionEvent.ACTION_DOWN, 160, 160);
    send(t + 80, t + 100, MotionEvent.ACTION_UP, 160, 160);
    idle(1000);
  }

  private void longPress() {
    long t = SystemClock.uptimeMillis();
    send(t, t, MotionEvent.ACTION_DOWN, 160, 160);
    // The finger is held still for a full second before lifting, longer than the default
    // long-press timeout.
    idle(1000);
    send(t, t + 1000, MotionEvent.ACTION_UP, 160, 160);
    idle(1000);
  }

  /** The text of the tile in column i, row j. */
  private String cell(int i, int j) {
    // Child 4*j+i, so cell(1, 0) is child 1 and cell(0, 3) is child 12.
    return ((TextView) ui.board.getChildAt(4 * j + i)).getText().toString();
  }

  private int tiles() {
    int n = 0;
    for (int k = 0; k < 16; k++)
      n += cell(k % 4, k / 4).isEmpty() ? 0 : 1;
    return n;
  }

  /** The text of the popup over the board, or null. */
  private String popup() {
    for (int k = 0; k < ui.board.getChildCount(); k++) {
      View v = ui.board.getChildAt(k);
      // TileUI is itself a TextView, so tiles must be excluded; the first other TextView child is
      // taken as the popup.
      if (v instanceof TextView && !(v instanceof TileUI))
        return ((TextView) v).getText().toString();
    }
    return null;
  }

  private DismissOrNewGameOverlayView menu() {
    for (int k = 0; k < ui.board.getChildCount(); k++) {
      View v = ui.board.getChildAt(k);
      // A hidden menu can stay among the children, so only a visible one counts.
      if (v instanceof DismissOrNewGameOverlayView && v.getVisibility() == View.VISIBLE)
        return (DismissOrNewGameOverlayView) v;
    }
    return null;
  }

  private long vibrated() {
    return shadowOf((Vibrator) ui.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
  }

  @Test
  public void startShowsSquareBoardWithTwoTiles() {
    start(null);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ui.board.getLayoutParams();
    // 320dp at Robolectric's default mdpi density is 320 px, so the board fills the square screen.
    assertEquals(320, lp.width);
    assertEquals(320, lp.height);
    assertEquals(16, ui.board.getChildCount());
    assertEquals(2, tiles());
  }

  @Test
  @Config(qualifiers = "+round")
  public void roundScreenShrinksBoardTo17Twentieths() {
    start(null);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ui.board.getLayoutParams();
    // 17/20 of 320 is 272, and the 48 px left over splits into a 24 px margin on each side.
    assertEquals(272, lp.width);
    assertEquals(24, lp.leftMargin);
    assertEquals(24, lp.topMargin);
  }

  @Test
  public void tileColourTextAndSizeFollowTheValue() {
    start(null);
    int[] values = {0, 8, 16, 128, 1024, 16384};
    int[] colours = {R.color.color_empty, R.color.color_8, R.color.color_16, R.color.color_128, R.color.color_1024, R.color.color_16384};
    // In pixels: 23 for empty and up to two digits, 21 for three, 18 for four and 16 for five.
    int[] sizes = {23, 23, 23, 21, 18, 16};
    for (int k = 0; k < values.length; k++) {
      // Tiles are built directly rather than read from the board, so any value can be checked
      // without playing up to it.
      TileUI tile = new TileUI(ui, new Tile(values[k]), 0, 0);
      assertEquals(values[k] == 0 ? "" : "" + values[k], tile.getText().toString());
      assertEquals(ui.getColor(colours[k]), ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor());
      assertEquals(ui.getColor(values[k] < 16 ? R.color.color_text : R.color.color_text_after_16), tile.getCurrentTextColor());
      assertEquals(sizes[k], tile.getTextSize(), 0);
    }
  }

  @Test
  public void swipeInEachDirectionMergesScoresVibratesAndSaves() {
    // a 2 in each corner; each swipe merges a different pair of them
    String corners = "2 0 0 2 0 0 0 0 0 0 0 0 2 0 0 2 0";
    // Each row is x0, y0, x1, y1 for right-to-left, left-to-right, bottom-to-top and
    // top-to-bottom: a 200 px drag through the centre.
    float[][] flings = {{260, 160, 60, 160}, {60, 160, 260, 160}, {160, 260, 160, 60}, {160, 60, 160, 260}};
    // Column and row of the two expected 4s; for example, left merges each row's corner pair into
    // (0, 0) and (0, 3), and up merges each column's pair into (0, 0) and (3, 0).
    int[][] fours = {{0, 0, 0, 3}, {3, 0, 3, 3}, {0, 0, 3, 0}, {0, 3, 3, 3}};
    for (int d = 0; d < 4; d++) {
      start(corners);
      float[] f = flings[d];
      fling(f[0], f[1], f[2], f[3]);
      assertEquals("4", cell(fours[d][0], fours[d][1]));
      assertEquals("4", cell(fours[d][2], fours[d][3]));
      // The two 4s plus the tile added after the move.
      assertEquals(3, tiles());
      assertEquals(12, vibrated());
      // Two merges of 4 make the saved score 8.
      assertTrue(prefs().getString("game", "").endsWith(" 8"));
    }
  }

  @Test
  public void tooShortOrDiagonalFlingMovesNothing() {
    start(TWOS);
    // A 20 px drag followed by a diagonal one; the assertions require that neither moves the board
    // nor rewrites the saved snapshot.
    fling(100, 160, 80, 160);
    fling(200, 200, 100, 100);
    assertEquals("2", cell(1, 0));
    assertEquals(0, vibrated());
    assertEquals(TWOS, prefs().getString("game", null));
  }

  @Test
  public void restartBringsBackTheSavedGame() {
    start(TWOS);
    fling(260, 160, 60, 160);
    String saved = prefs().getString("game", null);
    // recreate destroys and rebuilds the activity, so the fresh instance has to read the board
    // back from preferences.
    controller.recreate();
    ui = controller.get();
    assertEquals(saved, prefs().getString("game", null));
    assertEquals("4", cell(0, 0));
    assertEquals(2, tiles());
    doubleTap();
    // The popup shows the restored score: 4 from the one merge.
    assertEquals("4", popup());
  }

  @Test
  public void doubleTapShowsScoreUntilTapOrSwipe() {
    start("2 2 0 0 0 0 0 0 0 0 0 0 0 0 0 0 36");
    doubleTap();
    assertEquals("36", popup());
    // a swipe closes it without moving
    fling(260, 160, 60, 160);
    assertNull(popup());
    // The 2 still in column 1 shows the swipe that closed the popup did not reach the game.
    assertEquals("2", cell(1, 0));
    doubleTap();
    // A single tap closes the popup too, after which swipes play again.
    tap(160, 160);
    assertNull(popup());
    fling(260, 160, 60, 160);
    assertEquals("4", cell(0, 0));
  }

  @Test
  public void endOfGamePopupsShowOnceAndCloseOnTap() {
    start("1024 1024 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0");
    // Merging the two 1024s makes 2048.
    fling(260, 160, 60, 160);
    assertEquals("You win!", popup());
    // moves go on under it, and it does not come back
    String won = prefs().getString("game", null);
    fling(160, 60, 160, 260);
    assertNotEquals(won, prefs().getString("game", null));
    assertNull(popup());

    // Swiping right shifts 32 64 128 one place, and the new 2 or 4 lands in column 0 of row 3,
    // where neither neighbour, 8 above nor 32 beside, matches it; the board is full and lost
    // whichever tile comes.
    start("8 16 8 16 16 8 16 8 8 16 8 16 32 64 128 0 0");
    fling(60, 160, 260, 160);
    assertEquals("Game Over!", popup());
    tap(160, 160);
    assertNull(popup());
    // Nothing can move now, so the closed popup stays closed.
    fling(60, 160, 260, 160);
    assertNull(popup());
  }

  @Test
  public void longPressOpensMenuOnlyWithAStillFinger() {
    start(null);
    longPress();
    assertEquals(1.0f, menu().getAlpha(), 0);
    // Undo is dimmed to 0.3 while no move has been made; after a move, undoGoesOneStepBack finds
    // it at 1.0.
    assertEquals(0.3f, menu().findViewById(R.id.undo).getAlpha(), 0);
    tap(20, 160);
    long t = SystemClock.uptimeMillis();
    // The press drifts 40 px within 50 ms and is then held, so no menu must open.
    send(t, t, MotionEvent.ACTION_DOWN, 160, 160);
    send(t, t + 50, MotionEvent.ACTION_MOVE, 200, 160);
    idle(1000);
    assertNull(menu());
  }

  @Test
  public void menuSidesOnlyCloseItAndTheMiddleQuits() {
    start(TWOS);
    longPress();
    // Taps near the top-left and bottom-right corners close the menu without touching the game;
    // the centre finishes the activity.
    tap(20, 30);
    assertNull(menu());
    longPress();
    tap(300, 300);
    assertNull(menu());
    assertFalse(ui.isFinishing());
    assertEquals(TWOS, prefs().getString("game", null));
    longPress();
    tap(160, 160);
    assertTrue(ui.isFinishing());
  }

  @Test
  public void undoGoesOneStepBack() {
    start(TWOS);
    fling(260, 160, 60, 160);
    longPress();
    assertEquals(1.0f, menu().findViewById(R.id.undo).getAlpha(), 0);
    // The top-centre tap is undo; it restores the snapshot from before the swipe.
    tap(160, 30);
    assertNull(menu());
    assertEquals("2", cell(1, 0));
    assertEquals(TWOS, prefs().getString("game", null));
    assertEquals(20, vibrated());
    // a second undo does nothing
    longPress();
    assertEquals(0.3f, menu().findViewById(R.id.undo).getAlpha(), 0);
    // After one undo there is nothing left to go back to, so the board and the snapshot stay the
    // same.
    tap(160, 30);
    assertEquals("2", cell(1, 0));
    assertEquals(TWOS, prefs().getString("game", null));
  }

  @Test
  public void newGameStartsFreshWithoutUndo() {
    start("2 2 0 0 0 0 0 0 0 0 0 0 0 0 0 0 100");
    fling(260, 160, 60, 160);
    longPress();
    // The bottom-centre tap starts a new game: two fresh tiles, score 0 saved, and undo dimmed
    // again.
    tap(160, 300);
    assertEquals(2, tiles());
    assertTrue(prefs().getString("game", "").endsWith(" 0"));
    longPress();
    assertEquals(0.3f, menu().findViewById(R.id.undo).getAlpha(), 0);
  }
}
