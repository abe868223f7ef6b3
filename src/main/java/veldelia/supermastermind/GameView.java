/*
 * Draws the board and handles play: picking colored pegs from a palette, placing them in the
 * current row, and scoring each guess with black and white feedback pegs. Game calls newGame or
 * continueGame, which set the solution, the row arrays and the current row's touch rectangles.
 * Touch events change eingaben, and check() scores the current row when Game's button is pressed.
 * A finished game sets Game.endTime, stops Game.counting, updates SaveManager's statistics and
 * shows an end dialog. Every change is followed by render(), which repaints the whole surface.
 */
package veldelia.supermastermind;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Static and reduced to 9 by the constructor on screens wider than tall. Both row arrays are
     * sized from it in newGame.
     */
    static int anzReihen = 10;
    static final int anzFarben = 8;
    /**
     * Index of the only row the player can edit and check; it counts upward from 0.
     */
    int aktuelleReihe;
    /**
     * When set, this is the slot in the current row whose peg was lifted, so a drop on another
     * slot swaps the two.
     */
    int merk = 10; //10 = kein Feld gemerkt
    /**
     * Color currently held under the finger: 0 when the hand is empty, otherwise 1 to 8.
     */
    int farbeinderhand;
    /**
     * Five solution colors, each from 1 to 8.
     */
    int[] lösung;
    /**
     * Guessed colors per row and slot, where 0 means empty. These values index farbe.
     */
    int[][] eingaben;
    /**
     * Feedback per row: 0 is empty, 1 is white (right color) and 2 is black (right place). These
     * values index kfarbe and are filled left to right.
     */
    int[][] ergebnis;

    int width = getContext().getResources().getDisplayMetrics().widthPixels; // getBreite
    int height = getContext().getResources().getDisplayMetrics().heightPixels; //getHöhe

    /**
     * The radii of the big (g) and small (k) pegs. Integer division happens before the float
     * conversion. A width of 1080 gives gsize 63 (not 63.5) and ksize 21.
     */
    float gsize = width / 17;
    float ksize = width / 50;

    /**
     * farbe[0] paints empty slots, and farbe[1] to farbe[8] are the eight peg colors also shown in
     * the palette.
     */
    Paint[] farbe = new Paint[9];
    Paint markierer = new Paint();
    /**
     * kfarbe[0] to kfarbe[2] paint empty, white and black feedback pegs; kfarbe[2] also paints the
     * row numbers and clock text.
     */
    Paint[] kfarbe = new Paint[3];
    float textsize = 20;
    Paint linie = new Paint();

    /**
     * Touch areas of the eight palette pegs at the bottom, fixed at construction.
     */
    Rect[] auswahlrect = new Rect[anzFarben];
    /**
     * Touch areas of the five slots of the current row only, rebuilt whenever aktuelleReihe
     * changes.
     */
    Rect[] zielrect = new Rect[5]; //für eine Reihe

    /**
     * Last position seen during a drag, where the held peg is drawn.
     */
    Point finger = new Point();

    Game mygame;
    Context context;
    SurfaceHolder mySurfaceHolder;


    //bitmaps
    Bitmap geffekt;
    Bitmap keffekt;

    public GameView(Context context, Game game) {
        super(context);
        mygame = game;

        this.context = context;
        getHolder().addCallback(this);
        mySurfaceHolder = getHolder();

        setFocusable(true);

        // Integer division: 1920 / 1080 is 1 and keeps 10 rows, while 1080 / 1920 is 0 and leaves
        // room for only 9.
        if (height / width < 1) {
            anzReihen = 9;
        }


        // One shading image is scaled to the big and small peg diameters (126 and 42 px at width
        // 1080) and drawn over filled pegs.
        Bitmap effekt = BitmapFactory.decodeResource(context.getResources(), R.drawable.effekt);
        geffekt = Bitmap.createScaledBitmap(effekt, (int) (gsize * 2), (int) (gsize * 2), false);
        keffekt = Bitmap.createScaledBitmap(effekt, (int) (ksize * 2), (int) (ksize * 2), false);

        lösung = new int[5];
        for (int i = 0; i < 9; i++) {
            farbe[i] = new Paint();
        }
        farbe[0].setColor(Color.rgb(100, 100, 100));
        farbe[1].setColor(Color.rgb(255, 255, 51));
        farbe[2].setColor(Color.rgb(255, 128, 0));
        farbe[3].setColor(Color.rgb(255, 0, 0));
        farbe[4].setColor(Color.rgb(200, 25, 227));
        farbe[5].setColor(Color.rgb(0, 0, 255));
        farbe[6].setColor(Color.rgb(10, 150, 10));
        farbe[7].setColor(Color.rgb(131, 75, 30));
        farbe[8].setColor(Color.rgb(0, 0, 0));

        markierer.setColor(Color.rgb(150, 250, 150));
        markierer.setAlpha(150);
        markierer.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        linie.setColor(Color.rgb(225, 220, 225));

        kfarbe[0] = new Paint();
        kfarbe[0].setColor(Color.rgb(240, 240, 240));
        kfarbe[0].setAlpha(10);
        kfarbe[1] = new Paint();
        kfarbe[1].setColor(Color.WHITE);

        kfarbe[2] = new Paint();
        kfarbe[2].setColor(Color.BLACK);
        kfarbe[2].setFakeBoldText(true);
        kfarbe[2].setAntiAlias(true);
        kfarbe[2].setTextSize(textsize);


        for (int i = 0; i < anzFarben; i++) {
            // Matches the palette circles drawn in draw(): centers at x = ksize + gsize +
            // i*(2*gsize + 2) and y = height - 3.5*gsize, with a box of ±gsize. At width 1080,
            // palette peg 0 spans x 21 to 147.
            auswahlrect[i] = new Rect((int) (ksize + gsize + gsize * 2 * i + i * 2 - gsize), (int) (height - gsize - 2.5f * gsize - gsize), (int) (ksize + gsize + gsize * 2 * i + i * 2 + gsize), (int) (height - gsize - 2.5f * gsize + gsize));
        }


    }

    /**
     * Restores the board from SaveManager's saved fields instead of making a new solution.
     */
    public void continueGame() {
        Game.time = 0;
        // Backdating startTime by the saved elapsed milliseconds lets the clock continue: with
        // 90000 ms saved, it resumes at 90 s.
        Game.startTime = System.currentTimeMillis() -SaveManager.saveTime;
        Game.endTime = 0;
        aktuelleReihe = SaveManager.saveReihe;
        farbeinderhand = 0;
        eingaben = SaveManager.saveEingaben;

        ergebnis = SaveManager.saveErgebnise;


        for (int i = 0; i < 5; i++) {
            // The row center is y = height - 5.9*gsize - row*(2*gsize + ksize). At width 1080,
            // rows are 147 px apart.
            zielrect[i] = new Rect((int) (16 * ksize + gsize * 2 * i + ksize * i - gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe - gsize), (int) (16 * ksize + gsize * 2 * i + ksize * i + gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe + gsize));

            lösung = SaveManager.saveLösung;

        }
        Game.counting = true;
        updateButton();
        render();
    }

    /**
     * Starts a fresh round: it clears the board, resets the clock to now and draws a new solution.
     */
    public void newGame() {
        Game.time = 0;
        Game.startTime = System.currentTimeMillis();
        Game.endTime = 0;
        aktuelleReihe = 0;
        farbeinderhand = 0;
        // A new array per game, sized from anzReihen, so a smaller board after rotation still
        // matches the draw loop.
        eingaben = new int[anzReihen][5];

        ergebnis = new int[anzReihen][5];


        for (int i = 0; i < 5; i++) {
            zielrect[i] = new Rect((int) (16 * ksize + gsize * 2 * i + ksize * i - gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe - gsize), (int) (16 * ksize + gsize * 2 * i + ksize * i + gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe + gsize));

            // With option 0 off, each color is redrawn until it differs from every earlier one,
            // giving five distinct colors out of eight.
            if (SaveManager.options[0] == 0) {
                boolean verschieden;
                do {
                    verschieden = true;
                    // Math.random() * 8 lies in [0, 8), so the cast gives 0 to 7, and the +1 keeps
                    // 0 free for empty.
                    lösung[i] = (int) (Math.random() * anzFarben) + 1;
                    for (int j = 0; j < i; j++) {
                        if (lösung[i] == lösung[j]) {
                            verschieden = false;
                        }
                    }
                } while (verschieden == false);
            } else {
                lösung[i] = (int) (Math.random() * anzFarben) + 1;
            }

        }
        // Counting is set to true last, which enables touch input, check() and the clock.
        Game.counting = true;
        updateButton();
        render();

    }

    /**
     * Render calls made before the surface exists paint nothing, so the board is first painted
     * here.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        updateButton();
        render();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Only drags and lifts act, and only while counting is true. Every event, even one ignored,
     * triggers a repaint.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (Game.counting) {
            // Pegs are picked up on the first move event over a palette peg or a filled slot;
            // ACTION_DOWN alone picks up nothing.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                finger.set((int) event.getX(), (int) event.getY());
                for (int i = 0; i < anzFarben; i++) {
                    if (auswahlrect[i].contains((int) event.getX(), (int) event.getY())) {
                        // Once the hand holds a color, moving over other pegs does not replace it.
                        if (farbeinderhand == 0) {
                            farbeinderhand = i + 1;
                        }
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (zielrect[i].contains((int) event.getX(), (int) event.getY())) {
                        if (farbeinderhand == 0) {
                            // Lifting empties the slot at once, so while dragging, the peg shows
                            // only under the finger.
                            farbeinderhand = eingaben[aktuelleReihe][i];
                            eingaben[aktuelleReihe][i] = 0;
                            merk = i;
                        }
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {

                for (int i = 0; i < 5; i++) {
                    if (zielrect[i].contains((int) event.getX(), (int) event.getY())) {
                        // Dragging red from slot 0 onto blue in slot 3 moves blue into slot 0 and
                        // puts red in slot 3. Dropping back on slot 0 copies its own empty value
                        // and then restores red.
                        if (merk != 10) {
                            eingaben[aktuelleReihe][merk] = eingaben[aktuelleReihe][i]; // Hier vertauen
                        }
                        eingaben[aktuelleReihe][i] = farbeinderhand;
                    }
                }
                // Reset after every lift. A drop outside all five slots discards the held color,
                // and a slot it was lifted from stays empty.
                merk = 10;
                updateButton();
                farbeinderhand = 0;

            }
        }
        render();

        return true;
    }

    /**
     * Shows the button only when the current row is full. At alpha 0 it stays clickable, so
     * check() repeats the bereit() test.
     */
    public void updateButton() {
        if (bereit()) {
            Game.checkButton.setText("CHECK");
            Game.checkButton.setAlpha(1);
            Game.checkButton.setTypeface(null, Typeface.BOLD);
        } else {
            Game.checkButton.setAlpha(0);
            Game.checkButton.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /**
     * Called from the UI thread and from Game's clock thread. Exceptions from locking or drawing
     * are swallowed, so a call without a surface just skips the frame.
     */
    public void render() {
        try {
            Canvas c = mySurfaceHolder.lockCanvas(null);
            draw(c);
            if (c != null) {
                mySurfaceHolder.unlockCanvasAndPost(c);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);


        // Row 0 sits lowest, and each later row is one step higher, using the same center formula
        // as zielrect.
        for (int reihe = 0; reihe < anzReihen; reihe++) {

            if (SaveManager.options[2] == 1) {
                canvas.drawText(((reihe + 1) + ""), width - 30, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe + 5, kfarbe[2]);
            }

            // farbe[0] is a shared paint, so its alpha is set per row: empty slots look stronger
            // in the current row than elsewhere.
            if (aktuelleReihe == reihe) {
                farbe[0].setAlpha(100);

                // The highlight band is the peg diameter plus 5 px above and below.
                canvas.drawRect(0, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe - gsize - 5, width, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe + gsize + 5, markierer);

            } else {
                farbe[0].setAlpha(10);
            }

            for (int pos = 0; pos < 5; pos++) {
                // Feedback pegs at x = 2*ksize + pos*(2*ksize + 1) sit left of the guess slots; at
                // width 1080, feedback peg 4 is centered at 214 and slot 0 at 336.
                canvas.drawCircle(16 * ksize + gsize * 2 * pos + ksize * pos, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe, gsize, farbe[eingaben[reihe][pos]]);
                // Feedback pegs sit at x = 2*ksize + pos*(2*ksize + 1), left of the guess row.
                canvas.drawCircle(2 * ksize + ksize * 2 * pos + pos, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe, ksize, kfarbe[ergebnis[reihe][pos]]);

                if (eingaben[reihe][pos] != 0) {
                    canvas.drawBitmap(geffekt, 16 * ksize + gsize * 2 * pos + ksize * pos - gsize, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe - gsize, null);
                }
                if (ergebnis[reihe][pos] != 0) {
                    canvas.drawBitmap(keffekt, 2 * ksize + ksize * 2 * pos + pos - ksize, height - gsize * 5.9f - gsize * 2 * reihe - ksize * reihe - ksize, null);
                }


            }
        }


        // Background bar for the palette, starting 4.75 peg radii above the bottom edge.
        canvas.drawRect(0, (float) (height - gsize - 3.75 * gsize), width, height, linie);
        for (int i = 0; i < anzFarben; i++) {
            canvas.drawCircle(ksize + gsize + gsize * 2 * i + i * 2, height - gsize - 2.5f * gsize, gsize, farbe[i + 1]);
            canvas.drawBitmap(geffekt, ksize + gsize + gsize * 2 * i + i * 2 - gsize, height - gsize - 2.5f * gsize - gsize, null);
        }


        // The clock shares the bottom area with the check button and appears only while the button
        // is hidden.
        if (SaveManager.options[1] == 1) {
            if (Game.checkButton.getAlpha() != 1) {
                // Measured without the "s", so the text is centered on the number alone.
                float breite = kfarbe[2].measureText(SaveManager.intFormatter.format(Game.time));
                canvas.drawText(SaveManager.intFormatter.format(Game.time) + "s", width / 2 - breite / 2, height - gsize, kfarbe[2]);
            }
        }

        // The held peg is drawn last, so it stays above the board and palette.
        if (farbeinderhand != 0) {
            canvas.drawCircle(finger.x, finger.y, gsize, farbe[farbeinderhand]);
            canvas.drawBitmap(geffekt, finger.x - gsize, finger.y - gsize, null);
        }


    }

    /**
     * True when no slot in the current row is empty.
     */
    public boolean bereit() {
        for (int i = 0; i < 5; i++) { //anzSpalten
            if (eingaben[aktuelleReihe][i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the slots where the guess equals the solution color, which is the number of black
     * pegs.
     */
    public int richtigePosition() {
        int anz = 0;
        for (int i = 0; i < 5; i++) { //anzSpalten
            if (eingaben[aktuelleReihe][i] == lösung[i]) {
                anz++;
            }
        }
        return anz;
    }

    /**
     * Scores the current row: a full match wins, the last row lost ends the game, and otherwise
     * play moves up a row.
     */
    public void check() {
        // Once a game has ended (counting false), check scores nothing more.
        if (bereit() && Game.counting) {
            if (richtigePosition() == 5) { //anzSpalten
                // endTime is only set once.
                if (Game.endTime == 0) {
                    Game.endTime = System.currentTimeMillis();
                }
                Game.counting = false;
                for (int i = 0; i < 5; i++) { //anzSpalten
                    ergebnis[aktuelleReihe][i] = 2;
                }
                render();


                LayoutInflater li = LayoutInflater.from(mygame);
                TextView tv1, tv2, tv3 = null;
                ProgressBar pb = null;
                RelativeLayout relativeLayout;
                if (SaveManager.options[3] == 1) {
                    relativeLayout = (RelativeLayout) li.inflate(R.layout.alertdialoglayout, null);
                    tv1 = relativeLayout.findViewById(R.id.textView3);
                    tv2 = relativeLayout.findViewById(R.id.textView5);
                    tv3 = relativeLayout.findViewById(R.id.textView27);
                    pb = relativeLayout.findViewById(R.id.progressBar);
                } else {
                    relativeLayout = (RelativeLayout) li.inflate(R.layout.alertdialoglayout2, null);
                    tv1 = relativeLayout.findViewById(R.id.textView22);
                    tv2 = relativeLayout.findViewById(R.id.textView28);
                }
                // index[0] holds the best time in seconds, where 0 means no win yet; index[1]
                // holds the row count of that best win.
                if (SaveManager.index[0] != 0) {
                    tv1.setText(SaveManager.floatFormatter.format(SaveManager.index[0]) + "s");
                } else {
                    tv1.setText("-");
                }
                // A clock stopped at 83.4 s gives deltaTime 83.4, which includes any penalty from
                // showSolution.
                double deltaTime = (Game.endTime - Game.startTime) / 1000;
                tv2.setText(SaveManager.floatFormatter.format(deltaTime) + "s");

                if (deltaTime < SaveManager.index[0] || SaveManager.index[0] == 0) {
                    SaveManager.index[0] = (float) deltaTime;
                    SaveManager.index[1] = aktuelleReihe + 1;
                    SaveManager.saveIndex();
                }
                updateStats(1);
                if (SaveManager.options[3] == 1) {
                    // Truncates the time to a bucket of width bewertungAbstand. A bucket past the
                    // end of the rating array is caught, and the fixed fallback text is shown.
                    int nummer = (int) (deltaTime / SaveManager.bewertungAbstand);
                    try {
                        tv3.setText(SaveManager.bewertung[nummer]);
                    } catch (Exception e) {
                        tv3.setText("Your mother still loves you.");
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mygame);
                builder.setView(relativeLayout)
                        .setPositiveButton("leave", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                leaveGame();

                            }
                        })
                        .setNegativeButton("new game", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                newGame();
                            }
                        }).show();

                if (SaveManager.options[3] == 1) {
                    // Animates to the share of maxZeit left over: with maxZeit 600 and deltaTime
                    // 150, it reaches 100 - 150/6 = 75.
                    ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", (int) (100 - (deltaTime / (SaveManager.maxZeit / 100))));
                    animation.setDuration(2000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                }

            } else {
                int anzWeisse = 0;
                // Per color, row 0 counts the solution and row 1 counts the guess. Index 0 is
                // counted too but skipped below.
                int[][] lösungsmenge = new int[9][2]; //farben + 0; lösung und eingabe
                for (int i = 0; i < 5; i++) { //anzSpalten
                    lösungsmenge[lösung[i]][0]++;
                    lösungsmenge[eingaben[aktuelleReihe][i]][1]++;
                }
                for (int i = 1; i < 9; i++) //farben + 0
                {
                    // This adds the smaller of the two counts for each color, which is the number
                    // of color matches regardless of position.
                    while (lösungsmenge[i][0] > 0 && lösungsmenge[i][1] > 0) {
                        lösungsmenge[i][0]--;
                        lösungsmenge[i][1]--;
                        anzWeisse++;
                    }
                }

                // Solution 1 2 3 4 5 against guess 2 1 3 6 7 gives 3 color matches, 1 of them in
                // place, so 1 black and 2 white.
                anzWeisse -= richtigePosition();

                for (int i = 0; i < 5; i++) { //anzSpalten
                    ergebnis[aktuelleReihe][i] = 0;

                    // Written in this order, the feedback reads black pegs first, then white, then
                    // empty.
                    if (i < (richtigePosition() + anzWeisse)) {
                        ergebnis[aktuelleReihe][i] = 1;
                    }
                    if (i < richtigePosition()) {
                        ergebnis[aktuelleReihe][i] = 2;
                    }

                }

                // A miss on the top row loses: the clock stops, the game counts as played but not
                // won, and the solution is shown.
                if (aktuelleReihe == anzReihen - 1) {

                    if (Game.endTime == 0) {
                        Game.endTime = System.currentTimeMillis();
                    }
                    Game.counting = false;

                    updateStats(0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mygame);
                    builder.setTitle("GAME OVER")
                            .setMessage("Too many tries!")
                            .setView(new ShowSolution(mygame, this))
                            .setPositiveButton("leave", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    leaveGame();
                                }
                            })

                            .setNegativeButton("new game", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    newGame();
                                }
                            })
                            .show();
                } else {
                    // Moving up a row requires rebuilding the five touch rectangles at the new
                    // row's height.
                    aktuelleReihe++;
                    for (int i = 0; i < 5; i++) { //anzSpalten
                        zielrect[i] = new Rect((int) (16 * ksize + gsize * 2 * i + ksize * i - gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe - gsize), (int) (16 * ksize + gsize * 2 * i + ksize * i + gsize), (int) (height - gsize * 5.9f - gsize * 2 * aktuelleReihe - ksize * aktuelleReihe + gsize));
                    }
                }
                updateButton();
                render();
            }
        }
    }

    /**
     * Stops Game's clock thread before returning to StartMenu and closing this activity.
     */
    public void leaveGame() {
        Game.running = false;

        Intent intent = new Intent(mygame.getApplicationContext(), StartMenu.class);
        mygame.startActivity(intent);
        mygame.finish();
    }

    /**
     * Adds one finished game to index[2], the win flag (0 or 1) to index[3], elapsed seconds to
     * index[4] and rows used to index[5]. A win also overwrites index[6] and index[7] with that
     * game's time and rows.
     */
    public void updateStats(int win) {
        SaveManager.index[2]++;
        SaveManager.index[3] += win;
        SaveManager.index[4] += (Game.endTime - Game.startTime) / 1000;
        SaveManager.index[5] += aktuelleReihe + 1;
        if (win == 1) {
            SaveManager.index[6] = (float) ((Game.endTime - Game.startTime) / 1000);
            SaveManager.index[7] = aktuelleReihe + 1;
        }
        SaveManager.saveIndex();
    }

}
