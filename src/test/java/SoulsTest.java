import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The souls of the tutorial, and the upgrade screen that spends them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoulsTest {
    /**
     * The tests run in name order on one shared game, b_ spending the souls a_ gathered.
     */
    static ActionQueue world;
    static Player hero;

    @BeforeClass
    public static void start() throws Exception {
        world = Phone.startGame();
        hero = world.player;
        Phone.continueAt(1);
        // the full-version offer fails on the stand-in, and the tutorial goes on
        assertTrue(Phone.waitForState(110, 10));
        Phone.press(53);
        assertTrue(Phone.waitFor(() -> Settings.menuState == 3, 5));
        Phone.press(53);
        assertTrue(Phone.waitForPlay(1));
    }

    @Test
    public void a_nearSoulsChaseTheHeroAndAreTaken() {
        assertEquals(16, world.sprites.size());
        // Health starts low so the gain shows: 50 must reach 80.
        hero.health = 50;
        // Each effect's third int indexes this array, so it must stay below 18; kinds 15 to 17
        // must appear.
        boolean[] sparkles = new boolean[18];
        assertTrue(Phone.waitFor(() -> {
            for (int i = 0; i < world.effects.size(); i++) {
                sparkles[((int[]) world.effects.elementAt(i))[2]] = true;
            }
            return MainCanvas.instance.energy == 30 && hero.health == 80;
        }, 10));
        // the blue soul's 30 mana stops at the maximum
        assertEquals(100, hero.mana);
        assertTrue(sparkles[15] && sparkles[16] && sparkles[17]);
        // souls further than 100 pixels from the hero stay where they wander
        Enemy far = (Enemy) world.sprites.lastElement();
        assertTrue(far.active);
        assertTrue(Math.abs(far.x - 1114) <= 31);
    }

    @Test
    public void b_theUpgradeScreenSpendsSouls() {
        Phone.press(-7);
        assertEquals(MainCanvas.SCREEN_UPGRADE, MainCanvas.screenState);
        // Six frames of -4 spend all 30 souls on skill A, leaving none for B.
        Phone.hold(-4, 6);
        assertEquals(0, MainCanvas.instance.energy);
        assertEquals(31, MainCanvas.instance.skillProgressA);
        Phone.press(-2);
        Phone.hold(-4, 2);
        assertEquals(0, MainCanvas.instance.skillProgressB);
        Phone.press(-7);
        assertEquals(MainCanvas.SCREEN_GAME, MainCanvas.screenState);
    }
}
