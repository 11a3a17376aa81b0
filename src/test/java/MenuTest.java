/*
 * Walks the title screens in one session, so the tests run in name order and each starts where the
 * last left off: the music question, the menu, help, about, then exit.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The music question, the title, its menu, help, about and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static ActionQueue world;

    @BeforeClass
    public static void start() {
        Phone.startAtMusicQuestion();
    }

    @Test
    public void a_musicQuestionThenLoadingThenTitleMenuWithMusic() {
        Phone.frames(3);
        assertEquals(MainCanvas.SCREEN_MUSIC, MainCanvas.screenState);
        // The setting stays -1 until the question is answered; -6, yes, sets 0.
        assertEquals(-1, MainCanvas.instance.musicSetting);
        Phone.press(-6);
        assertEquals(0, MainCanvas.instance.musicSetting);
        assertTrue(Phone.waitForState(MainCanvas.SCREEN_LOADING, 5));
        // introTimer reaching 15 marks the end of loading.
        assertTrue(Phone.waitFor(() -> MainCanvas.instance.introTimer >= 15, 10));
        world = MainCanvas.instance.world;
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
        assertEquals(240, MainCanvas.instance.getWidth());
        assertEquals(320, MainCanvas.instance.getHeight());
        assertTrue(Phone.tunePlaying(world));
    }

    @Test
    public void b_menuWrapsBothWays() {
        // The menu opens on item 1 and has items 0 to 4; up from 0 wraps to 4, and down from 4 to
        // 0. Keys 2 and 8 work like up and down.
        assertEquals(1, MainCanvas.counter);
        Phone.press(-1);
        assertEquals(0, MainCanvas.counter);
        Phone.press(50);
        assertEquals(4, MainCanvas.counter);
        Phone.press(-2);
        assertEquals(0, MainCanvas.counter);
        Phone.press(56);
        Phone.press(56);
        assertEquals(2, MainCanvas.counter);
    }

    @Test
    public void c_helpTurnsFourPagesWithinBounds() {
        // On item 2, -6 opens help, which counts its four pages with counter.
        Phone.press(-6);
        assertEquals(MainCanvas.SCREEN_HELP, MainCanvas.screenState);
        // Left on page 0 stays at 0, and four rights stop at page 3.
        Phone.press(-3);
        assertEquals(0, MainCanvas.counter);
        for (int i = 0; i < 4; i++) {
            Phone.press(-4);
        }
        assertEquals(3, MainCanvas.counter);
        Phone.press(-3);
        assertEquals(2, MainCanvas.counter);
        Phone.press(-7);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
    }

    @Test
    public void d_aboutAndBack() {
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(MainCanvas.SCREEN_ABOUT, MainCanvas.screenState);
        Phone.press(-6);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
    }

    @Test
    public void e_exitEndsTheMidlet() {
        // Up reaches item 4, exit; 5 then ends the MIDlet, and GameMIDlet.instance becomes null.
        Phone.press(-1);
        assertEquals(4, MainCanvas.counter);
        Phone.press(53);
        assertTrue(Phone.waitFor(() -> GameMIDlet.instance == null, 5));
    }
}
