package veldelia.supermastermind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Wird in der GameView als SurfaceView verwendet, um sofort, nach Spielende, die Lösung anzuzeigen
 */

public class ShowSolution extends SurfaceView implements SurfaceHolder.Callback
{

    /**
     * Shows the five solution pegs in one row right after the game ends.
     */
    GameView gameView;
    SurfaceHolder mySurfaceHolder;  // Zum rendern

    public ShowSolution(Context context,GameView g)
    {
        super(context);
        gameView = g;
        mySurfaceHolder = getHolder();
        // The height is three peg radii, so a circle of radius gsize centred at 1.5 * gsize fits
        // with half a radius of margin.
        mySurfaceHolder.setFixedSize(0,(int)(gameView.gsize *3));
        mySurfaceHolder.addCallback(this);  // Rendern, sobald das SurfaceView erzeugt wurde
        render();
    }

    @Override
    public void draw(Canvas canvas){
        // Five pegs of width 2 * gsize with four gaps of ksize; half the leftover width centres
        // the row.
        float abstand = (canvas.getWidth() - gameView.gsize *10 - 4*gameView.ksize )/2;
        canvas.drawColor(Color.WHITE);
        for(int pos = 0;pos < 5;pos++){
            canvas.drawCircle(gameView.gsize +abstand+ gameView.gsize *2*pos+ gameView.ksize *pos, gameView.gsize *1.5f, gameView.gsize, gameView.farbe[gameView.lösung[pos]]);
            canvas.drawBitmap(gameView.geffekt, gameView.gsize*2*pos+ abstand+ gameView.ksize*pos, gameView.gsize *0.5f, null);
        }
    }

    // Methode  um das SurfaceView zu zeichnen:
    public void render(){
        try
        {
            // Before the surface exists this can fail; the exception is swallowed and
            // surfaceCreated draws again.
            Canvas c = mySurfaceHolder.lockCanvas(null);
            draw(c);
            if (c != null) mySurfaceHolder.unlockCanvasAndPost(c);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        render();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        render();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }
}
