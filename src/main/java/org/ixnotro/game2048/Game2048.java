/*
 * Holds a 2048 board as sixteen mutable Tile cells plus a score, and applies swipes to it. The
 * four public moves all go through move, which uses at to walk every row or column as a line
 * starting at the target wall, so one merge loop serves all directions. After a change, move
 * records merged cells in doubled and calls addTile. toString and resetGame(String) write and read
 * the same seventeen-number snapshot, so a board can be saved and restored. doubled is cleared on
 * every move and reset, so it only ever reflects the latest one.
 */
package org.ixnotro.game2048;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The game model: a 4x4 grid of Tile, tiles[i][j] being column i, row j, and the score.
 */
public class Game2048 {

  private static final int LEFT = 0;
  private static final int RIGHT = 1;
  private static final int UP = 2;
  private static final int DOWN = 3;

  /**
   * Cells are replaced only by resetGame; moves change their value fields in place, so a Tile
   * obtained from tileAt stays the same cell until the next reset.
   */
  private final Tile[][] tiles = new Tile[4][4];
  /**
   * The same list object is handed out by getDoubledTiles, so a caller holding it sees it cleared
   * and refilled by later moves and resets.
   */
  private final List<Tile> doubled = new ArrayList<>();
  private final Random random = new Random();
  private int score;

  public Game2048() {
    resetGame();
  }

  /**
   * An empty board, score 0, and two new tiles.
   */
  public void resetGame() {
    resetGame(null);
  }

  /**
   * Reads back a toString() snapshot; null starts a new game.
   */
  public void resetGame(String snapshot) {
    doubled.clear();
    if (snapshot == null) {
      for (int i = 0; i < 4; i++)
        for (int j = 0; j < 4; j++)
          tiles[i][j] = new Tile();
      score = 0;
      addTile();
      addTile();
      return;
    }
    // The snapshot needs at least seventeen space-separated integers or parsing throws; index
    // 4*j+i reads the cells row by row, so for example entry 6 is column 2, row 1, and entry 16 is
    // the score.
    String[] values = snapshot.split(" ");
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        tiles[i][j] = new Tile(Integer.parseInt(values[4 * j + i]));
    score = Integer.parseInt(values[16]);
  }

  /**
   * The 16 values row by row, then the score, separated by spaces.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int j = 0; j < 4; j++)
      for (int i = 0; i < 4; i++)
        sb.append(tiles[i][j].value).append(' ');
    return sb.append(score).toString();
  }

  public Tile tileAt(int i, int j) {
    return tiles[i][j];
  }

  public void left() {
    move(LEFT);
  }

  public void right() {
    move(RIGHT);
  }

  public void up() {
    move(UP);
  }

  public void down() {
    move(DOWN);
  }

  /**
   * The tiles that the last move doubled.
   */
  public List<Tile> getDoubledTiles() {
    return doubled;
  }

  public boolean win() {
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        if (tiles[i][j].value == 2048)
          return true;
    return false;
  }

  public boolean lose() {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        int value = tiles[i][j].value;
        // Checking only the right and lower neighbour still covers every adjacent pair once; an
        // empty cell or an equal neighbour means some move is still possible.
        if (value == 0
                || (i < 3 && tiles[i + 1][j].value == value)
                || (j < 3 && tiles[i][j + 1].value == value))
          return false;
      }
    }
    return true;
  }

  public int score() {
    return score;
  }

  /**
   * Called when the score popup closes. The model never pauses, so there is nothing to resume.
   */
  public void resume() {
  }

  /**
   * The tile at place n of line k, place 0 being against the wall that the move pushes towards.
   */
  private Tile at(int side, int k, int n) {
    // For example, place 0 of line k is tiles[3][k], the rightmost cell, for RIGHT, and
    // tiles[k][3], the bottom cell, for DOWN.
    switch (side) {
      case LEFT:  return tiles[n][k];
      case RIGHT: return tiles[3 - n][k];
      case UP:    return tiles[k][n];
      default:    return tiles[k][3 - n];
    }
  }

  /**
   * Slides every line towards the side, merging each pair once, the pair nearest the wall first;
   * one new tile lands when anything moved.
   */
  private void move(int side) {
    doubled.clear();
    boolean moved = false;
    for (int k = 0; k < 4; k++) {
      int free = 0;               // next place to fill
      boolean mergeable = false;  // whether the tile at free - 1 may still merge
      for (int n = 0; n < 4; n++) {
        Tile from = at(side, k, n);
        if (from.isEmpty())
          continue;
        int value = from.value;
        // The source is emptied first, so a tile that stays put (free == n) is written straight
        // back into its own cell below.
        from.value = 0;
        Tile last = free > 0 ? at(side, k, free - 1) : null;
        // last is non-null here because mergeable only becomes true after free has advanced;
        // clearing mergeable after a merge stops a merged tile merging again in the same move, so
        // 2 2 2 2 pushed left gives 4 4, not 8.
        if (mergeable && last.value == value) {
          last.value *= 2;
          last.toMerge = true;
          score += last.value;
          doubled.add(last);
          mergeable = false;
          moved = true;
        } else {
          at(side, k, free).value = value;
          // A tile counts as moved only if it lands in another cell; a merge always counts.
          moved |= free != n;
          free++;
          mergeable = true;
        }
      }
    }
    // When nothing changed, no tile is added, so a swipe against an already packed wall leaves the
    // board exactly as it was.
    if (moved)
      addTile();
  }

  /**
   * A 2, or one time in ten a 4, on a random empty cell.
   */
  private void addTile() {
    List<Tile> empty = new ArrayList<>();
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        if (tiles[i][j].isEmpty())
          empty.add(tiles[i][j]);
    // With no empty cell, nothing is added.
    if (empty.isEmpty())
      return;
    Tile tile = empty.get(random.nextInt(empty.size()));
    tile.value = random.nextInt(10) == 0 ? 4 : 2;
    // This class only sets toAppear, just as move only sets toMerge.
    tile.toAppear = true;
  }
}
