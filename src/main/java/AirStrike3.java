import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game and its canvas, shows the canvas, and runs one GameThread.
 */
public final class AirStrike3 extends MIDlet
{
    public GameScreen game;
    public GameCanvas logic;
    private GameThread thread;

    public AirStrike3()
    {
        // GameCanvas reads game in its constructor, so GameScreen comes first.
        game = new GameScreen(this);
        logic = new GameCanvas(this);
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(logic);
        // startApp runs again after pauseApp, and one thread is enough.
        if(thread == null)
        {
            thread = new GameThread(this);
            thread.start();
        }
        try
        {
            // GameScreen prepares the music looping at volume 60; music is null where that failed.
            if(game.music != null)
                game.music.start();
        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // GameThread ends once isInit is cleared.
        game.isInit = false;
        if(game.music != null)
            game.music.close();
        notifyDestroyed();
    }
}
