/*
 * Shows the statistics from SaveManager.index as text and three progress bars when the activity is
 * created. It reads SaveManager's static arrays and formatters directly. Those formatters are set
 * only in SaveManager's constructor, so an instance must exist before this screen opens. Pressing
 * back opens StartMenu and closes this screen.
 */
package veldelia.supermastermind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Statistic extends AppCompatActivity {

    TextView ltt,ltr,btt,btr,at,ar,tg,tt,tr;
    ProgressBar pb1,pb2,pb3;
    float avg1,avg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);

        ltt = findViewById(R.id.textView38);
        ltr = findViewById(R.id.textView39);
        btt = findViewById(R.id.textView18);
        btr = findViewById(R.id.textView19);
        at = findViewById(R.id.textView20);
        ar = findViewById(R.id.textView25);
        tg = findViewById(R.id.textView21);
        tt = findViewById(R.id.textView23);
        tr = findViewById(R.id.textView24);
        pb1 = findViewById(R.id.progressBar2);
        pb2 = findViewById(R.id.progressBar3);
        pb3 = findViewById(R.id.progressBar4);

        showStats();


    }


    public void showStats(){

        // A zero in index[0] means no recorded result. Best, last and average then show dashes,
        // while the game count and totals are still shown.
        if( SaveManager.index[0] == 0){

            ltt.setText("-");
            ltr.setText("-");
            btt.setText("-");
            btr.setText("-");
            at.setText("-");
            ar.setText("-");

        }else{

            ltt.setText(SaveManager.floatFormatter.format(SaveManager.index[6])+"s");
            ltr.setText(SaveManager.intFormatter.format(SaveManager.index[7]));

            btt.setText(SaveManager.floatFormatter.format(SaveManager.index[0])+"s");
            btr.setText(SaveManager.intFormatter.format(SaveManager.index[1]));

            // avg value:
            avg1 = SaveManager.index[4] / SaveManager.index[2];
            at.setText(SaveManager.floatFormatter.format(avg1)+"s");
            avg2 = SaveManager.index[5] / SaveManager.index[2];
            ar.setText(SaveManager.floatFormatter.format(avg2));

        }
        tg.setText(SaveManager.intFormatter.format(SaveManager.index[2]));
        // The cast happens before the integer division. For example, 3725.5 gives 1 h, then (125.5
        // / 60) truncates to 2 min, then 5.5 truncates to 5 s.
        int hours = (int) (SaveManager.index[4])/3600;
        int min = (int) ((SaveManager.index[4] - hours*3600)/60.0f);
        int seconds =(int) (SaveManager.index[4]- min*60 - hours*3600);

        tt.setText(hours+"h "+min+"min "+seconds+"s");

        tr.setText(SaveManager.intFormatter.format(SaveManager.index[5]));

        // Fortschrittsbalken des SCores:
        pb1.setProgress((int)(100- (SaveManager.index[6]/(SaveManager.maxZeit / 100))));
        pb2.setProgress((int)(100- (SaveManager.index[0]/(SaveManager.maxZeit / 100))));
        pb3.setProgress((int)(100- (avg1/(SaveManager.maxZeit / 100))));

        // A full bar comes only from a zero time, which means no result, so it is shown empty.
        if(pb1.getProgress() == 100){
            pb1.setProgress(0);
        }

        if(pb2.getProgress() == 100){
            pb2.setProgress(0);
        }

        if(pb3.getProgress() == 100){
            pb3.setProgress(0);
        }

    }

    /**
     * Opens StartMenu and finishes this activity, so back never returns to the previous entry on
     * the stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getApplicationContext(),StartMenu.class);
        startActivity(intent);
        finish();
    }
}
