/*
 * Tests the model alone. Each test builds a Game2048 from a snapshot string, applies moves, and
 * checks cells, score, merged tiles and the win and lose checks. Snapshots list the grid row by
 * row and then the score, so the same string reads back through toString.
 */
package org.ixnotro.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game2048Test {

  private static Game2048 game(String snapshot) {
    // The constructor adds two random tiles, but resetGame then overwrites every cell from the
    // snapshot, so the starting board is fully fixed.
    Game2048 game = new Game2048();
    game.resetGame(snapshot);
    return game;
  }

  private static int tiles(Game2048 game) {
    int n = 0;
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        n += game.tileAt(i, j).isEmpty() ? 0 : 1;
    return n;
  }

  @Test
  public void eachTileMergesOnceThePairNearestTheWallFirst() {
    // rows: 2 2 2 2 | 2 2 2 . | 4 4 8 . | . . . 2
    Game2048 game = game("2 2 2 2 2 2 2 0 4 4 8 0 0 0 0 2 0");
    game.left();
    // After left: 2 2 2 2 gives 4 4; 2 2 2 gives 4 2, the far 2 being left over; and 4 4 8 gives 8
    // 8, because the new 8 may not merge with the old one.
    int[][] rows = {{4, 4}, {4, 2}, {8, 8}, {2}};
    for (int j = 0; j < 4; j++)
      for (int i = 0; i < rows[j].length; i++)
        assertEquals(rows[j][i], game.tileAt(i, j).value);
    // Each merge adds its new value: 4 and 4 from row 0, 4 from row 1 and 8 from row 2, 20 in all.
    assertEquals(4 + 4 + 4 + 8, game.score());
    assertEquals(4, game.getDoubledTiles().size());
    // The 8 in column 0 came from the merge; the 8 beside it only slid.
    assertTrue(game.tileAt(0, 2).toMerge);
    assertFalse(game.tileAt(1, 2).toMerge);
    // seven tiles and the new one
    assertEquals(8, tiles(game));
  }

  @Test
  public void aMoveThatChangesNothingAddsNothing() {
    String snapshot = "2 4 0 0 8 0 0 0 0 0 0 0 0 0 0 0 12";
    Game2048 game = game(snapshot);
    // Neither move changes anything: 2 4 and 8 are already packed left and up with no equal
    // neighbours, so no random tile is added and the snapshot is unchanged.
    game.left();
    game.up();
    assertEquals(snapshot, game.toString());
    assertTrue(game.getDoubledTiles().isEmpty());
  }

  @Test
  public void winNeeds2048AndLoseNeedsAFullBoardWithoutPairs() {
    String top = "2 4 8 16 32 64 128 256 2 4 8 16 ";
    // Rows 2 4 8 16 / 32 64 128 256 repeated twice fill the board with no equal neighbours.
    assertTrue(game(top + "32 64 128 256 0").lose());
    assertFalse(game(top + "32 64 128 256 0").win());
    // a pair in a row, a pair in a column, an empty cell
    assertFalse(game(top + "32 64 256 256 0").lose());
    assertFalse(game(top + "2 64 128 256 0").lose());
    assertFalse(game(top + "0 64 128 256 0").lose());
    assertTrue(game("0 0 0 0 0 0 2048 0 0 0 0 0 0 0 0 0 0").win());
  }

  @Test
  public void snapshotKeepsPlacesAndScore() {
    Game2048 game = game("0 2 0 0 0 0 0 0 0 0 0 0 4 0 0 0 52");
    assertEquals(2, game.tileAt(1, 0).value);
    assertEquals(4, game.tileAt(0, 3).value);
    assertEquals(52, game.score());
    assertEquals("0 2 0 0 0 0 0 0 0 0 0 0 4 0 0 0 52", game.toString());
    game.resetGame(null);
    assertEquals(0, game.score());
    assertEquals(2, tiles(game));
  }
}
