/*
 * A full-screen canvas that runs the game loop on its own thread and passes platform events on to
 * GameCanvas. The constructor fills in GameCanvas's screen metrics before creating it, then starts
 * the thread. Each loop pass updates the game, applies any pending show or hide, repaints
 * synchronously, and sleeps out the rest of a 62 ms frame. Only after that does it forward
 * buffered keys. Key callbacks on the event thread store only the latest press and release code,
 * so a second press in the same frame replaces the first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class Keys extends javax.microedition.lcdui.game.GameCanvas implements Runnable, CommandListener
{    
	public static boolean stopped = false;
    public static int frameCounter = 0;
    private GameCanvas gameCanvas;

    private static int frameTime;
    private Thread gameThread;
    /**
     * This value marks that no key is waiting.
     */
    private int pendingPress  = -123123999;
    private int pendingRelease = -123123999;
    private static boolean showPending = false;
    private static boolean hidePending = false;

    public Keys()
   {     
       super(false);

        setFullScreenMode(true);
        GameCanvas.screenWidth = getWidth();
        // The play area is 36 pixels shorter than the screen.
        Layout.playHeight = (GameCanvas.screenHeight = getHeight()) - 36;
        GameCanvas.centerX = GameCanvas.screenWidth / 2;
        GameCanvas.centerY = GameCanvas.screenHeight / 2;
        GameCanvas.columnWidth = GameCanvas.screenWidth / 12;

        gameCanvas = new GameCanvas();

        gameThread = new Thread(this);
        // The thread starts before the first screen is chosen, so its first update can run before
        // setScreen.
        gameThread.start();
        
        if(GameCanvas.languageIndex==0)
        {
	        GameCanvas.setScreen(5);
        } else {
        	GameCanvas.loadLanguage();
        	GameCanvas.setScreen(0);
        }
        
    }

    public final void run()
    {
        while (!stopped)
        {
            long startTime = System.currentTimeMillis();
            long endTime;
            try
            {            
                gameCanvas.update();
            }
            catch(Exception e)
            {
                    // An error in one update is printed and the loop carries on.
                    e.printStackTrace(); 
            }

            if (showPending)
            {
                showPending = false;
                GameCanvas.onShow();
            }

            if (hidePending)
            {
                hidePending = false;
                gameCanvas.onHide();
            }

            GameCanvas.frameTicks += 1L;

            // screen 7 scrolls in two steps and moves on by itself after 80 frames
            if (GameCanvas.screenState == 7)
            {
                // The increment always runs. Scrolling adds 5 on frames 21 to 39 and again from
                // frame 61 on, which makes 95 pixels in the first step.
                if (++frameCounter > 20 && frameCounter < 40 || frameCounter > 60)
                    gameCanvas.scrollOffset += 5;

                if (frameCounter == 80)
                    GameCanvas.setScreen(1);
            }

            repaint();
            serviceRepaints();

            // A frame over 500 ms counts as exactly 62, so no sleep follows. Otherwise the loop
            // sleeps 62 minus the time used: 20 ms of work sleeps 42 ms, and 70 ms does not sleep
            // at all.
            if ((endTime = System.currentTimeMillis()) - startTime > 500L)
                frameTime = 62;
            else
                frameTime = (int)(endTime - startTime);

            long sleepTime = 62 - frameTime;
             
            if (sleepTime > 0)
            {
                frameTime = 62;
                try
                {
                	Thread.sleep(sleepTime);
				} catch (InterruptedException e)
				{
	                e.printStackTrace();
				}
           }
            
            // Keys are sent after the sleep, so they reach the game before the next update. Each is
            // taken before it is sent, so a key stored while it is sent waits for the next frame.
            if(pendingPress != -123123999)
            {
                    int key = pendingPress;
                    pendingPress =  -123123999;
                    sendKey(key, true);
            }                  

            if(pendingRelease != -123123999)
            {
                    int key = pendingRelease;
                    pendingRelease =  -123123999;
                    sendKey(key,  false);
            }            
        }
        // Reached once stopped is set; music stops before the MIDlet exits.
        GameCanvas.stopMusic(true);
        Main.main.exitMidlet();
    }  
    
    public final void paint(Graphics g)
    {    	
		// Timing counters are reset at the start of each paint.
		ResourceLoader.totalTime = 0L;            
        ResourceLoader.drawTime = 0L;
        ResourceLoader.drawCount = 0;

        try
        {
        	gameCanvas.paint(g);	
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int key)
    {
        pendingPress = key;        
    }

    public final void keyReleased(int key)
    {
        pendingRelease = key;

        // Releases update the held-key flags at once on the event thread; holding clears
        // only when neither direction is held.
        switch (key)
        {
        case 16: 
        case 54:
        	GameState.rightHeld = false;
        	if(!GameState.reverseDirection && !GameState.rightHeld) GameState.holding = false;
            break; 

        case 18:
        case 52:
        	GameState.reverseDirection = false;
        	if(!GameState.rightHeld) GameState.holding = false;
            break;
        }
    }

    public final void showNotify()
    {
        showPending = true;
        // A hide still waiting in this frame is over, so the game is not paused while shown.
        hidePending = false;
    }
    
    /**
     * gameCanvas.onHide then runs on the loop thread, after that pass's update.
     */
    public final void hideNotify()
    {
        hidePending = true;
    }
    
    public final void commandAction(Command c, Displayable d) { } 

    private void sendKey(int key, boolean pressed)
    {
        int gameCode = key;
        // The sign is dropped, so -1 and 1 both give 15. Codes 1 to 7 become 15 to 21, and
        // -123456789 shares 21 with 5. Other codes pass on as their absolute value.
        switch (Math.abs(key))
        {
        case -123456789:
        case 5:
            gameCode = 21;
            break;
        case 1:
            gameCode = 15;
            break;
        case 2:            
            gameCode = 17;
            break;            
        case 3:           
            gameCode = 18;
            break;
        case 4:
            gameCode = 16;
            break;
        case 6:
            gameCode = 19;
            break;
        case 7:
            gameCode = 20;
            break;
        }
        
        if(pressed)
            gameCanvas.keyPressed(Math.abs(gameCode));
        else
            gameCanvas.keyReleased(Math.abs(gameCode));
    }
}
