/*
 * Checks the full-version offer shown before stage 1 and stage 3 for each billing answer. The
 * tests run in name order on one started game, and each begins from the screen the previous one
 * left. offerAnswered waits for the offer, sets the billing answer, confirms, and waits for the
 * menu state that answer yields. The After method puts the answer back to FAILED between tests.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The full-version offer before stage 1 and stage 3. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    static ActionQueue world;

    @BeforeClass
    public static void start() {
        world = Phone.startGame();
    }

    @After
    public void unpaid() {
        OperatorBilling.answerForTest(OperatorBilling.FAILED);
    }

    /**
     * menuState is 0 while the offer shows. The tests expect 3 after FAILED, 4 after REFUSED and 2
     * after PAID, and the second press moves on from that state.
     */
    static void offerAnswered(int answer, int menuState) {
        assertTrue(Phone.waitForState(110, 10));
        assertEquals(0, Settings.menuState);
        OperatorBilling.answerForTest(answer);
        Phone.press(53);
        assertTrue(Phone.waitFor(() -> Settings.menuState == menuState, 5));
        Phone.press(53);
    }

    @Test
    public void a_beforeStage1AFailedPaymentGoesOnToTheTutorial() throws Exception {
        Phone.continueAt(1);
        offerAnswered(OperatorBilling.FAILED, 3);
        assertTrue(Phone.waitForPlay(1));
        assertFalse(Settings.loading);
    }

    @Test
    public void b_beforeStage3AFailedPaymentReturnsToTheTitle() throws Exception {
        // These presses must end on the title screen, so that continuing at stage 3 starts from
        // there.
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(53);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
        Phone.continueAt(3);
        offerAnswered(OperatorBilling.FAILED, 3);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
    }

    @Test
    public void c_aRefusedPaymentReturnsToTheTitleAndContinueOffersAgain() {
        // Confirming on the title must bring the offer up again, which offerAnswered waits for.
        Phone.press(53);
        offerAnswered(OperatorBilling.REFUSED, 4);
        assertEquals(MainCanvas.SCREEN_TITLE, MainCanvas.screenState);
    }

    @Test
    public void d_aPaidPurchaseIsSavedAndTheStageGoesOn() {
        Phone.press(53);
        offerAnswered(OperatorBilling.PAID, 2);
        assertTrue(Phone.waitForPlay(3));
        assertTrue(Settings.loading);
        // Clearing loading and setting energy to 5 before loadSettings shows what the saved data
        // restores: loading comes back true, while energy stays at 5.
        Settings.loading = false;
        MainCanvas.instance.energy = 5;
        world.loadSettings();
        assertTrue(Settings.loading);
        // the purchase alone comes back: the saved souls (none) do not
        assertEquals(5, MainCanvas.instance.energy);
    }
}
