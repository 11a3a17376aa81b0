/*
 * Answers no (-7) to the music question and checks that tune stays null on the title, in the
 * opening and on stage 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** No at the music question keeps the title and the stages silent. */
public class MusicOffTest {
    @Test
    public void noAtTheMusicQuestionKeepsTitleAndStagesSilent() {
        ActionQueue world = Phone.startGame(-7);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
        assertNull(world.tune);
        Phone.press(53);
        assertTrue(Phone.waitFor(() -> MainCanvas.instance.cutsceneTick > 0, 10));
        assertEquals(0, world.stage);
        assertNull(world.tune);
        Phone.press(-7);
        assertTrue(Phone.waitForPlay(2));
        assertNull(world.tune);
    }
}
