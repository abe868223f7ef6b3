/*
 * Builds SaveManager once per creation, then wires three buttons and the option boxes. Both game
 * buttons go through startGame, which hands Game one int extra and closes the menu. Option changes
 * are written through to SaveManager at once, so nothing is left pending when the menu goes away.
 */
package veldelia.supermastermind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The launcher. Creating SaveManager reads the statistics and options and sets the formatters that
 * Game, GameView and Statistic use. Starts a new game, the saved game or the statistics, and sets
 * SaveManager.options through its check boxes.
 */
public class StartMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_menu);

        // The instance is dropped; only the constructor's effects are wanted, and they must happen
        // before the loop below reads SaveManager.options.
        new SaveManager();

        findViewById(R.id.buttonNewGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(0);
            }
        });

        // readGame fills the save arrays that GameView.continueGame reads; false means no saved game.
        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SaveManager.readGame()) {
                    startGame(1);
                }
            }
        });

        findViewById(R.id.buttonStatistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Statistic.class));
                // The menu is not kept beneath Statistic or Game, so getting back means starting a
                // new StartMenu, which runs onCreate and SaveManager again.
                finish();
            }
        });

        // One box per option, in the order of SaveManager.options.
        int[] boxIds = {R.id.checkBoxRepeat, R.id.checkBoxTimer, R.id.checkBoxRowNumbers, R.id.checkBoxRating};
        // boxIds has four entries, so anzOptions must not exceed four or this loop runs off the
        // array.
        for (int i = 0; i < SaveManager.anzOptions; i++) {
            // The listener cannot capture i, which changes each pass, so option fixes this pass's
            // index.
            final int option = i;
            CheckBox box = findViewById(boxIds[i]);
            // This runs before the listener is attached, so restoring the stored state does not
            // trigger a save.
            box.setChecked(SaveManager.options[i] == 1);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // For example, unticking the first box stores 0 in options[0] and saves it
                    // immediately.
                    SaveManager.options[option] = isChecked ? 1 : 0;
                    SaveManager.saveOptions();
                }
            });
        }
    }

    /**
     * continueExtra is Game's "Continue" extra: 0 starts a fresh game, 1 restores the saved one.
     */
    void startGame(int continueExtra) {
        Intent intent = new Intent(getApplicationContext(), Game.class);
        intent.putExtra("Continue", continueExtra);
        startActivity(intent);
        finish();
    }
}
