/**
 * While logic.loading stays true, advances logic.frame and calls logic.refresh every 200 ms, and
 * returns once loading is cleared.
 */
public final class Ticker
    implements Runnable
{

    public Ticker(AirStrike3 midlet)
    {
        logic = midlet.logic;
    }

    public final void run()
    {
        while(logic.loading) 
        {
            logic.frame++;
            logic.refresh();
            try
            {
                Thread.sleep(200L);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public GameCanvas logic;
}
