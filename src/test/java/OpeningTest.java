/*
 * Lets the opening play by itself in one session, pressing 5 on each dialogue and recording the
 * dialogue id with the screen that follows. It checks that every crow is inactive when the trap
 * catches the hero, and that the opening ends on stage 1 at screen 110. Tests b and c then drive
 * the same world directly.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The opening plays by itself, paged through its dialogues with 5. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpeningTest {
    static ActionQueue world;
    static Vector seen = new Vector();

    @BeforeClass
    public static void start() {
        world = Phone.startGame();
    }

    @Test
    public void a_theOpeningPlaysToStage1() {
        Phone.press(53);
        boolean caught = false;
        int crows = 0;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(world.stage == 1 && MainCanvas.screenState == 110)) {
            if (MainCanvas.screenState == MainCanvas.SCREEN_CAP && MainCanvas.counter > 6 && !MainCanvas.instance.dialogueDone) {
                int id = MainCanvas.instance.dialogueId;
                Phone.press(53);
                // the panel slides out, then play or the two-figure scene goes on
                Phone.waitFor(() -> MainCanvas.screenState != MainCanvas.SCREEN_CAP, 5);
                seen.addElement(id + ":" + MainCanvas.screenState);
            }
            // When the trap catches the hero (action 36), each crow must already be inactive, and
            // all 24 are counted.
            if (world.player.action == 36 && !caught) {
                caught = true;
                for (int i = 0; i < world.sprites.size(); i++) {
                    Enemy crow = (Enemy) world.sprites.elementAt(i);
                    assertFalse(crow.active);
                    crows++;
                }
            }
            Phone.frames(0);
        }
        // Each of dialogues 0 to 6 appears once, with 6 before 5.
        assertEquals("[0:7, 1:24, 2:24, 3:24, 4:7, 6:24, 5:7]", seen.toString());
        assertTrue(caught);
        assertEquals(24, crows);
        assertEquals(110, MainCanvas.screenState);
    }

    @Test
    public void b_crowsDieOnlyFromFrame19OfTheSpecialMove() {
        Player hero = world.player;
        Enemy crow = new Enemy(0, 0, 9, true, (byte) 0, (byte) 8, (byte) 8, false, true, 40, 30);
        // Frame 19 of ATTACK does not kill; in the special move, frame 18 does not, while 19 does
        // and adds an effect of kind 23.
        hero.setAction((byte) 12);
        hero.actionFrame = 19;
        crow.update();
        assertTrue(crow.active);
        hero.setAction((byte) 31);
        hero.actionFrame = 18;
        crow.update();
        assertTrue(crow.active);
        hero.actionFrame = 19;
        crow.update();
        assertFalse(crow.active);
        int[] effect = (int[]) world.effects.lastElement();
        assertEquals(23, effect[2]);
    }

    @Test
    public void c_keysDoNotCutTheTrapShort() {
        Player hero = world.player;
        // During action 36, keys 5 and 8 leave the action unchanged.
        hero.setAction((byte) 36);
        world.pressKey(53);
        world.pressKey(56);
        assertEquals(36, hero.action);
    }
}
