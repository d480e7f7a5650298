/*
 * Hosts the 2048 board as a wearable activity. It sizes a square board to the screen, fills it
 * with one TileUI per cell from Game2048, and stores the game as a string in SharedPreferences
 * after each change. Moves arrive through OnSwipeTouchListener, which calls refresh(). Refresh
 * redraws the board, checks for a win or loss once per game, saves, and shifts the old position
 * string into previous, which gives one undo step. dispatchTouchEvent routes touches between the
 * menu overlay, the swipe listener and the score or result popup. onReadyForContent sets prefs,
 * the board and the listener that the other methods use.
 */
package org.ixnotro.game2048;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.activity.InsetActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UI extends InsetActivity {

  private static final boolean D = BuildConfig.DEBUG & false;

  private static final String GAME = "game";

  private SharedPreferences prefs;
  private Vibrator vibrator;

  //
  // view
  //
  protected FrameLayout board;
  private TextView gameoverView;
  private TextView scoreView;

  private DismissOrNewGameOverlayView overlay;
  private OnSwipeTouchListener swipeListener;

  //
  // game & undo
  //
  private Game2048 game = new Game2048();
  /**
   * current and previous hold game.toString() snapshots; previous is the single undo step and is
   * null when there is none.
   */
  private String current;
  private String previous;

  //
  // view
  // sizes that take care of board
  //
  protected int height;
  protected int width;
  public int size;    // dimension of the board
  public int leftOffset;
  public int topOffset;
  public boolean isRound = false;

  /**
   * Set once a win or loss message has been shown, so refresh does not show another until a new
   * game starts.
   */
  private boolean gameoverDisplayedOnce = false;

  @Override
  public void onReadyForContent() {
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    setContentView(R.layout.main);

    doCreate();
  }

  private void doCreate() {
    board = this.findViewById(R.id.board);
    board.removeAllViews();

    board.setOnTouchListener(null);

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point outSize = new Point();
    display.getSize(outSize);

    width = outSize.x;
    height = outSize.y;

    // square board
    size = Math.min(width, height);

    // center the board
    if (width > height) {
      // A 400x320 screen gives size 320 and leftOffset 40.
      leftOffset = (width - height) / 2;
    }
    if (height > width) {
      topOffset = (height - width) / 2;
    }

    boolean round = super.isRound();
    if ("Moto 360".equals(Build.MODEL)) {
      // the Moto 360 is always treated as round
      round = true;
      size = width;
      leftOffset = 0;
    }

    if (round) {
      // shrink the board to 17/20 and center it on the round screen
      leftOffset += 3 * size / 40;
      // The offsets are added before size shrinks, so they use the full size. With size 320, each
      // offset grows by 24 and the board becomes 272 px, 24 px in from each edge.
      topOffset += 3 * size / 40;
      size = 17 * size / 20;
    }

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP);
    lp.leftMargin = leftOffset;
    lp.topMargin = topOffset;
    board.setLayoutParams(lp);

    // Takes the stored position string, null when nothing was saved, and records the result as
    // current so the first move can become previous.
    game.resetGame(load());
    current = game.toString();

    // The listener shares this same Game2048 instance, so moves it makes are seen by populate and
    // refresh.
    swipeListener = new OnSwipeTouchListener(this, game);
    board.setOnTouchListener(swipeListener);
    populate();
  }

  private void populate() {
    board.removeAllViews();
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < 4; i++) {
        Tile tile = game.tileAt(i, j);
        TileUI tileUI = new TileUI(this, tile, i, j);
        board.addView(tileUI);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  //
  // let's play
  //

  public void newGame() {
    prefs.edit().remove(GAME);
    game.resetGame();
    vibrate();
    // A new game clears the undo step and allows the win or loss message again; save() then
    // overwrites the stored game.
    previous = null;
    current = game.toString();
    gameoverDisplayedOnce = false;
    populate();
    save();
  }

  public void refresh() {
    // Clearing these references makes hasOverlay and dispatchTouchEvent treat any popup or menu as
    // closed, since removeAllViews takes them off the board.
    scoreView = null;
    gameoverView = null;
    overlay = null;

    board.removeAllViews();

    game.getDoubledTiles();
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < 4; i++) {
        Tile tile = game.tileAt(i, j);
        TileUI tileUI = new TileUI(this, tile, i, j);
        board.addView(tileUI);
      }
    }
    board.invalidate();

    if (!gameoverDisplayedOnce) {
      if (game.win())
        win();
      if (game.lose())
        gameover();
    }

    save();

    // vibration feedback when the position changed
    String g = game.toString();
    // Only a changed position shifts current into previous and buzzes. A swipe that moves nothing,
    // or one blocked by an overlay, keeps the earlier undo step.
    if (g != null && current != null && !g.contentEquals(current)) {
      previous = current;
      current = g;
      vibrate_short();
    }
  }

  private void save() {
    prefs.edit().putString(GAME, game.toString()).apply();
  }

  private String load() {
    return prefs.getString(GAME, null);
  }

  /**
   * The menu is added on top of the tiles; the next refresh removes it along with the other board
   * views.
   */
  public void quit() {
    overlay = new DismissOrNewGameOverlayView(this);
    overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    board.addView(overlay);
    overlay.show();
  }

  /**
   * While the score shows, hasOverlay blocks moves; clicking it removes the view and calls
   * game.resume().
   */
  public void score() {
    scoreView = (TextView) this.getLayoutInflater().inflate(R.layout.score, null);
    board.addView(scoreView);
    scoreView.setText("" + game.score());
    scoreView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        board.removeView(scoreView);
        scoreView = null;
        game.resume();
      }
    });
  }

  public void win() {
    result("You win!");
  }

  public void gameover() {
    result("Game Over!");
  }

  /**
   * Unlike the score, this popup does not block moves; a swipe redraws the board and drops it.
   */
  public void result(String msg) {
    gameoverDisplayedOnce = true;
    gameoverView = (TextView) this.getLayoutInflater().inflate(R.layout.gameover, null);
    board.addView(gameoverView);
    gameoverView.setText(msg);
    gameoverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        board.removeView(gameoverView);
        gameoverView = null;
      }
    });
  }

  //
  // touch handling
  //

  //
  // every event passes through dispatchTouchEvent:
  // first the visible overlay, then the swipe listener, then a popup that still shows,
  // so that a tap reaches it (a swipe has closed it through refresh).
  //
  // the overlay is skipped while the score or the endgame popup is shown
  //
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean done = false;
    if (scoreView == null && gameoverView == null) {
      if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
        done = (overlay.dispatchTouchEvent(ev));
      }
    }
    // The popup is picked before the swipe listener runs, because a swipe's refresh sets both
    // fields to null. The getParent check then skips a popup that refresh removed.
    TextView popup = scoreView != null ? scoreView : gameoverView;
    if (!done) {
      done = swipeListener.onTouch(ev);
    }
    if (popup != null && popup.getParent() == board) {
      // Shifts the coordinates into board space for the popup, then back again so super gets the
      // original location.
      ev.offsetLocation(-board.getLeft(), -board.getTop());
      popup.dispatchTouchEvent(ev);
      ev.offsetLocation(board.getLeft(), board.getTop());
    }
    // super only gets the event when neither the overlay nor the gesture detector handled it.
    if (!done) {
      done = super.dispatchTouchEvent(ev);
    }
    return done;
  }

  public boolean hasOverlay() {
    return (scoreView != null || (overlay != null && overlay.getVisibility() == View.VISIBLE));
  }

  //
  // undo
  //

  public boolean canUndo() {
    return (previous != null);
  }

  public void undo() {
    // Restores the stored string and clears previous, so only one step back is possible, then
    // rebuilds the tiles.
    if (previous != null && previous.isEmpty() == false) {
      vibrate();
      game.resetGame(previous);
      save();
      current = game.toString();
      previous = null;
      populate();
    }
  }

  //
  // vibrator feature
  //
  public void vibrate_short() {
    if (vibrator != null) {
      // A 12 ms tick marks a changed position; vibrate() uses 20 ms for a new game and for undo.
      vibrator.vibrate(12);
    }
  }

  public void vibrate() {
    if (vibrator != null) {
      vibrator.vibrate(20);
    }
  }

}
