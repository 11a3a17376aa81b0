/*
 * Plays saving and Continue in one emulator session, so the tests depend on each other and run in
 * name order. Test a starts Continue with no save. Test b plays on stage 2, walks off its end to
 * the purchase screen and then to the title, and continues from there. Test c starts from that
 * state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The save at a stage's end, Continue, all stages cleared. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {
    static ActionQueue world;
    static MainCanvas canvas;

    @BeforeClass
    public static void start() {
        world = Phone.startGame();
        canvas = MainCanvas.instance;
    }

    @Test
    public void a_continueWithNoSaveStartsTheOpening() {
        // Up moves the title cursor from item 1 to item 0, Continue.
        Phone.press(-1);
        Phone.press(53);
        assertTrue(Phone.waitFor(() -> canvas.cutsceneTick > 0, 10));
        // With no save, loadGame sets stage 0, so Continue plays the opening.
        assertEquals(0, world.stage);
    }

    @Test
    public void b_theSaveAtAStageEndComesBackWithContinue() {
        Phone.press(-7);
        assertTrue(Phone.waitForPlay(2));
        canvas.energy = 70;
        canvas.skillLevelA = 2;
        canvas.skillProgressC = 40;
        world.player.attackPower = 130;
        world.player.lives = 2;
        // Starting far right means holding -4 soon reaches the map's end.
        world.player.x = 880;
        Phone.holdUntil(-4, () -> MainCanvas.screenState == MainCanvas.SCREEN_SCROLLIN);
        // The stage's end leads to the purchase screen, state 110.
        assertTrue(Phone.waitForState(110, 10));
        Phone.press(53);
        Phone.waitFor(() -> Settings.menuState == 3, 5);
        Phone.press(53);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
        // Changed after the save, so the checks below show Continue restores these two from the
        // record.
        world.player.attackPower = 100;
        world.player.lives = 3;
        // Continue clears the souls and upgrades, then loads them back
        Phone.press(53);
        // Stage 3, because the stage went up before the save at stage 2's end.
        assertEquals(3, world.stage);
        assertEquals(70, canvas.energy);
        assertEquals(2, canvas.skillLevelA);
        assertEquals(40, canvas.skillProgressC);
        assertEquals(130, world.player.attackPower);
        assertEquals(2, world.player.lives);
    }

    @Test
    public void c_allStagesClearedShowsTheEndThenTheTitle() throws Exception {
        Phone.press(53);
        Phone.waitFor(() -> Settings.menuState == 3, 5);
        Phone.press(53);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
        // Stage 22 is all stages cleared; the completion screen goes back to the title by itself.
        Phone.continueAt(22);
        assertEquals(MainCanvas.SCREEN_COMPLETE, MainCanvas.screenState);
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_TITLE, 10));
    }
}
