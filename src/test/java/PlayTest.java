/*
 * Plays one game session as an ordered script: start launches the game once and keeps its world
 * and player in static fields, and the name-ascending method order makes each test begin where the
 * previous one left the hero, the camera and the screen. Each test drives the game through Phone
 * key presses, holds and frame waits, then checks the hero's position, action, mana and lives, or
 * the canvas screen state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game, play on stage 2, the menu, pause, death, stage end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Set once in start and shared by every test, so the game's state carries over from test to
     * test.
     */
    static ActionQueue world;
    static Player hero;

    @BeforeClass
    public static void start() {
        world = Phone.startGame();
        hero = world.player;
    }

    @Test
    public void a_newGameLoadsTheOpeningAndPlays() {
        // From the title this key starts a new game, which must scroll out, reach the result
        // screen and start its cutscene counter while the world is still at stage 0.
        Phone.press(53);
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_SCROLLOUT, 10));
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_RESULT, 10));
        assertTrue(Phone.waitFor(() -> MainCanvas.instance.cutsceneTick > 0, 10));
        assertEquals(0, world.stage);
    }

    @Test
    public void b_rightSoftKeySkipsToStage2OnTheGround() {
        Phone.press(-7);
        assertTrue(Phone.waitForPlay(2));
        assertEquals(120, hero.x);
        assertEquals(287, hero.y);
    }

    @Test
    public void c_walkStopsAtTheWallAndTheCameraFollows() {
        // the wall's first column starts at x 224
        assertTrue(Phone.holdUntil(-4, () -> hero.x == 224 - hero.width));
        // Holding three more frames shows the wall blocks the hero: x stays at 224 minus the
        // hero's width.
        Phone.hold(-4, 3);
        assertEquals(224 - hero.width, hero.x);
        assertEquals(287, hero.y);
        assertTrue(TileMap.cameraX > 0);
    }

    @Test
    public void d_diagonalJumpLandsOnTheWall() {
        Phone.press(51);
        assertTrue(Phone.waitFor(() -> hero.action == 9, 5));
        // Being right of the wall's left face while at 239, one pixel above its top row, means the
        // hero is standing on the wall.
        assertTrue(hero.x > 224 - hero.width);
        // the wall's top row starts at y 240
        assertEquals(239, hero.y);
    }

    /**
     * Because '2' sorts before '_', the name order runs this test after c_ and before
     * d_diagonalJumpLandsOnTheWall.
     */
    @Test
    public void d2_attackSpecialMoveAndTransform() {
        Phone.display().keyPressed(53);
        assertTrue(Phone.waitFor(() -> hero.action == 12, 2));
        Phone.display().keyReleased(53);
        Phone.display().keyPressed(56);
        assertTrue(Phone.waitFor(() -> hero.action == 31, 2));
        Phone.display().keyReleased(56);
        assertTrue(Phone.waitFor(() -> hero.action == 9, 5));
        // The first press must lower mana within three frames. Mana is read again after the second
        // press, so it must then stay unchanged for three frames.
        int mana = hero.mana;
        Phone.press(57);
        Phone.frames(3);
        assertTrue(hero.mana < mana);
        Phone.press(57);
        mana = hero.mana;
        Phone.frames(3);
        assertEquals(mana, hero.mana);
    }

    @Test
    public void e_inGameMenuContinues() {
        Phone.press(-6);
        assertEquals(MainCanvas.SCREEN_MAIN_MENU, MainCanvas.screenState);
        Phone.press(53);
        assertEquals(MainCanvas.SCREEN_GAME, MainCanvas.screenState);
    }

    @Test
    public void f_hidingPausesAndAKeyResumes() {
        // Showing another screen hides the canvas, which must switch to SCREEN_GAME2. Showing the
        // canvas again keeps it in that state until a key is pressed.
        Display display = Display.getDisplay(GameMIDlet.instance);
        display.setCurrent(new Form("call"));
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_GAME2, 5));
        display.setCurrent(MainCanvas.instance);
        Phone.frames(3);
        assertEquals(MainCanvas.SCREEN_GAME2, MainCanvas.screenState);
        Phone.press(53);
        assertEquals(MainCanvas.SCREEN_GAME, MainCanvas.screenState);
    }

    @Test
    public void g_fallingIntoThePitCostsALife() {
        assertTrue(Phone.holdUntil(-4, () -> hero.action == 29));
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_GMANIM_4, 5));
        assertEquals(2, hero.lives);
        assertTrue(Phone.waitForPlay(2));
        assertEquals(120, hero.x);
    }

    @Test
    public void h_theLastLifeLeadsToTheGameOverMenu() {
        hero.lives = 1;
        hero.x = 440;
        Phone.holdUntil(-4, () -> hero.action == 29);
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_PAUSE, 10));
        // the menu opens on its second entry, back to the title
        assertEquals(1, MainCanvas.counter);
        Phone.press(-1);
        // From entry 1, these two presses must bring play back to stage 2 with the lives reset to
        // 3.
        Phone.press(-5);
        assertTrue(Phone.waitForPlay(2));
        assertEquals(3, hero.lives);
    }

    @Test
    public void i_theRightEdgeEndsTheStage() {
        // Walking on from x 880 must leave the stage, so world.stage is already 3 when the
        // scroll-in starts.
        hero.x = 880;
        assertTrue(Phone.holdUntil(-4, () -> MainCanvas.screenState == MainCanvas.SCREEN_SCROLLIN));
        assertEquals(3, world.stage);
        // the intro of stage 3 shows the full-version offer first
        assertTrue(Phone.waitForState(110, 10));
    }
}
