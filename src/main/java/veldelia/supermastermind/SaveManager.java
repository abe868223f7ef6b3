/*
 * Stores three kinds of state as plain text files in one folder on external storage: a saved game,
 * four integer options and eight float statistics. Every field is static, so all readers and
 * writers share the same arrays, and myFile always holds the last file opened. Constructing an
 * instance sets the number formatters, loads the statistics and then the options, and fills the
 * rating texts. If reading fails, each loader recreates the folder and file and writes back usable
 * values. The writers replace their file completely and ignore I/O errors, while readGame reports
 * success through its return value.
 */
package veldelia.supermastermind;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

public class SaveManager
{

    /**
     * Both formatters stay null until the constructor runs. "0.00" prints two decimals and "0"
     * rounds to a whole number.
     */
    static DecimalFormat floatFormatter;
    static DecimalFormat intFormatter;

    static File myFile;

    static int anzIndex = 8;    // anzahl der indexe
    static int anzOptions = 4;  // anzahl der optionen
    /**
     * Loaded by readIndex and all zero until then. Each entry is stored on its own line in the
     * statistics file.
     */
    static float[] index = new float[anzIndex];
    static int[] options = new int[anzOptions];

    static int saveReihe;
    static double saveTime;
    /**
     * There are 11 rows, but readGame fills only rows 0 to 9.
     */
    static int[][] saveEingaben = new int[11][5];
    static int[][] saveErgebnise = new int[11][5];
    static int[] saveLösung = new int[5];

    // Filenames:
    static String rootDirectory = Environment.getExternalStorageDirectory().toString();
    static final String statisticFilename = rootDirectory + "/Super Mastermind/SMM_statistic.txt";
    static final String optionsFilename = rootDirectory + "/Super Mastermind/SMM_options.txt";
    static final String saveFilename = rootDirectory + "/Super Mastermind/SMM_save.txt";

    /**
     * Rating texts for slots 0 to 24, filled in the constructor.
     */
    static String[] bewertung = new String[25];
    static float bewertungAbstand = 24.0f;
    static int maxZeit = 10 * 60;   //  maximale spielzeit 10*60s =10min

    public SaveManager() {

        floatFormatter = new DecimalFormat("0.00");
        intFormatter = new DecimalFormat("0");

        readIndex();
        readOptions();

        // Bewertungstexte:
        bewertung[24] = "No comment!\n:'(";
        bewertung[23] = "Are you serious?";
        bewertung[22] = "My grandmother would be faster than that!";
        bewertung[21] = "What took so long?";
        bewertung[20] = "Very bad";
        bewertung[19] = "Bad";
        bewertung[18] = "Poor";
        bewertung[17] = "Lousy";
        bewertung[16] = "Disappointing";
        bewertung[15] = "Rather bad";
        bewertung[14] = "Not very good";
        bewertung[13] = "Try again";
        bewertung[12] = "You can do that better!";
        bewertung[11] = "Ok";
        bewertung[10] = "Nice";
        bewertung[9] = "Not bad";
        bewertung[8] = "Good";
        bewertung[7] = "Very good";
        bewertung[6] = "Well done!";
        bewertung[5] = "Amazing";
        bewertung[4] = "Excellent";
        bewertung[3] = "Exceptional";
        bewertung[2] = "You're almost the best!";
        bewertung[1] = "MASTERMIND";
        bewertung[0] = "Just luck";

        // 600 / 25 is computed in int arithmetic before widening to float, giving 24.0, so each of
        // the 25 texts covers 24 seconds.
        bewertungAbstand = maxZeit/bewertung.length;

    }


    /**
     * Writes ten lines of five results followed by five inputs, then the solution, the row and the
     * time, each on its own line. A row the board lacks (landscape has 9) is written as zeros.
     */
    public static void saveGame(int[][] eingaben,int[][] ergebnise,int[] lösung,int reihe,double time)
    {
        try
        {
            myFile = new File(saveFilename);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            // Each value is appended as its decimal text with no separator. readGame slices one
            // character per value, so only values 0 to 9 round-trip; a two-digit value would shift
            // every later column on that line.
            for (int j = 0; j < 10; j++)
            {
                for (int i = 0; i < 5; i++)
                {
                    myOutWriter.append((j < ergebnise.length ? ergebnise[j][i] : 0)+"");
                }
                for (int i = 0; i < 5; i++)
                {
                    myOutWriter.append((j < eingaben.length ? eingaben[j][i] : 0)+"");
                }
                myOutWriter.append("\n");
            }

            for (int i = 0; i < 5; i++)
            {
                myOutWriter.append(lösung[i]+"");
            }

            // The time is written in Double's string form, for example 12.5, which
            // Double.parseDouble in readGame reads back.
            myOutWriter.append("\n"+reihe+"\n"+time);
            myOutWriter.close();
            fOut.close();
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Parses the layout written by saveGame into saveErgebnise, saveEingaben, saveLösung,
     * saveReihe and saveTime, and returns true only if every line parses. A missing or short file
     * makes readLine return null, so substring throws and the method returns false. Fields parsed
     * before the failure keep their new values.
     */
    public static boolean readGame()
    {
        try
        {
            myFile = new File(saveFilename);
            if (!myFile.exists())
            {
                // If the folder does not exist yet, this throws, and the catch below creates the
                // folder so that a later call can create the file.
                myFile.createNewFile();
            }
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

            String s;

            for (int j = 0; j < 10; j++)
            {
                s = myReader.readLine();
                for (int i = 0; i < 5; i++)
                {
                    // Characters 0 to 4 of a line are the results and characters 5 to 9 are the
                    // inputs, matching the order in saveGame.
                    saveErgebnise[j][i] = Integer.parseInt(s.substring(i, i + 1));
                    saveEingaben[j][i] = Integer.parseInt(s.substring(i + 5, i + 6));
                }
            }

            s = myReader.readLine();

            for (int i = 0; i < 5; i++)
            {
                saveLösung[i] = Integer.parseInt(s.substring(i, i + 1));
            }

            saveReihe = Integer.parseInt(myReader.readLine());
            saveTime = Double.parseDouble(myReader.readLine());

            myReader.close();
            return true;
        }
        catch (Exception e)
        {
            File folder = new File(rootDirectory + "/Super Mastermind/");
            folder.mkdir();

        }
        return false;
    }

    /**
     * Writes one option per line in index order, the format readOptions expects.
     */
    public static void saveOptions()
    {
        try
        {
            myFile = new File(optionsFilename);
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            for(int i =0; i < anzOptions;i++){
                myOutWriter.append(options[i]+"\n");
            }

            myOutWriter.close();
            fOut.close();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Any failure leads to the fallback: a missing file, fewer than four lines, or a line that is
     * not an integer.
     */
    public void readOptions()
    {
        try
        {
            myFile = new File(optionsFilename);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

            for (int j = 0; j < anzOptions; j++)
            {
                options[j] = Integer.parseInt(myReader.readLine());
            }

            myReader.close();

        }
        catch (Exception e)
        {
            try
            {
                File folder = new File(rootDirectory + "/Super Mastermind/");
                folder.mkdir();

                myFile = new File(optionsFilename);
                if (!myFile.exists())
                {
                    myFile.createNewFile();
                }

                // Std. werte einsetzen:
                options[0] = 1;
                options[1] = 1;
                options[2] = 1;
                options[3] = 1;

                saveOptions();

            }
            catch (Exception ee)
            {

            }
        }

    }

    // Zum Speichern des Index:
    public static void saveIndex()
    {
        try
        {
            myFile = new File(statisticFilename);
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            // Each float is written in Float's string form, which Float.parseFloat in readIndex
            // reads back.
            for(int i =0; i < anzIndex;i++){
                myOutWriter.append(index[i]+"\n");
            }

            myOutWriter.close();
            fOut.close();
        }
        catch (Exception e)
        {

        }
    }

    // Zum Initalisieren des Index Array's:
    public void readIndex()
    {
        // On failure, values parsed before the error stay in index and the rest keep their
        // previous contents (zero on a first load). saveIndex then rewrites the file with these
        // values.
        try
        {
            myFile = new File(statisticFilename);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

            for (int j = 0; j < anzIndex; j++)
            {
                index[j] = Float.parseFloat(myReader.readLine());
            }

            myReader.close();

        }
        catch (Exception e)
        {
            try
            {
                File folder = new File(rootDirectory + "/Super Mastermind/");
                folder.mkdir();

                myFile = new File(statisticFilename);
                if (!myFile.exists())
                {
                    myFile.createNewFile();
                }

                saveIndex();

            }
            catch (Exception ee)
            {

            }
        }

    }
}
