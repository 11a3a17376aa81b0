/*
 * Loads a tile map from a resource, keeps a camera over it, and queues the backdrop, the tiles and
 * a few composed figures for drawing through SpriteEffects. loadMap does three things: it clears
 * the shared ActionQueue object arrays, reads the chosen map file into tiles, tileAttrs and
 * tileNames, and loads the tile images. Only after that do paint, the camera methods and the tile
 * queries have data to work on. The camera position and view size are static, so every instance
 * and the static drawing helpers share them. The query methods turn a pixel point into a cell and
 * test attribute bits of that cell's tile, while triggerSign and checkHitRegion test the player
 * box against object lists held by ActionQueue.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
   /**
    * Horizontal distance in pixels that the camera keeps between the followed point and the view
    * edge it faces; offsetY is the distance kept from the top edge.
    */
   public int offsetX = 75;
   public int offsetY = 140;
   public static int viewWidth;
   public static int viewHeight;
   /**
    * Map size in 16 pixel cells: index 0 is the column count and index 1 the row count.
    */
   public int[] mapSize = new int[2];
   /**
    * Attribute bits per tile image, indexed by the low byte of a tile value and tested by the
    * query methods.
    */
   public short[] tileAttrs;
   public String[] tileNames;
   /**
    * Top left of the view in map pixels; the instance methods write it through this, which still
    * reaches the one static field.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * One value per cell, stored column by column, so cell = column * mapSize[1] + row; -1 marks an
    * empty cell.
    */
   public short[] tiles;
   public byte mapId;
   public ActionQueue game;
   public short layer1X = 0;
   public short layer1Y = -128;
   public short layer2X = 0;
   public short layer2Y = -128;
   /**
    * Most pixels the camera moves per followPlayer call before it snaps onto its target.
    */
   public static byte scrollSpeed = 20;
   public int signY = 0;
   public int signX = 0;
   /**
    * Horizontal nudges for the sign position, indexed by the third value of the matched
    * backgroundLayer entry.
    */
   public byte[] signOffsets;
   public int hitY = 0;
   public int hitX = 0;


   /**
    * While tiles is null, paint draws no tiles and the null-guarded queries answer as if no map
    * were loaded.
    */
   public final void releaseTiles() {
      this.tiles = null;
      System.gc();
   }

   /**
    * Sets the shared view size and puts the camera at the map origin; no map data exists until
    * loadMap runs.
    */
   public TileMap(int width, int height, ActionQueue game) {
      this.game = game;
      viewWidth = width;
      viewHeight = height;
      setCamera(0, 0);
   }

   public static void setCamera(int x, int y) {
      cameraX = x;
      cameraY = y;
   }

   /**
    * The per-map object arrays are nulled and both vectors emptied first, so nothing from the
    * previous map survives, even for ids that set no objects. Ids 11 and 12 read the same file.
    * For an id outside 0 to 21 no file is read and tiles stays null.
    */
   public final void loadMap(int id) {
      this.mapId = (byte)id;
      releaseTiles();
      this.game.bonuses = null;
      this.game.decorLayer = null;
      this.game.bullets = null;
      this.game.lightLayer = null;
      this.game.pipes = null;
      this.game.clouds = null;
      this.game.doors = null;
      this.game.backgroundLayer = null;
      this.game.groundLayer = null;
      this.game.heightLayer = null;
      this.game.checkpoints = null;
      this.game.trapLayer = null;
      this.game.blocks = null;
      this.game.fireballs = null;
      this.game.trapLayer = null;
      this.game.gates = null;
      this.game.flames = null;
      this.game.entityLayer = null;
      this.game.ceilings = null;
      this.game.roofLayer = null;
      this.game.visibleLayer = null;
      this.game.effects.removeAllElements();
      this.game.sprites.removeAllElements();
      // readMapFile must run before loadMapImages because it fills tileNames; the hard coded
      // object arrays can be set on either side of it, since readMapFile does not touch them.
      switch(this.mapId) {
      case 0:
         readMapFile("/map/juqing.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 1:
         this.game.trapLayer = new int[][]{{78, 273, 0, 4}, {576, 272, 0, 2}, {703, 273, 0, 2}, {813, 288, 0, 8}, {878, 290, 0, 2}, {904, 274, 0, 14}, {927, 261, 0, 2}};
         this.game.blocks = new int[][]{{36, 273, 0, 14}, {91, 230, 0, 14}, {150, 270, 0, 14}, {222, 283, 0, 14}, {289, 242, 0, 14}, {384, 226, 0, 14}, {457, 247, 0, 14}, {541, 272, 0, 14}, {637, 265, 0, 14}, {742, 264, 0, 14}, {688, 218, 0, 14}, {809, 239, 0, 14}, {880, 268, 0, 14}, {948, 239, 0, 14}, {1030, 266, 0, 14}, {1114, 232, 0, 14}};
         this.game.bonuses = new int[][]{{982, 336, 0, 23}};
         readMapFile("/map/jiaoxue.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 2:
         readMapFile("/map/guodu.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 3:
         this.game.trapLayer = new int[][]{{234, 220, 0, 4}};
         readMapFile("/map/hai1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 4:
         readMapFile("/map/hai2.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 5:
         readMapFile("/map/hai3.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 6:
         readMapFile("/map/hai4.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 7:
         readMapFile("/map/senlin1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 8:
         readMapFile("/map/senlin2.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         this.game.ceilings = new short[][]{{886, 289, 0, 0}};
         this.game.roofLayer = new int[][]{{1317, 437, 0, 0}};
         return;
      case 9:
         readMapFile("/map/senlin3.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         this.game.roofLayer = new int[][]{{369, 435, 0, 0}, {798, 306, 0, 0}};
         return;
      case 10:
         readMapFile("/map/senlin4.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         this.game.ceilings = new short[][]{{452, -2, 0, 0}, {681, 2, 0, 0}, {1583, 352, 0, 0}};
         this.game.roofLayer = new int[][]{{897, 240, 0, 0}, {1091, 434, 0, 0}, {1265, 435, 0, 0}};
         return;
      case 11:
         readMapFile("/map/boss.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 12:
         readMapFile("/map/boss.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 13:
         readMapFile("/map/xinhai0.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 14:
         readMapFile("/map/xinhai1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 15:
         readMapFile("/map/xinhai2.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 16:
         readMapFile("/map/xinsenlin0.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 17:
         readMapFile("/map/xinsenlin1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 18:
         readMapFile("/map/shinei0.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         this.game.ceilings = new short[][]{{2080, 47, 0, 0}, {2208, 49, 0, 0}};
         this.game.roofLayer = new int[][]{{1341, 257, 0, 0}, {1453, 257, 0, 0}};
         return;
      case 19:
         readMapFile("/map/shinei1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         this.game.ceilings = new short[][]{{591, 562, 0, 0}, {1089, 561, 0, 0}, {1647, 463, 0, 0}};
         this.game.roofLayer = new int[][]{{2141, 467, 0, 0}, {1926, 290, 0, 0}, {1690, 289, 0, 0}, {1437, 290, 0, 0}, {2350, 114, 0, 0}, {2478, 114, 0, 0}};
         return;
      case 20:
         readMapFile("/map/tingyuan0.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
         return;
      case 21:
         readMapFile("/map/tingyuan1.bin");
         SpriteEffects.loadMapImages(this.tileNames, 1);
      }

   }

   /**
    * Queues image 77 as a 3 by 3 grid of 128 pixel cells placed relative to the camera, then
    * drifts the grid one pixel left and one pixel down per call. layer1X runs from 0 to -128 and
    * layer1Y from -128 to 0 before each wraps, a shift of one cell.
    */
   private void scrollLayer1() {
      for(int row = 0; row < 3; ++row) {
         for(int column = 0; column < 3; ++column) {
            SpriteEffects.addImage(77, cameraX + this.layer1X + column * 128, cameraY + this.layer1Y + row * 128, Graphics.TOP | Graphics.LEFT, (byte)0, 10);
         }
      }

      // The wrap is tested before the step, so a bound is drawn once before the reset: layer1X is
      // drawn at -128, and the next call draws it at -1.
      if(this.layer1X <= -128) {
         this.layer1X = 0;
      }

      if(this.layer1Y >= 0) {
         this.layer1Y = -128;
      }

      --this.layer1X;
      ++this.layer1Y;
   }

   /**
    * Same grid as scrollLayer1, but for image 76 on layer 11, moving three pixels per call on each
    * axis.
    */
   private void scrollLayer2() {
      for(int row = 0; row < 3; ++row) {
         for(int column = 0; column < 3; ++column) {
            SpriteEffects.addImage(76, cameraX + this.layer2X + column * 128, cameraY + this.layer2Y + row * 128, Graphics.TOP | Graphics.LEFT, (byte)0, 11);
         }
      }

      // Steps of 3 do not land on the bounds. layer2X goes 0, -3, up to -126, then -129; it is
      // drawn at -129, then resets and steps to -3. layer2Y likewise reaches 1 before resetting to
      // -125.
      if(this.layer2X <= -128) {
         this.layer2X = 0;
      }

      if(this.layer2Y >= 0) {
         this.layer2Y = -128;
      }

      this.layer2X -= 3;
      this.layer2Y += 3;
   }

   /**
    * Every tiled map gets image 44 repeated across the top of the view. The boss maps 11 and 12
    * instead get the two moving grids, a rectangle over a fixed 240 by 320 area at the camera, and
    * three copies of image 7 along its bottom edge.
    */
   private void drawScene() {
      int backgroundImage;
      switch(this.mapId) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
         backgroundImage = 44;
         break;
      case 11:
      case 12:
         scrollLayer1();
         scrollLayer2();
         SpriteEffects.addRect((byte)1, cameraX, cameraY, 240, 320, true, Graphics.TOP | Graphics.LEFT, 0, 0);

         // These copies start at x 0 without cameraX, unlike the other boss pieces.
         for(int column = 0; column < 3; ++column) {
            SpriteEffects.addImage(7, column * SpriteEffects.getImage(7).getWidth(), cameraY + 320 - SpriteEffects.getImage(7).getHeight(), Graphics.TOP | Graphics.LEFT, (byte)0, 22);
         }

         return;
      default:
         return;
      }

      // A parallax of 100 keeps the strip level with the camera horizontally, and drawing at
      // cameraY keeps it at the top of the view.
      drawTiledStrip(backgroundImage, cameraY, 100, 0);
   }

   /**
    * Queues only the cells inside the view. It starts at the cell under the camera's top left
    * corner and steps mapSize[1] cells per column. Two extra columns and rows cover cells cut by
    * the view edges; a 240 pixel wide view gives 240 / 16 + 2 = 17 columns.
    */
   private void drawTiles() {
      // Stages 11 and 12 are the boss maps, whose scene is drawn entirely in drawScene without
      // tiles.
      if(this.game.stage != 11 && this.game.stage != 12) {
         // Example: camera at (40, 20) on a map with 30 rows gives 40 / 16 * 30 + 20 / 16 = 60 + 1
         // = 61.
         int firstCell = cameraX / 16 * this.mapSize[1] + cameraY / 16;
         int columns = viewWidth / 16 + 2;
         int rows = viewHeight / 16 + 2;

         for(int column = 0; column < columns; ++column) {
            int columnStart = firstCell + column * this.mapSize[1];

            for(int cell = columnStart; cell < columnStart + rows; ++cell) {
               if(cell < this.tiles.length && cell >= 0) {
                  if(this.tiles[cell] != -1) {
                     int tileIndex = getTileIndex(this.tiles[cell]);
                     // tiles are stored column by column
                     int x = cell / this.mapSize[1] * 16;
                     int y = cell % this.mapSize[1] * 16;
                     // The image id is 200 plus the tile's index, and the tile type becomes the
                     // transform byte; every tile goes on layer 20.
                     switch(getTileType(this.tiles[cell])) {
                     case 0:
                     default:
                        SpriteEffects.addImageRegion(200 + tileIndex, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, (byte)0, 20);
                        break;
                     case 1:
                        SpriteEffects.addImageRegion(200 + tileIndex, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, (byte)1, 20);
                        break;
                     case 2:
                        SpriteEffects.addImageRegion(200 + tileIndex, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, (byte)2, 20);
                        break;
                     case 3:
                        SpriteEffects.addImageRegion(200 + tileIndex, x, y, 0, 0, 16, 16, Graphics.TOP | Graphics.LEFT, (byte)3, 20);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * The backdrop is queued before the tiles.
    */
   public final void paint(Graphics graphics) {
      drawScene();
      if(this.tiles != null) {
         drawTiles();
      }

   }

   /**
    * Places the camera so x sits offsetX pixels from the left edge, or from the right edge when
    * facing left, and y sits offsetY below the top. Example with a 240 wide view: x 500 facing
    * right gives 500 - 75 = 425, and facing left gives 500 - 165 = 335.
    */
   public final void centerCamera(int x, int y, boolean facingLeft) {
      this.cameraX = x - (facingLeft?viewWidth - this.offsetX:this.offsetX);
      // The lower clamp comes first, so on a map narrower than the view the upper bound wins and
      // the camera goes negative.
      this.cameraX = (short)Math.max(this.cameraX, 0);
      this.cameraX = (short)Math.min(this.cameraX, this.mapSize[0] * 16 - viewWidth);
      this.cameraY = y - this.offsetY;
      this.cameraY = (short)Math.max(this.cameraY, 0);
      this.cameraY = (short)Math.min(this.cameraY, this.mapSize[1] * 16 - viewHeight);
   }

   /**
    * Moves toward the same target as centerCamera by at most scrollSpeed per call. Example facing
    * right with cameraX 400 and x 600: the gap is 600 - 400 - 75 = 125, so cameraX steps 420, 440
    * and on to 520, where the gap of 5 is within 20, and it snaps to 525.
    */
   public final void followPlayer(Player player, int x, int y, boolean facingLeft) {
      // While the player's action is 29 there is no following; the camera is only kept inside the
      // bottom limit.
      if(player.action == 29) {
         this.cameraY = (short)Math.min(this.cameraY, this.mapSize[1] * 16 - viewHeight);
      } else {
         // Horizontal following runs only while Player.movedSideways is set. Vertical following
         // below does not depend on it.
         if(Player.movedSideways) {
            if(facingLeft) {
               // Only one step below can fire: the gap exceeds scrollSpeed, so a 20 pixel step
               // cannot overshoot and trigger the opposite step.
               if(Math.abs(x - (this.cameraX + viewWidth - this.offsetX)) > scrollSpeed) {
                  if(x - this.cameraX < viewWidth - this.offsetX) {
                     this.cameraX -= scrollSpeed;
                  }

                  if(x - this.cameraX > viewWidth - this.offsetX) {
                     this.cameraX += scrollSpeed;
                  }
               } else {
                  this.cameraX = x - (viewWidth - this.offsetX);
               }
            } else if(Math.abs(x - (this.cameraX + this.offsetX)) <= scrollSpeed) {
               this.cameraX = x - this.offsetX;
            } else {
               if(x - this.cameraX > this.offsetX) {
                  this.cameraX += scrollSpeed;
               }

               if(x - this.cameraX < this.offsetX) {
                  this.cameraX -= scrollSpeed;
               }
            }

            this.cameraX = (short)Math.max(this.cameraX, 0);
            this.cameraX = (short)Math.min(this.cameraX, this.mapSize[0] * 16 - viewWidth);
         }

         // Vertical following is skipped on maps 1, 3 to 6 and 11 to 15, where the camera keeps
         // whatever height it already has.
         if(this.mapId != 3 && this.mapId != 4 && this.mapId != 5 && this.mapId != 6 && this.mapId != 1 && this.mapId != 11 && this.mapId != 13 && this.mapId != 14 && this.mapId != 15 && this.mapId != 12) {
            // With d = y - cameraY - offsetY, the camera moves down scrollSpeed when d is above
            // it, up when d is below its negative, and otherwise snaps to y - offsetY.
            this.cameraY = Math.abs(y - this.cameraY - this.offsetY) > scrollSpeed?(y - this.cameraY - this.offsetY >= scrollSpeed?this.cameraY + scrollSpeed:this.cameraY - scrollSpeed):(short)(y - this.offsetY);
            this.cameraY = (short)Math.max(this.cameraY, 0);
            this.cameraY = (short)Math.min(this.cameraY, this.mapSize[1] * 16 - viewHeight);
         }
      }
   }

   /**
    * True only when a map is loaded, the cell holds a tile, that tile's attributes have bit 3 set
    * and its type is 0; isLayerOneAt applies the same test for type 1.
    */
   public final boolean isLayerZeroAt(int x, int y) {
      return this.tiles != null && getTileAt(x, y) != -1?(SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(getTileAt(x, y))], (byte)3) && getTileType(getTileAt(x, y)) == 0):false;
   }

   public final boolean isLayerOneAt(int x, int y) {
      return this.tiles != null && getTileAt(x, y) != -1?(SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(getTileAt(x, y))], (byte)3) && getTileType(getTileAt(x, y)) == 1):false;
   }

   /**
    * Tests attribute bit 4; empty cells and an unloaded map give false.
    */
   public final boolean hasFlagFourAt(int x, int y) {
      if(this.tiles == null) {
         return false;
      } else {
         short tile;
         return (tile = getTileAt(x, y)) == -1?false:SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(tile)], (byte)4);
      }
   }

   /**
    * False only when the cell holds a tile whose attributes lack bit 2; empty and out of range
    * cells give true. It reads tiles without a null check, so it needs a loaded map.
    */
   public final boolean isFreeOfType2(int x, int y) {
      return getTileAt(x, y) != -1 && !SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(getTileAt(x, y))], (byte)2)?false:true;
   }

   /**
    * Same rule for bit 1, but true while no map is loaded; isFreeOfType0 does the same for bit 0.
    */
   public final boolean isFreeOfType1(int x, int y) {
      return this.tiles == null?true:(getTileAt(x, y) != -1 && !SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(getTileAt(x, y))], (byte)1)?false:true);
   }

   /**
    * Tests the player box at (x, y) against each backgroundLayer entry. The box for an entry has
    * its left edge at the entry's first value, its top 39 above bannerBaseY, and a size of 49 by
    * 33. The first overlap records the sign position and returns; later entries are not checked.
    */
   public final boolean triggerSign(int x, int y) {
      if(this.game.backgroundLayer == null) {
         return false;
      } else {
         for(int index = 0; index < this.game.backgroundLayer.length; ++index) {
            if(SpriteEffects.rectsOverlap(x, y, this.game.player.hitBox, 5, this.game.backgroundLayer[index][0], this.game.bannerBaseY - 49 + 10, 49, 33)) {
               // The entry's third value must lie in 0 to 13; for example, index 2 shifts the sign
               // one pixel right and index 8 one pixel left.
               this.signOffsets = new byte[]{0, 0, 1, 0, 1, 0, 1, 0, -1, 0, -1, 0, -1, 0};
               this.signX = x + this.signOffsets[this.game.backgroundLayer[index][2]];
               // bannerBaseY - 71 places the sign 32 pixels above the top of the test box.
               this.signY = this.game.bannerBaseY - 39 - 32;
               return true;
            }
         }

         return false;
      }
   }

   /**
    * The test box for each flames entry is 35 by 16, starting 18 left of its x and 8 below its y.
    * A hit counts only while the entry's third value is below 40, and hitY becomes the entry's y
    * minus 8.
    */
   public final boolean checkHitRegion(int x, int y) {
      if(this.game.flames == null) {
         return false;
      } else {
         for(int index = 0; index < this.game.flames.length; ++index) {
            if(SpriteEffects.rectsOverlap(x, y, this.game.player.hitBox, 5, this.game.flames[index][0] - 18, this.game.flames[index][1] + 8, 35, 16) && this.game.flames[index][2] < 40) {
               this.hitX = x;
               this.hitY = this.game.flames[index][1] + 8 - 16;
               return true;
            }
         }

         return false;
      }
   }

   public final boolean isFreeOfType0(int x, int y) {
      return this.tiles == null?true:(getTileAt(x, y) != -1 && !SpriteEffects.isBitSet(this.tileAttrs[getTileIndex(getTileAt(x, y))], (byte)0)?false:true);
   }

   /**
    * Out of range cells return -1, the same value as an empty cell, so callers treat both alike.
    * Example on a 30 row map: (40, 20) gives 20 / 16 + 40 / 16 * 30 = 61.
    */
   private short getTileAt(int x, int y) {
      int cell;
      return (cell = y / 16 + x / 16 * this.mapSize[1]) >= 0 && cell < this.tiles.length?this.tiles[cell]:-1;
   }

   // bits 8-9 of a tile value hold its transform
   private static int getTileType(int tile) {
      // Example: tile 773 gives 773 >> 8 & 3 = 3 here, and 773 & 255 = 5 as its index.
      return tile >> 8 & 3;
   }

   // the low byte of a tile value is its image index
   private static int getTileIndex(int tile) {
      return tile & 255;
   }

   /**
    * Queues enough copies side by side to span the view plus two, starting from cameraX scaled by
    * parallax percent; parallax * 10 / 1000 divides by 100, so 100 gives startX equal to cameraX.
    */
   private static void drawTiledStrip(int image, int y, int parallax, int layer) {
      int width = SpriteEffects.getImage(image).getWidth();
      int height = SpriteEffects.getImage(image).getHeight();
      int count = viewWidth / width + 2;
      int startX = cameraX * parallax * 10 / 1000;

      // Advances the start by whole image widths until it is less than one width left of the
      // camera. Example: parallax 50, cameraX 300 and width 128 give 150, then 278, since 300 -
      // 278 = 22.
      while(cameraX - startX >= width) {
         startX += width;
      }

      for(int index = 0; index < count; ++index) {
         SpriteEffects.addImageRegion(image, startX + index * width, y, 0, 0, width, height, Graphics.TOP | Graphics.LEFT, (byte)0, layer);
      }

   }

   /**
    * Reads two shorts for the column and row counts, one short per cell in column order, and then
    * a short tile count. Each tile follows as a length-prefixed name in the platform's default
    * encoding and an attribute short.
    */
   private void readMapFile(String path) {
      this.tiles = null;
      this.tileAttrs = null;
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
      try {

         this.mapSize[0] = stream.readShort();
         this.mapSize[1] = stream.readShort();
         int cellCount = this.mapSize[0] * this.mapSize[1];
         // tiles is assigned before its values are read, so if reading fails partway the exception
         // is only printed and the cells not yet read stay 0.
         this.tiles = new short[cellCount];

         int index;
         for(index = 0; index < cellCount; ++index) {
            this.tiles[index] = stream.readShort();
         }

         short tileCount = stream.readShort();
         this.tileNames = new String[tileCount];
         this.tileAttrs = new short[tileCount];

         for(index = 0; index < tileCount; ++index) {
            short nameLength = stream.readShort();
            byte[] nameBytes = new byte[nameLength];
            stream.readFully(nameBytes);
            this.tileNames[index] = new String(nameBytes);
            this.tileAttrs[index] = stream.readShort();
         }

      } catch (IOException exception) {
         exception.printStackTrace();
      } finally {
         try {
            // The stream is closed whether or not reading succeeded, and a failure to close is
            // ignored.
            stream.close();
         } catch (IOException exception) {
         }
      }
   }

   /**
    * Queues a figure built from parts of image 110 on layer 40, each anchored at its bottom left.
    * pattern must be 0 to 3, as any other value leaves parts null. When mirrored, each part uses
    * its mirrored x byte and flips bit 0 of its transform.
    */
   public static void drawSprites(int x, int y, int pattern, boolean mirrored) {
      // Each row is a source rectangle: x, y, width and height within the image.
      int[][] regions = new int[][]{{0, 0, 8, 8}, {8, 0, 6, 6}, {14, 2, 3, 3}, {0, 9, 5, 16}, {6, 9, 5, 16}, {12, 9, 5, 16}};
      // five bytes per part: region, x, y, mirrored x, transform
      byte[] parts = null;
      switch(pattern) {
      case 0:
         parts = new byte[]{0, 0, -88, 0, 0, 0, 0, 0, 0, 0, 3, 1, -72, 2, 0, 4, 1, -56, 2, 0, 5, 2, -40, 1, 0, 3, 1, -24, 2, 0, 4, 1, -8, 2, 0};
         break;
      case 1:
         parts = new byte[]{3, 0, -70, 1, 0, 4, 0, -54, 1, 0, 5, 1, -38, 0, 0, 3, 0, -22, 1, 0, 4, 0, -6, 1, 0, 1, 0, -86, 0, 0, 1, 0, 0, 0, 0};
         break;
      case 2:
         parts = new byte[]{2, 0, -85, 0, 0, 2, 0, 0, 0, 0};
         break;
      case 3:
         parts = new byte[]{2, 1, -87, 2, 0, 2, 1, -2, 2, 0, 1, 0, -85, 0, 0, 1, 0, 0, 0, 0};
      }

      // Example: pattern 2 queues region 2, a 3 by 3 square, twice, once at y - 85 and once at y,
      // both at x + 0 whether mirrored or not.
      for(int offset = 0; offset < parts.length; offset += 5) {
         int partX = x + parts[offset + (mirrored?3:1)];
         int partY = y + parts[offset + 2];
         byte transform = parts[offset + 4];
         SpriteEffects.addImageInts(110, partX, partY, regions[parts[offset]], Graphics.BOTTOM | Graphics.LEFT, mirrored?(byte)(transform ^ 1):transform, 40);
      }

   }
}
