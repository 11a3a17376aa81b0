/*
 * Moves, collects and draws small world objects whose type picks the behaviour. Each frame
 * update() may pull the object toward the hero, flips its wander direction at the edges of a
 * 30-pixel box from its origin, and then, while active, tests overlap with the hero and queues a
 * sprite. Types 0 to 8 jitter by up to one pixel per axis and, on touch, add to the canvas energy
 * or to the hero's mana or health. Type 9 is never collected: it snaps to an offset from the
 * hero's anchor, steps through a 20-frame tile-pattern cycle drawn by drawPattern, and deactivates
 * during a particular hero action. The object reads and writes shared state through Player.context
 * and MainCanvas.screenState.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A wandering pickup or effect. Its type selects behaviour and sprite: types 0-8 are
 * collectible, type 9 draws a multi-tile pattern that follows the hero.
 */
public final class Enemy {
    /**
     * Index into the 20-entry type 9 tables in update(); it must be 0..19 on entry, and update()
     * wraps it back to 0 after 19.
     */
    public byte frame;
    /**
     * Width and height form the collision box tested against the hero's box in collectItem().
     */
    public byte width;
    public byte height;
    public int type;
    /**
     * For type 9, the hero's anchor minus this offset gives the snap position, and y is compared
     * against it in update() and chasePlayer().
     */
    public int offsetY;
    /**
     * Left edge of the wander box: bounceAtBounds() turns movement right at x <= originX and left
     * at x >= originX + 30.
     */
    public int originX;
    public int offsetX;
    public int originY;
    public boolean active;
    /**
     * Jitter directions. movingUp true lowers y and is set once y reaches originY + 30.
     */
    public boolean movingRight;
    public boolean movingUp;
    public int x;
    public int y;
    /**
     * Per-call chase step, recomputed on each chasePlayer() call as a tenth of the distance to the
     * hero.
     */
    public int stepX;
    public int stepY;

    /**
     * Position starts at the origin, so the wander box is measured from the spawn point.
     */
    public Enemy(int originX, int originY, int type, boolean active, byte frame, byte width, byte height,
                  boolean movingRight, boolean movingUp, int offsetX, int offsetY) {
        this.originX = this.x = originX;
        this.originY = this.y = originY;
        this.type = type;
        this.active = active;
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.movingRight = movingRight;
        this.movingUp = movingUp;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Runs once per frame. Chasing and bouncing happen even for inactive objects, while collecting
     * and drawing happen only while active.
     */
    public final void update() {
        // Chasing happens only within 100 pixels horizontally of the hero and only in play.
        if (Math.abs(this.x - Player.context.player.x) < 100 && MainCanvas.screenState == MainCanvas.SCREEN_GAME) {
            chasePlayer();
        }
        // bounceAtBounds() only flips the flags and never clamps, so a chase can carry the object
        // outside its box and the jitter then pulls it back by at most a pixel a frame.
        bounceAtBounds();
        if (!this.active) {
            return;
        }
        // collectItem() can clear active here, but the switch below still runs, so a collected
        // item still moves and queues its sprite in this frame.
        collectItem();
        // 按类型随机抖动位置并绘制
        switch (this.type) {
            case 0: {
                // (random.nextInt() >>> 1) & 1 yields 0 or 1, so each axis moves zero or one pixel
                // toward the current direction. For example, movingRight false with x = 40 gives
                // 40 or 39.
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                // Types 0 to 2 take 12x12 cells from image 6 at source x 0, 24 and 12; types 3 to
                // 5 take 10x10 cells from image 99; types 6 to 8 take 8x8 cells from image 78.
                SpriteEffects.addImageRegion(6, newX, newY, 0, 0, 12, 12,
                        Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 1: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(6, newX, newY, 24, 0, 12, 12, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 2: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(6, newX, newY, 12, 0, 12, 12, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 3: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(99, newX, newY, 0, 0, 10, 10, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 4: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(99, newX, newY, 20, 0, 10, 10, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 5: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(99, newX, newY, 10, 0, 10, 10, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 6: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(78, newX, newY, 0, 0, 8, 8, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 7: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(78, newX, newY, 16, 0, 8, 8, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 8: {
                int newX = !this.movingRight ? this.x - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.x + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                int newY = this.movingUp ? this.y - ((SpriteEffects.random.nextInt() >>> 1) & 1) : this.y + ((SpriteEffects.random.nextInt() >>> 1) & 1);
                this.x = newX;
                this.y = newY;
                SpriteEffects.addImageRegion(78, newX, newY, 8, 0, 8, 8, Graphics.TOP | Graphics.LEFT, (byte) 0, 900);
                return;
            }
            case 9:
                // Per-frame pattern number and x/y shifts for the 20-step cycle. Each table
                // repeats a 4-step group, and all of them must keep the same length because frame
                // indexes all of them.
                byte[] patterns = new byte[]{5, 3, 5, 6, 5, 3, 5, 6, 5, 3, 5, 6, 5, 3, 5, 6, 5, 3, 5, 6};
                byte[] rightShifts = new byte[]{0, -2, 0, 3, 0, -2, 0, 3, 0, -2, 0, 3, 0, -2, 0, 3, 0, -2, 0, 3};
                byte[] extraShifts = new byte[]{0, -2, 0, 7, 0, -2, 0, 7, 0, -2, 0, 7, 0, -2, 0, 7, 0, -2, 0, 7};
                byte[] baseShifts = new byte[]{0, 6, 0, 4, 0, 6, 0, 4, 0, 6, 0, 4, 0, 6, 0, 4, 0, 6, 0, 4};
                // When mirrored, rightShifts replaces baseShifts for x only. Frame 1 unmirrored
                // draws pattern 3 at (x+6, y+6), while mirrored it draws at (x-2, y+6).
                byte[] xShifts = this.movingRight ? rightShifts : baseShifts;
                drawPattern(x + xShifts[frame], y + baseShifts[frame], patterns[frame], movingRight, 200);
                // Once y is at or below the offset threshold, the object is repositioned relative
                // to the hero's anchor and so tracks the hero from then on.
                if (y >= offsetY) {
                    x = Player.context.player.anchorX - offsetX;
                    y = Player.context.player.anchorY - offsetY;
                }
                // The cycle advances one step per update and wraps after index 19.
                int nextFrame = frame + 1;
                if (nextFrame >= patterns.length) {
                    nextFrame = 0;
                }
                frame = (byte) nextFrame;
                // The object stays active unless the hero is in action 31 at actionFrame 19 or
                // later. Then it deactivates and queues effect 23 at its last position.
                if (Player.context.player.action != 31 || Player.context.player.actionFrame < 19) {
                    return;
                } else {
                    active = false;
                    ActionQueue.addEffect(x, y, 23, 0);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Uses the object's box at (x, y) and the hero's box. Type 9 is excluded, and any other
     * overlapping type deactivates, including types outside 0..8, which grant nothing.
     */
    private void collectItem() {
        if (SpriteEffects.rectsOverlap(x, y, width, height, Player.context.player.x, Player.context.player.y, Player.context.player.width, Player.context.player.height) && type != 9) {
            switch (type) {
                case 0:
                    ActionQueue.addEffect(x, y, 15, 0);
                    // Types 0, 3 and 6 give 30, 15 and 5 souls (energy), with no cap.
                    Player.context.canvas.energy += 30;
                    break;
                case 1:
                    ActionQueue.addEffect(x, y, 17, 0);
                    // Mana and health are capped at their maximum after adding. For example, mana
                    // 90 with maxMana 100 becomes 120 and is then set to 100.
                    Player.context.player.mana += 30;
                    if (Player.context.player.mana >= Player.context.player.maxMana)
                        Player.context.player.mana = Player.context.player.maxMana;
                    break;
                case 2:
                    ActionQueue.addEffect(x, y, 16, 0);
                    Player.context.player.health += 30;
                    if (Player.context.player.health >= Player.context.player.maxHealth)
                        Player.context.player.health = Player.context.player.maxHealth;
                    break;
                case 3:
                    ActionQueue.addEffect(x, y, 15, 0);
                    Player.context.canvas.energy += 15;
                    break;
                case 4:
                    ActionQueue.addEffect(x, y, 17, 0);
                    Player.context.player.mana += 15;
                    if (Player.context.player.mana >= Player.context.player.maxMana)
                        Player.context.player.mana = Player.context.player.maxMana;
                    break;
                case 5:
                    ActionQueue.addEffect(x, y, 16, 0);
                    Player.context.player.health += 15;
                    if (Player.context.player.health >= Player.context.player.maxHealth)
                        Player.context.player.health = Player.context.player.maxHealth;
                    break;
                case 6:
                    ActionQueue.addEffect(x, y, 15, 0);
                    Player.context.canvas.energy += 5;
                    break;
                case 7:
                    ActionQueue.addEffect(x, y, 17, 0);
                    Player.context.player.mana += 5;
                    if (Player.context.player.mana >= Player.context.player.maxMana)
                        Player.context.player.mana = Player.context.player.maxMana;
                    break;
                case 8:
                    ActionQueue.addEffect(x, y, 16, 0);
                    Player.context.player.health += 5;
                    if (Player.context.player.health >= Player.context.player.maxHealth)
                        Player.context.player.health = Player.context.player.maxHealth;
                    break;
                default:
                    break;
            }
            // Deactivation stops future collection and drawing. The object is not removed from
            // wherever it is stored.
            active = false;
        }
    }

    /**
     * 怪物追逐玩家移动
     */
    private void chasePlayer() {
        // A type 9 object whose y equals offsetY does not chase.
        if (type == 9) {
            if (y == offsetY) {
                return;
            }
        }
        stepX = 0;
        stepY = 0;
        // The step grows with distance. With the hero 50 pixels right and 20 below, stepX = 5 and
        // stepY = 2, so the object moves 9 right and 4 down.
        stepX = Math.abs(x - Player.context.player.x) / 10;
        stepY = Math.abs(y - Player.context.player.y) / 10;
        // Each test runs on the value already changed by the test before it. With x = 100 and the
        // hero at 98, stepX is 0, x drops to 96, and the next test raises it back to 100.
        if (y < Player.context.player.y) {
            this.y = this.y + (stepY + 2);
        }
        if (y > Player.context.player.y) {
            this.y = this.y - (stepY + 2);
        }
        if (x > Player.context.player.x) {
            this.x = this.x - (stepX + 4);
        }
        if (x < Player.context.player.x) {
            this.x = this.x + (stepX + 4);
        }
    }

    /**
     * 怪物反弹边界
     */
    private void bounceAtBounds() {
        // Tests use >= and <=, so a position exactly on an edge sets the direction that leads back
        // inside.
        if (this.x >= this.originX + 30) {
            this.movingRight = false;
        }
        if (this.x <= this.originX) {
            this.movingRight = true;
        }
        if (this.y >= this.originY + 30) {
            this.movingUp = true;
        }
        if (this.y <= this.originY) {
            this.movingUp = false;
        }
    }

    /**
     * 按图案编号组合绘制多个图块，镜像时交换横向偏移并翻转图块
     */
    private static void drawPattern(int x, int y, int pattern, boolean mirrored, int depth) {
        // Source rectangles in image 94, indexed by the first byte of each part.
        int[][] regions = new int[][]{
                {0, 0, 18, 24},
                {18, 0, 8, 6},
                {26, 0, 9, 6},
                {35, 0, 7, 6},
                {18, 6, 18, 14},
                {37, 7, 9, 10},
                {18, 20, 16, 6},
                {37, 18, 5, 9},
                {15, 26, 14, 17},
                {29, 28, 17, 14},
                {0, 24, 15, 19}
        };
        byte[] parts = null;

        // 每五个字节一组：图块编号、x偏移、y偏移、镜像x偏移、翻转方式
        switch (pattern) {
            case 0:
                parts = new byte[]{8, 0, 0, 0, 0, 1, 1, -12, 5, 0};
                break;
            case 1:
                parts = new byte[]{8, 2, 0, 0, 0, 2, 0, -12, 7, 0};
                break;
            case 2:
                parts = new byte[]{8, 2, 0, 0, 0, 3, 0, -12, 9, 0};
                break;
            case 3:
                parts = new byte[]{0, 0, 0, 0, 0};
                break;
            case 4:
                parts = new byte[]{4, 5, -4, 9, 0, 6, 0, 0, 16, 0, 5, 23, -11, 0, 0};
                break;
            case 5:
                parts = new byte[]{9, 0, 0, 5, 0, 7, 17, -1, 0, 0};
                break;
            case 6:
                parts = new byte[]{10, 0, 0, 0, 0};
                break;
            default:
        }

        // pattern must be 0..6. Any other value leaves parts null and fails here. Pattern arrays
        // must have a length that is a multiple of 5.
        for (int offset = 0; offset < parts.length; offset += 5) {
            // Mirroring reads the alternate x offset and XORs the transform's low bit. Pattern 5
            // mirrored draws region 9 at (x+5, y) with transform 1, then region 7 at (x, y-1) with
            // transform 1.
            int partX = x + parts[offset + (mirrored ? 3 : 1)];
            int partY = y + parts[offset + 2];
            byte transform = mirrored ? (byte) (parts[offset + 4] ^ 1) : parts[offset + 4];
            // Parts are bottom-left anchored, so negative y offsets raise a part above the base
            // point.
            SpriteEffects.addImageInts(94, partX, partY, regions[parts[offset]], Graphics.BOTTOM | Graphics.LEFT, transform, depth);
        }
    }
}
