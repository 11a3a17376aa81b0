/**
 * The hero: position (x is the left edge, y the feet), stats and the current action with its
 * frame. Moving the hero is the world's work (ActionQueue); this class keeps its state and plays
 * its actions.
 */
public final class Player {
    /** The world the hero lives in. */
    public static ActionQueue context;
    /** Set while the hero moves sideways; the camera follows sideways only while it is set. */
    public static boolean movedSideways;
    /** Set from a lost life until the result screen replays the entrance. */
    public static boolean gameOver;

    public int x;
    public int y;
    /**
     * The body's centre, refreshed by updateFrame.
     */
    public int anchorX;
    public int anchorY;
    public int strikeX;
    public int strikeY;
    public int hitBox = 20;
    public int width = 20;
    public int height = 40;
    public byte action = 9;
    public int actionFrame;
    /** How many times the current action's frames have looped. */
    public int actionLoops;
    public int health = 100;
    public int maxHealth = 100;
    public int mana = 100;
    public int maxMana = 100;
    public int lives = 3;
    public int attackPower = 100;
    public int defense = 100;
    public int swordPower = 100;
    public int gunPower = 100;
    /** Sword level: picks the sword picture jian1 to jian5. */
    public int swordLevel;
    public int animFrame;
    public int frame;
    public boolean redraw;

    public Player(ActionQueue world) {
        // Each new Player makes its world the shared context.
        context = world;
    }

    public final void setAction(byte newAction) {
        this.action = newAction;
        this.actionFrame = 0;
        this.actionLoops = 0;
    }

    /**
     * One frame of the current action; past its last frame it starts again and actionLoops grows.
     */
    public final void updateFrame() {
        // With ten frames, as action 29 has, the tenth call after setAction wraps to frame 0 and
        // sets actionLoops to 1.
        if (++this.actionFrame >= frameCount(this.action)) {
            this.actionFrame = 0;
            this.actionLoops++;
        }
        this.anchorX = this.x + this.width / 2;
        this.anchorY = this.y - this.height / 2;
    }

    // frames of each action: 31 the special move needs at least 20, its crows die at frame 19
    private static int frameCount(int action) {
        switch (action) {
            case 31:
                return 24;
            case 29:
            case 36:
                return 10;
            default:
                return 4;
        }
    }
}
