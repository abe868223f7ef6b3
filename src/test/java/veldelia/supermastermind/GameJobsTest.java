/*
 * Drives StartMenu, Game, GameView and Statistic through clicks, touch events and dialog buttons,
 * then checks GameView's arrays, Game's static fields and the files SaveManager writes. Every Game
 * is built from the intent that a StartMenu click started, so the "Continue" extra travels the
 * same way it does on a device. Static state that outlives a test is reset in freshStorage and
 * stopTimer, so each test starts from no files, ten rows and no running timer.
 */
package veldelia.supermastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each job of the app from StartMenu, as a player would, through its own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * The tests read the statistics, options and save files in this folder directly.
     */
    static final File folder = new File(SaveManager.rootDirectory + "/Super Mastermind");

    Game game;
    GameView view;

    @Before
    public void freshStorage() {
        // SaveManager's state is static and outlives a test, so each test starts from no files.
        for (String name : new String[]{"SMM_statistic.txt", "SMM_options.txt", "SMM_save.txt"}) {
            new File(folder, name).delete();
        }
        // Deleting the files does not touch this static array, so it is also cleared here or
        // counts would carry over from earlier tests.
        Arrays.fill(SaveManager.index, 0);
        // The landscape case leaves nine rows behind, and the other tests expect ten from the
        // start.
        GameView.anzReihen = 10;
    }

    @After
    public void stopTimer() {
        // Clearing running lets this test's timer thread end, so it is not counted by timerThreads
        // in a later test.
        Game.running = false;
    }

    StartMenu startMenu() {
        // setup runs the full creation, so onCreate and its SaveManager construction happen before
        // this returns.
        return Robolectric.buildActivity(StartMenu.class).setup().get();
    }

    /** Clicks a StartMenu button and returns the intent that it started, or null. */
    Intent click(StartMenu menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        // This is null when the click started nothing, for example Continue with an unreadable
        // save.
        return shadowOf(menu).getNextStartedActivity();
    }

    void startGame(Intent intent) {
        game = Robolectric.buildActivity(Game.class, intent).setup().get();
        view = game.gameView;
    }

    void newGame() {
        startGame(click(startMenu(), R.id.buttonNewGame));
    }

    void touch(int action, Rect box) {
        // The event lands at the rectangle's centre; the time and meta arguments are zero because
        // the view only needs the action and position.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, box.exactCenterX(), box.exactCenterY(), 0));
    }

    void drag(Rect from, Rect to) {
        // No ACTION_DOWN is sent. A drag is only a MOVE at the source followed by an UP at the
        // target.
        touch(MotionEvent.ACTION_MOVE, from);
        touch(MotionEvent.ACTION_UP, to);
    }

    /** Drags the given palette colours into the current row and presses CHECK. */
    void play(int... colours) {
        for (int i = 0; i < 5; i++) {
            // Colours are 1-based but palette rectangles are 0-based, so colour 3 is
            // auswahlrect[2], which is why pegsArePlaced sees 3 after dragging from index 2.
            drag(view.auswahlrect[colours[i] - 1], view.zielrect[i]);
        }
        Game.checkButton.performClick();
    }

    static AlertDialog dialog() {
        // Robolectric tracks the latest dialog across activities, which lets assertSame show that
        // no newer dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the main looper's queue lets the work posted by the button click finish before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pressMenu(int buttonId) {
        game.onBackPressed();
        // Back opens the in-game menu dialog, and its buttons are looked up inside that dialog's
        // view.
        dialog().findViewById(buttonId).performClick();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(Activity activity) {
        // This throws if the activity started nothing, so call it only where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Checks a wrong guess in every row; the first slot never matches, so no row wins. */
    void loseGame() {
        // Code colours run from 1 to 8, so 9 minus a colour is also in that range and never equals
        // it, because 9 is odd. For example, a code starting with 3 gets guesses of 6, so slot 0
        // is never black.
        int wrong = 9 - view.lösung[0];
        for (int row = 0; row < GameView.anzReihen; row++) {
            play(wrong, wrong, wrong, wrong, wrong);
        }
    }

    static List<String> statistics() throws Exception {
        return Files.readAllLines(new File(folder, "SMM_statistic.txt").toPath());
    }

    static int timerThreads() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The timer threads are instances of classes nested in Game, so counting threads whose
            // enclosing class is Game counts the live timers.
            if (thread.getClass().getEnclosingClass() == Game.class) {
                alive++;
            }
        }
        return alive;
    }

    /** CHECK pressed again after the end dialog is gone opens no dialog and counts no game. */
    static void assertCheckAfterEndScoresNothing(AlertDialog end, String games) throws Exception {
        end.dismiss();
        Game.checkButton.performClick();
        assertSame(end, dialog());
        assertEquals(games, statistics().get(2));
    }

    void assertFreshBoard() {
        assertEquals(0, view.aktuelleReihe);
        assertArrayEquals(new int[5], view.eingaben[0]);
        // After a restart the timer is counting again, unlike at game over, where counting is
        // false.
        assertTrue(Game.counting);
    }

    @Test
    public void startCreatesFilesWithDefaultOptions() {
        startMenu();
        assertTrue(new File(folder, "SMM_statistic.txt").exists());
        assertTrue(new File(folder, "SMM_options.txt").exists());
        // With no options file, all four options default to on.
        assertArrayEquals(new int[]{1, 1, 1, 1}, SaveManager.options);
    }

    @Test
    public void newGameHidesFiveColourCode() {
        Intent intent = click(startMenu(), R.id.buttonNewGame);
        assertEquals(Game.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("Continue", -1));
        startGame(intent);
        assertEquals(5, view.lösung.length);
        for (int colour : view.lösung) {
            assertTrue(colour >= 1 && colour <= 8);
        }
        assertEquals(GameView.anzReihen, view.eingaben.length);
        assertNotNull(game.findViewById(R.id.button5));
    }

    @Test
    public void pegsArePlacedSwappedAndRemoved() {
        newGame();
        drag(view.auswahlrect[2], view.zielrect[0]);
        drag(view.auswahlrect[6], view.zielrect[1]);
        assertArrayEquals(new int[]{3, 7, 0, 0, 0}, view.eingaben[0]);
        // Dropping a placed peg onto another filled slot swaps the two, so {3, 7} becomes {7, 3}.
        drag(view.zielrect[0], view.zielrect[1]);
        assertArrayEquals(new int[]{7, 3, 0, 0, 0}, view.eingaben[0]);
        for (int i = 2; i < 5; i++) {
            drag(view.auswahlrect[0], view.zielrect[i]);
        }
        // CHECK shows at full alpha only when all five slots are filled.
        assertEquals(1, Game.checkButton.getAlpha(), 0);
        // Dropping a peg on a rectangle in the far corner, away from the board, removes it and
        // hides CHECK again.
        drag(view.zielrect[4], new Rect(0, 0, 2, 2));
        assertArrayEquals(new int[]{7, 3, 1, 1, 0}, view.eingaben[0]);
        assertEquals(0, Game.checkButton.getAlpha(), 0);
    }

    @Test
    public void checkScoresBlacksThenWhites() {
        newGame();
        // Overwriting the random code makes the scores predictable.
        view.lösung = new int[]{1, 2, 3, 4, 5};
        play(1, 3, 2, 6, 6);
        // Tracing 1,3,2,6,6 against 1,2,3,4,5: slot 0 is black (2), while 3 and 2 are present in
        // other places (1 each), so the result is {2, 1, 1, 0, 0}, with blacks sorted ahead of
        // whites.
        assertArrayEquals(new int[]{2, 1, 1, 0, 0}, view.ergebnis[0]);
        assertEquals(1, view.aktuelleReihe);
        // A colour repeated in the guess counts once per match in the code.
        play(1, 1, 1, 2, 2);
        // Only the first 1 matches the single 1 in the code, and the two 2s match its one 2 once
        // as a white, so the result is {2, 1, 0, 0, 0}.
        assertArrayEquals(new int[]{2, 1, 0, 0, 0}, view.ergebnis[1]);
    }

    @Test
    public void winShowsTimeAndRatingAndSavesStatistics() throws Exception {
        newGame();
        view.lösung = new int[]{1, 2, 3, 4, 5};
        Game.startTime -= 100000;
        play(1, 2, 3, 4, 5);
        AlertDialog won = dialog();
        assertEquals("-", text(won, R.id.textView3));
        assertTrue(text(won, R.id.textView5).startsWith("100.0"));
        assertEquals(SaveManager.bewertung[4], text(won, R.id.textView27));
        List<String> saved = statistics();
        assertEquals(100, Float.parseFloat(saved.get(0)), 1);
        assertEquals("1.0", saved.get(2));
        assertEquals("1.0", saved.get(3));
        assertEquals("1.0", saved.get(5));

        press(won, AlertDialog.BUTTON_NEGATIVE);
        // The negative button starts a new board in the same Game instead of leaving.
        assertFreshBoard();

        // Without the rating the dialog uses alertdialoglayout2.
        SaveManager.options[3] = 0;
        view.lösung = new int[]{1, 2, 3, 4, 5};
        play(1, 2, 3, 4, 5);
        AlertDialog plain = dialog();
        assertTrue(text(plain, R.id.textView22).startsWith("100.0"));
        assertTrue(text(plain, R.id.textView28).endsWith("s"));
        assertCheckAfterEndScoresNothing(plain, "2.0");
        // The positive button leaves the game for a new StartMenu.
        press(plain, AlertDialog.BUTTON_POSITIVE);
        assertEquals(StartMenu.class.getName(), started(game));
    }

    @Test
    public void lastWrongRowEndsGameWithSolution() throws Exception {
        newGame();
        loseGame();
        AlertDialog over = dialog();
        assertEquals("GAME OVER", shadowOf(over).getTitle().toString());
        assertTrue(shadowOf(over).getView() instanceof ShowSolution);
        // At game over the timer stops counting.
        assertFalse(Game.counting);
        List<String> saved = statistics();
        assertEquals("1.0", saved.get(2));
        assertEquals("0.0", saved.get(3));
        assertCheckAfterEndScoresNothing(over, "1.0");
        press(over, AlertDialog.BUTTON_POSITIVE);
        assertEquals(StartMenu.class.getName(), started(game));
    }

    @Test
    public void backMenuOffersNewGameSolutionAndLeave() throws Exception {
        newGame();
        play(1, 1, 1, 1, 1);
        // button6 asks for confirmation; its positive button gives a fresh board.
        pressMenu(R.id.button6);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFreshBoard();

        double startTime = Game.startTime;
        pressMenu(R.id.button2);
        assertTrue(shadowOf(dialog()).getView() instanceof ShowSolution);
        // Showing the solution moves the start time back by 1000000 ms.
        assertEquals(startTime - 1000000, Game.startTime, 0);

        assertEquals(1, timerThreads());
        pressMenu(R.id.button9);
        assertEquals(StartMenu.class.getName(), started(game));
        // The timer thread needs about a second to notice that the game was left.
        Thread.sleep(1100);
        assertEquals(0, timerThreads());
    }

    @Test
    public void savedGameContinuesAndGarbledSaveStartsNone() throws Exception {
        newGame();
        play(1, 2, 3, 4, 5);
        play(6, 7, 8, 1, 2);
        // This leaves an unchecked peg in row 2, and the comparison loop below checks that it
        // comes back too.
        drag(view.auswahlrect[3], view.zielrect[0]);
        Game.startTime = System.currentTimeMillis() - 30000;
        GameView saved = view;
        // button4 saves after its confirmation and returns to the menu.
        pressMenu(R.id.button4);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(StartMenu.class.getName(), started(game));

        Intent intent = click(startMenu(), R.id.buttonContinue);
        assertEquals(1, intent.getIntExtra("Continue", -1));
        startGame(intent);
        for (int row = 0; row < GameView.anzReihen; row++) {
            assertArrayEquals(saved.eingaben[row], view.eingaben[row]);
            assertArrayEquals(saved.ergebnis[row], view.ergebnis[row]);
        }
        assertArrayEquals(saved.lösung, view.lösung);
        assertEquals(2, view.aktuelleReihe);
        assertEquals(30000, System.currentTimeMillis() - Game.startTime, 1000);

        try (FileWriter writer = new FileWriter(new File(folder, "SMM_save.txt"))) {
            // After this, readGame returns false, so Continue starts nothing and click returns
            // null.
            writer.write("garbled\n");
        }
        assertNull(click(startMenu(), R.id.buttonContinue));

        // A landscape board has 9 rows; its save still reads back.
        RuntimeEnvironment.setQualifiers("+land");
        newGame();
        assertEquals(9, GameView.anzReihen);
        play(1, 2, 3, 4, 5);
        pressMenu(R.id.button4);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        startGame(click(startMenu(), R.id.buttonContinue));
        assertEquals(1, view.aktuelleReihe);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, view.eingaben[0]);
    }

    @Test
    public void statisticShowsWonAndLostGames() {
        // With no games played, the best time shows "-" and the game count shows 0.
        Statistic empty = Robolectric.buildActivity(Statistic.class).setup().get();
        assertEquals("-", text(empty, R.id.textView18));
        assertEquals("0", text(empty, R.id.textView21));

        newGame();
        view.lösung = new int[]{1, 2, 3, 4, 5};
        play(1, 2, 3, 4, 5);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // The lost game's time brings the total to 3725 s.
        Game.startTime = System.currentTimeMillis() - 3725000;
        loseGame();

        Statistic statistic = Robolectric.buildActivity(Statistic.class, click(startMenu(), R.id.buttonStatistic)).setup().get();
        // The expected best time is the stored won time formatted the same way Statistic formats
        // it, plus "s".
        String won = SaveManager.floatFormatter.format(SaveManager.index[6]) + "s";
        assertEquals(won, text(statistic, R.id.textView38));
        assertEquals("1", text(statistic, R.id.textView39));
        assertEquals(won, text(statistic, R.id.textView18));
        assertEquals("1", text(statistic, R.id.textView19));
        // The win was almost instant and the loss took 3725 s, so the average is about (0 + 3725)
        // / 2 = 1862.5.
        assertTrue(text(statistic, R.id.textView20).startsWith("1862.5"));
        assertEquals("5.50", text(statistic, R.id.textView25));
        assertEquals("2", text(statistic, R.id.textView21));
        // 3725 s is 3600 + 120 + 5.
        assertEquals("1h 2min 5s", text(statistic, R.id.textView23));
        assertEquals("11", text(statistic, R.id.textView24));

        statistic.onBackPressed();
        assertEquals(StartMenu.class.getName(), started(statistic));
    }

    @Test
    public void optionsLastAndRuleCodeAndTimer() throws Exception {
        StartMenu menu = startMenu();
        menu.findViewById(R.id.checkBoxRepeat).performClick();
        assertEquals("0", Files.readAllLines(new File(folder, "SMM_options.txt").toPath()).get(0));
        // Setting the value back to 1 in memory means the new menu can only show the box unchecked
        // by reading the saved 0.
        SaveManager.options[0] = 1;
        menu = startMenu();
        assertFalse(((CheckBox) menu.findViewById(R.id.checkBoxRepeat)).isChecked());

        startGame(click(menu, R.id.buttonNewGame));
        // With repeats turned off, every one of 50 fresh codes must have five distinct colours.
        for (int i = 0; i < 50; i++) {
            view.newGame();
            assertEquals(5, Arrays.stream(view.lösung).distinct().count());
        }

        Game.startTime -= 5000;
        // The wait lets the timer tick at least once after the 5 s shift, so Game.time catches up.
        Thread.sleep(1500);
        assertTrue(Game.time >= 5);

        Game.running = false;
        // The old timer is stopped and given time to end, so that the count below only sees
        // threads from the new game.
        Thread.sleep(1100);
        menu = startMenu();
        menu.findViewById(R.id.checkBoxTimer).performClick();
        startGame(click(menu, R.id.buttonNewGame));
        Thread.sleep(1100);
        // With the timer option turned off, the new game starts no timer thread and time stays at
        // zero.
        assertEquals(0, timerThreads());
        assertEquals(0, Game.time, 0);
    }
}
