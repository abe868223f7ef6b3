/*
 * Runs one round of a code-guessing game. onCreate places a GameView beneath an overlay that holds
 * the check button. It then optionally starts a clock thread that ticks once a second, and finally
 * starts a new game or resumes the saved one, depending on the Continue extra. The static timing
 * fields and flags are shared with GameView: it sets startTime and endTime, switches counting, and
 * reads time and checkButton while drawing. GameView.leaveGame clears running, which ends the
 * clock loop. The back button opens a menu whose choices lead to confirmation dialogs, the
 * solution view or leaving.
 */
package veldelia.supermastermind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Game extends AppCompatActivity {

    RelativeLayout GameButtons;
    FrameLayout game;
    /**
     * Millisecond timestamps from System.currentTimeMillis, held as doubles. Elapsed seconds are
     * (endTime or now minus startTime) / 1000.
     */
    static double startTime;
    static double endTime;
    /**
     * Whole seconds elapsed, as last written by the clock thread and drawn by GameView.
     */
    static double time;
    /**
     * 0 starts a fresh game; any other value resumes the game held in SaveManager.
     */
    int continueExtra;
    /**
     * Volatile because the clock thread reads these while the UI thread changes them. Counting
     * gates both the clock and touch input, and running ends the thread.
     */
    static volatile boolean counting;
    static volatile boolean running;
    GameView gameView;
    /**
     * Static so that GameView.updateButton can relabel, show or hide it without a reference to
     * this activity.
     */
    static Button checkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extra assumes the starting intent carries extras.
        continueExtra = this.getIntent().getExtras().getInt("Continue");
        gameView = new GameView(this, this);
        game = new FrameLayout(this);
        GameButtons = new RelativeLayout(this);
        // The button must exist before newGame or continueGame runs at the end of onCreate,
        // because both call updateButton, which writes to it.
        checkButton = new Button(this);
        checkButton.setId(R.id.button5);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        GameButtons.setLayoutParams(params);
        GameButtons.addView(checkButton);
        // Anchoring to both left and right stretches the button across the bottom edge.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        checkButton.setLayoutParams(buttonParams);
        // Added first, so the full-size button layer added next draws on top of the board.
        game.addView(gameView);
        game.addView(GameButtons);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.check();
            }
        });

        setContentView(game);

        // Option 1 turns the visible clock on. Without it, no thread updates time, although start
        // and end times are still recorded.
        if (SaveManager.options[1] == 1) {
            running = true;
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (running) {
                            if (counting) {
                                // For example, a startTime 42500 ms in the past gives time = 42.5,
                                // which the formatter then shows.
                                time = (System.currentTimeMillis() - startTime) / 1000;
                                gameView.render();
                                // The one-second sleep paces the redraws so the clock text
                                // advances about once per second.
                                this.sleep(1000);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

        // Both paths set startTime, clear endTime and set counting to true, which the clock loop
        // needs before it starts ticking.
        if (continueExtra == 0) {
            gameView.newGame();
        } else {
            gameView.continueGame();
        }

    }

    @Override
    public void onBackPressed() {
        // The dialog is built with create() rather than show(), so each button's listener can hold
        // the dialog and dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(Game.this);
        final AlertDialog alert = builder.create();
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(gameView.mygame).inflate(R.layout.alertdialoglayout3, null);

        Button b1 = relativeLayout.findViewById(R.id.button6);
        b1.setText("new game");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGameQuestion();
                alert.dismiss();
            }
        });

        Button b2 = relativeLayout.findViewById(R.id.button4);
        b2.setText("save and quit");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                saveThisGameQuestion();
            }
        });

        Button b3 = relativeLayout.findViewById(R.id.button2);
        b3.setText("show solution");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                showSolution();
            }
        });

        Button b4 = relativeLayout.findViewById(R.id.button9);
        b4.setText("leave");
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                gameView.leaveGame();
            }
        });

        alert.setView(relativeLayout);
        alert.show();
    }

    public void newGameQuestion() {

        new AlertDialog.Builder(this)
                .setTitle("Start a new game?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gameView.newGame();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Saving stores the elapsed milliseconds rather than startTime, so that continueGame can
     * rebuild a startTime relative to the moment of resuming.
     */
    public void saveThisGameQuestion() {

        new AlertDialog.Builder(this)
                .setTitle("Save this game?")
                .setMessage("Only one game can be saved at once.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SaveManager.saveGame(gameView.eingaben, gameView.ergebnis, gameView.lösung, gameView.aktuelleReihe, System.currentTimeMillis() - startTime);
                        gameView.leaveGame();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Viewing the solution costs time: it shows a ShowSolution view over the current GameView in a
     * dialog.
     */
    public void showSolution() {
        // Moving startTime back 1,000,000 ms adds 1000 s to every later elapsed value, so a clock
        // at 60 s jumps to 1060 s, and a win is scored with the penalty included.
        startTime -= 1000000;
        AlertDialog.Builder builder = new AlertDialog.Builder(Game.this);
        final AlertDialog alert = builder.create();
        ShowSolution ss = new ShowSolution(this, gameView);
        alert.setTitle("Solution");
        alert.setView(ss);
        alert.show();
    }


}
