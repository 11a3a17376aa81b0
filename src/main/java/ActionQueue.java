/*
 * Runs one stage of play and keeps the game's save. loadStage lays out the map for `stage`, resets
 * the hero through placeHero and turns each entry of `blocks` into a sprite. Each frame,
 * updateAndDraw advances the hero's action and moves him with moveHero, unless a fall or trap
 * animation is playing. It then updates each sprite, ages the effects and moves the camera, and
 * render queues the map, hero, weapon, effects and HUD through SpriteEffects. pressKey and
 * releaseKey only set flags and actions, which moveHero reads on the next frame. saveGame writes
 * one record in a fixed field order, and loadGame must read the fields back in that same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game world: the stage (0 the opening, 1 the tutorial, 2-21 the maps, 22 all
 * cleared), its map, the hero, the souls and crows in sprites and the short effects in effects.
 */
public final class ActionQueue {
    /**
     * Action codes stored in Player.action; moveHero only swaps STAND, WALK and JUMP with each
     * other, while ATTACK and the other actions end on their own once they have looped.
     */
    private static final byte STAND = 9;
    private static final byte WALK = 10;
    private static final byte JUMP = 11;
    private static final byte ATTACK = 12;
    /**
     * The x of the hero's left edge, in map pixels, at every start and restart.
     */
    private static final int START_X = 120;
    /**
     * Name of the record store; the whole save sits in its record 1.
     */
    private static final String SAVE = "save";

    public int stage = 0;
    public Player player;
    public MainCanvas canvas;
    public Vector effects = new Vector();
    public Vector sprites = new Vector();
    public int bannerBaseY;
    // per-map tables that TileMap.loadMap sets or clears
    public int[][] bonuses;
    public int[][] decorLayer;
    public int[][] bullets;
    public int[][] lightLayer;
    public int[][] pipes;
    public int[][] clouds;
    public int[][] doors;
    public int[][] backgroundLayer;
    public int[][] groundLayer;
    public int[][] heightLayer;
    public int[][] checkpoints;
    public int[][] trapLayer;
    public int[][] blocks;
    public int[][] fireballs;
    public int[][] gates;
    public int[][] flames;
    public int[][] entityLayer;
    public short[][] ceilings;
    public int[][] roofLayer;
    public int[][] visibleLayer;

    private TileMap tileMap;
    /**
     * The background MIDI player, or null while closed or while music is off.
     */
    javax.microedition.media.Player tune;
    /**
     * Held-key flags, set by key down and cleared by key up, and read by moveHero each frame.
     */
    private boolean left;
    private boolean right;
    /**
     * Last horizontal direction; it picks the mirroring and the side where the strike point and
     * weapon go.
     */
    private boolean facingLeft;
    /**
     * Set by the fall loop in moveHero; a jump from the ground is only allowed while it is set.
     */
    private boolean onGround;
    /**
     * While set, it drains one mana a frame, raises walking speed from 13 to 16 and allows one
     * jump in the air.
     */
    private boolean transformed;
    private boolean gun;
    /**
     * -1, 0 or 1: the sideways drift of a jump while neither left nor right is held; it is cleared
     * on landing.
     */
    private int jumpDir;
    /**
     * Jumps made in the air while transformed, reset on landing.
     */
    private int airJumps;
    /**
     * Vertical speed in pixels per frame, positive downward.
     */
    private int vy;

    /**
     * The Player constructor makes this world Player.context, which addEffect goes through.
     */
    public ActionQueue() {
        this.canvas = MainCanvas.instance;
        this.player = new Player(this);
        this.tileMap = new TileMap(240, 320, this);
    }

    /** Loads the stage's map and puts the hero at its start, on the ground. */
    public final void loadStage() {
        // This must run first, because placeHero reads mapSize and the new map's cells, and the
        // loop below reads the blocks table it sets.
        this.tileMap.loadMap(this.stage);
        // Lives refill to 3 only when they were used up; otherwise the count carries over between
        // stages and from a loaded save.
        if (this.player.lives <= 0) {
            this.player.lives = 3;
        }
        placeHero();
        if (this.blocks != null) {
            for (int i = 0; i < this.blocks.length; i++) {
                // The type cycles 0 to 8 over the entries, and the size falls with the type: types
                // 0 to 2 get 12, 3 to 5 get 10, 6 to 8 get 8; e.g. entry 13 gives type 4 and size
                // 12 - 1*2 = 10.
                int type = i % 9;
                byte size = (byte) (12 - type / 3 * 2);
                this.sprites.addElement(new Enemy(this.blocks[i][0], this.blocks[i][1], type, true, (byte) 0,
                        size, size, true, false, 0, 0));
            }
        }
    }

    /**
     * Drops the hero from the top of the map at START_X until the cell under his feet is not free,
     * then resets health and motion.
     */
    private void placeHero() {
        Player p = this.player;
        p.x = START_X;
        p.y = 0;
        // The bound, mapSize[1] times 16 in the units of p.y, ends the search at the map's bottom
        // when the column has no ground.
        while (p.y < this.tileMap.mapSize[1] * 16 && this.tileMap.isFreeOfType0(p.x + 1, p.y + 1)) {
            p.y++;
        }
        p.health = p.maxHealth;
        // Clearing the key flags keeps the restarted hero standing until a key is pressed again;
        // transformation ends too.
        left = right = facingLeft = transformed = false;
        vy = 0;
        jumpDir = 0;
        p.setAction(STAND);
        // Recomputes anchorX and anchorY from the new position.
        p.updateFrame();
        this.tileMap.centerCamera(p.x, p.y, false);
    }

    /** One frame of play: the hero, the souls and crows, the effects and the camera. */
    public final void updateAndDraw(Graphics g) {
        Player p = this.player;
        // The frame advances first, so actionLoops already counts a loop that just ended when the
        // checks below run.
        p.updateFrame();
        // Action 29 is a fall off the map and 36 the opening's trap; each acts once it has looped,
        // which by Player.frameCount is after 10 frames.
        if (p.action == 29 || p.action == 36) {
            if (p.actionLoops > 0) {
                if (p.action == 36) {
                    // the opening ends once the trap has caught the hero
                    this.stage = 1;
                    MainCanvas.setState(MainCanvas.SCREEN_SCROLLIN);
                } else {
                    loseLife();
                }
            }
        } else {
            moveHero(p);
        }
        for (int i = 0; i < this.sprites.size(); i++) {
            ((Enemy) this.sprites.elementAt(i)).update();
        }
        // Walks backwards so that removing an entry does not skip the next one; an effect added at
        // age 0 is removed on its sixth update, when its age passes 5.
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) this.effects.elementAt(i);
            if (++effect[3] > 5) {
                this.effects.removeElementAt(i);
            }
        }
        this.tileMap.followPlayer(p, p.x, p.y, this.facingLeft);
    }

    /**
     * With lives left, the hero restarts at the start of the same map, which is not reloaded. With
     * the last life gone, the scroll screen follows, and the next loadStage refills lives to 3.
     * E.g. 2 lives become 1 and a restart; 1 becomes 0 and the scroll screen.
     */
    private void loseLife() {
        Player.gameOver = true;
        if (--this.player.lives > 0) {
            placeHero();
            MainCanvas.setState(MainCanvas.SCREEN_GMANIM_4);
        } else {
            MainCanvas.setState(MainCanvas.SCREEN_SCROLLIN);
        }
    }

    private void moveHero(Player p) {
        // These actions end after one full loop: ATTACK, 1 and 15 after 4 frames, 31 after 24.
        if ((p.action == ATTACK || p.action == 31 || p.action == 1 || p.action == 15) && p.actionLoops > 0) {
            p.setAction(STAND);
        }
        // Transformation costs one mana a frame, so from 100 mana it lasts 100 frames and ends
        // when mana reaches 0.
        if (this.transformed && --p.mana <= 0) {
            p.mana = 0;
            this.transformed = false;
        }
        int speed = this.transformed ? 16 : 13;
        int dx = 0;
        // While 31, 1 or 15 plays, the hero does not move sideways, though he still falls.
        if (p.action != 31 && p.action != 1 && p.action != 15) {
            // Held keys win, left before right; in the air with neither key held, he drifts along
            // jumpDir. E.g. after a jump on key 3, he moves 13 pixels right each frame until he
            // lands.
            dx = this.left ? -speed : this.right ? speed : this.onGround ? 0 : this.jumpDir * speed;
        }
        // The move goes pixel by pixel so it stops at the first blocked column; with dx 0 the loop
        // does not run, so step does not matter.
        int step = dx > 0 ? 1 : -1;
        int mapWidth = this.tileMap.mapSize[0] * 16;
        Player.movedSideways = false;
        // The p.x + step >= 0 test keeps the left edge at 0 or more.
        for (int i = 0; i != dx && p.x + step >= 0; i += step) {
            // The leading edge is the first column outside the hero, tested at his feet, waist and
            // head.
            int edge = step > 0 ? p.x + p.width : p.x - 1;
            if (!this.tileMap.isFreeOfType1(edge, p.y) || !this.tileMap.isFreeOfType1(edge, p.y - p.height / 2)
                    || !this.tileMap.isFreeOfType1(edge, p.y - p.height + 1)) {
                break;
            }
            p.x += step;
            Player.movedSideways = true;
        }
        if (dx != 0) {
            this.facingLeft = dx < 0;
        }
        // Reaching the map's right end ends the stage: the stage goes up and the rest of the frame
        // is skipped.
        if (p.x + p.width >= mapWidth) {
            this.stage++;
            MainCanvas.setState(MainCanvas.SCREEN_SCROLLIN);
            return;
        }
        // Gravity adds 2 a frame, up to 16. A jump's -15 becomes -13 at once, so he rises 13, 11,
        // 9, 7, 5, 3 and 1 pixels, 49 in all, before falling.
        this.vy = Math.min(this.vy + 2, 16);
        step = this.vy > 0 ? 1 : -1;
        // A standing hero gets vy 2, is found on the ground at the first step, and vy goes back to
        // 0, so onGround is set again every frame.
        this.onGround = false;
        for (int i = 0; i != this.vy; i += step) {
            // Falling stops on type-0 cells under either bottom corner, with the corners set one
            // pixel inward.
            if (step > 0 && (!this.tileMap.isFreeOfType0(p.x + 1, p.y + 1)
                    || !this.tileMap.isFreeOfType0(p.x + p.width - 1, p.y + 1))) {
                this.onGround = true;
                this.airJumps = 0;
                this.jumpDir = 0;
                this.vy = 0;
                break;
            }
            // Rising checks type-2 cells just above the head and only cancels vy; onGround stays
            // false.
            if (step < 0 && (!this.tileMap.isFreeOfType2(p.x + 1, p.y - p.height - 1)
                    || !this.tileMap.isFreeOfType2(p.x + p.width - 1, p.y - p.height - 1))) {
                this.vy = 0;
                break;
            }
            p.y += step;
        }
        // Once his head drops below the map's bottom, action 29 starts, and it costs a life once
        // it has looped.
        if (p.y - p.height > this.tileMap.mapSize[1] * 16) {
            p.setAction((byte) 29);
            return;
        }
        // The pose follows this frame's result: in the air JUMP, moving WALK, otherwise STAND.
        byte next = !this.onGround ? JUMP : dx != 0 ? WALK : STAND;
        if ((p.action == STAND || p.action == WALK || p.action == JUMP) && p.action != next) {
            p.setAction(next);
        }
        // The strike point is 16 pixels beyond the front edge, at waist height.
        p.strikeX = this.facingLeft ? p.x - 16 : p.x + p.width + 16;
        p.strikeY = p.y - p.height / 2;
    }

    /** Key down: the keys the help screen lists, and the opening's own codes 101 to 104. */
    public final void pressKey(int key) {
        Player p = this.player;
        // falling off the map and the opening's trap play to their end
        if (p.action == 29 || p.action == 36) {
            return;
        }
        // Negative codes act as the arrow and select keys (-3 left, -4 right, -1 up, -5 select);
        // digit keys arrive as their character codes, e.g. 52 is '4'. Keys 1 and 3 jump up-left
        // and up-right.
        switch (key) {
            case -3:
            case 52:
                this.left = true;
                break;
            case -4:
            case 54:
            case 101:
                this.right = true;
                break;
            case -1:
            case 50:
            case 102:
                jump(0);
                break;
            case 49:
                jump(-1);
                break;
            case 51:
                jump(1);
                break;
            case -5:
            case 53:
            case 104:
                // Attack is ignored during the special move, so that move is not cut short.
                if (p.action != 31) {
                    p.setAction(ATTACK);
                }
                break;
            case 55:
                this.gun = !this.gun;
                break;
            case 56:
            case 103:
                // Setting 31 while it already plays restarts it at frame 0.
                p.setAction((byte) 31);
                break;
            case 57:
                // Turning on needs mana above 0; turning off always works.
                this.transformed = !this.transformed && p.mana > 0;
                break;
            default:
                break;
        }
    }

    private void jump(int direction) {
        // From the ground a jump always works; in the air only while transformed, and only once
        // before landing, since airJumps++ < 1 holds for the first air jump alone. When not
        // transformed, airJumps is not counted up.
        if (this.onGround || this.transformed && this.airJumps++ < 1) {
            this.vy = -15;
            this.jumpDir = direction;
            this.onGround = false;
        }
    }

    /** Key up: walking stops. */
    public final void releaseKey(int key) {
        // Only walking is held; jumps, attacks and toggles act on key down alone.
        switch (key) {
            case -3:
            case 52:
                this.left = false;
                break;
            case -4:
            case 54:
            case 101:
                this.right = false;
                break;
            default:
                break;
        }
    }

    /** Draws the world in map coordinates: the map, the hero and his weapon, effects, the HUD. */
    public final void render(Graphics g) {
        // translate adds to the current offset, so subtracting the old offset first leaves exactly
        // minus the camera position; everything after is drawn in map coordinates.
        g.translate(-TileMap.cameraX - g.getTranslateX(), -TileMap.cameraY - g.getTranslateY());
        this.tileMap.paint(g);
        Player p = this.player;
        byte flip = (byte) (this.facingLeft ? 1 : 0);
        SpriteEffects.addImage(this.transformed ? 3 : 69, p.x, p.y, Graphics.BOTTOM | Graphics.LEFT, flip, 500);
        // Picture 70 is the gun; otherwise 32 plus the sword level capped at 4, so levels 0 to 4
        // give 32 to 36 and higher levels stay at 36.
        int weapon = this.gun ? 70 : 32 + Math.min(p.swordLevel, 4);
        int reach = p.action == ATTACK ? 12 : 0;
        int weaponWidth = SpriteEffects.getImage(weapon).getWidth();
        // The weapon overlaps the hero by 6 pixels and reaches 12 further during ATTACK; facing
        // left, it is placed by its own width so that its right end sits 6 pixels inside his left
        // edge.
        SpriteEffects.addImage(weapon, this.facingLeft ? p.x - weaponWidth + 6 - reach : p.x + p.width - 6 + reach,
                p.y - p.height / 2, Graphics.BOTTOM | Graphics.LEFT, flip, 501);
        for (int i = 0; i < this.effects.size(); i++) {
            int[] effect = (int[]) this.effects.elementAt(i);
            // The effect kind picks a picture: 15 gives 1, 16 gives 27, 17 gives 49, 23 gives 16,
            // and any other kind, 24 among them, gives 12.
            int image = effect[2] == 15 ? 1 : effect[2] == 16 ? 27 : effect[2] == 17 ? 49 : effect[2] == 23 ? 16 : 12;
            SpriteEffects.addImage(image, effect[0], effect[1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 950);
        }
        // The camera position is the screen's top-left corner in map coordinates, so the HUD stays
        // fixed on screen.
        int x = TileMap.cameraX;
        int y = TileMap.cameraY;
        SpriteEffects.addImage(84, x, y, Graphics.TOP | Graphics.LEFT, (byte) 0, 3000);
        // Full bars are 60 pixels, rounded down; e.g. health 45 of 100 gives 60*45/100 = 27
        // pixels.
        SpriteEffects.addRect((byte) 1, x + 4, y + 4, 60 * p.health / p.maxHealth, 4, true, Graphics.TOP | Graphics.LEFT, 0xff0000, 3001);
        SpriteEffects.addRect((byte) 1, x + 4, y + 14, 60 * p.mana / p.maxMana, 4, true, Graphics.TOP | Graphics.LEFT, 0x0000ff, 3001);
        drawNumber((byte) 60, p.health, x + 68, y + 10, Graphics.BOTTOM | Graphics.LEFT, 3001);
        drawNumber((byte) 60, p.mana, x + 68, y + 20, Graphics.BOTTOM | Graphics.LEFT, 3001);
        drawNumber((byte) 60, this.canvas.energy, x + 68, y + 30, Graphics.BOTTOM | Graphics.LEFT, 3001);
    }

    /** Opens dialogue n over the current screen. */
    public final void openDialogue(int n) {
        this.canvas.dialogueId = (byte) n;
        MainCanvas.setState(MainCanvas.SCREEN_CAP);
    }

    /** Closes the last tune and, unless sound is off, starts the background tune again. */
    public final void playMusic() {
        // The old tune is closed first, so another call replaces it instead of adding a second
        // one.
        if (this.tune != null) {
            this.tune.close();
            this.tune = null;
        }
        // A musicSetting of 1 leaves tune null.
        if (this.canvas.musicSetting == 1) {
            return;
        }
        try {
            this.tune = Manager.createPlayer(getClass().getResourceAsStream("/music/bg.mid"), "audio/midi");
            // A loop count of -1 repeats the tune without end.
            this.tune.setLoopCount(-1);
            this.tune.start();
        } catch (Exception e) {
            // a phone that cannot play the tune goes on without it
            e.printStackTrace();
        }
    }

    /** Saves the stage, the hero, the souls, the upgrades and the purchase in the record store. */
    public final void saveGame() throws Exception {
        Player p = this.player;
        MainCanvas c = this.canvas;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The order here is the record format: a boolean then twenty ints, 81 bytes, read back by
        // loadGame in the same order. A field added here must go in the same place there.
        out.writeBoolean(Settings.loading);
        int[] values = {this.stage, p.health, p.maxHealth, p.mana, p.maxMana, p.lives, p.attackPower, p.defense,
                p.swordPower, p.gunPower, p.swordLevel, c.energy, c.skillLevelA, c.skillProgressA, c.skillLevelB,
                c.skillProgressB, c.skillLevelC, c.skillProgressC, c.skillLevelD, c.skillProgressD};
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(SAVE, true);
        try {
            // The store holds one record: the first save adds record 1, and later saves overwrite
            // it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            // The store is closed even when writing fails; the exception still reaches the caller.
            store.closeRecordStore();
        }
    }

    /** Restores the saved game; with no save the game starts from the opening. */
    public final void loadGame() {
        DataInputStream in = readSave();
        // With no store or no readable record, readSave gives null.
        if (in == null) {
            this.stage = 0;
            return;
        }
        Player p = this.player;
        MainCanvas c = this.canvas;
        try {
            // A record that ends early keeps the fields read so far and leaves the rest unchanged.
            Settings.loading = in.readBoolean();
            this.stage = in.readInt();
            p.health = in.readInt();
            p.maxHealth = in.readInt();
            p.mana = in.readInt();
            p.maxMana = in.readInt();
            p.lives = in.readInt();
            p.attackPower = in.readInt();
            p.defense = in.readInt();
            p.swordPower = in.readInt();
            p.gunPower = in.readInt();
            p.swordLevel = in.readInt();
            c.energy = in.readInt();
            c.skillLevelA = in.readInt();
            c.skillProgressA = in.readInt();
            c.skillLevelB = in.readInt();
            c.skillProgressB = in.readInt();
            c.skillLevelC = in.readInt();
            c.skillProgressC = in.readInt();
            c.skillLevelD = in.readInt();
            c.skillProgressD = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Restores the purchase alone. */
    public final void loadSettings() {
        DataInputStream in = readSave();
        try {
            if (in != null) {
                // Only the first field is read, which works because saveGame writes the purchase
                // flag first.
                Settings.loading = in.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getRecord hands back the bytes before the store closes, so the returned stream stays
     * readable. Any failure, including a missing store (opening with false does not create one),
     * gives null.
     */
    private static DataInputStream readSave() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, false);
            try {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Queues a short effect at x, y: 15, 16, 17 a white, red, blue soul taken, 23 a crow dies, 24 the trap. */
    public static void addEffect(int x, int y, int kind, int age) {
        // The call goes through Player.context, the world the latest Player was made with, so
        // callers need no world of their own.
        Player.context.effects.addElement(new int[]{x, y, kind, age});
    }

    /** Queues the digits of value from a strip of eleven glyphs: ten digits, then '/'. */
    public static void drawNumber(byte image, int value, int x, int y, int anchor, int layer) {
        // Each glyph is an eleventh of the strip's width, and digit d is cut at d times that
        // width; e.g. a 110-pixel strip gives 10-pixel glyphs, and '7' starts at 70.
        int width = SpriteEffects.getImage(image).getWidth() / 11;
        int height = SpriteEffects.getImage(image).getHeight();
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            SpriteEffects.addImageRegion(image, x + i * width, y, (digits.charAt(i) - '0') * width, 0, width, height,
                    anchor, (byte) 0, layer);
        }
    }

    /** Queues one 40-pixel frame of the opening's trap strip (jiguan1). */
    public static void drawTrap(int x, int y, int frame, boolean mirrored, int layer) {
        // Frame n is cut at n*40, at the picture's full height.
        SpriteEffects.addImageRegion(109, x, y, frame * 40, 0, 40, SpriteEffects.getImage(109).getHeight(),
                Graphics.TOP | Graphics.LEFT, (byte) (mirrored ? 1 : 0), layer);
    }
}
