/*
 * A sprite game piece whose type picks its animation frames, with countdowns for a five-step
 * shake, a delayed launch and a one-tick pause. Each countdown advances one step per call of
 * nextOffset, updateLaunch or tickPause, after arm or startWait starts it. setType keeps
 * GameState's special-piece bookkeeping in step. The static sequence counter, shared by all balls,
 * decides which launching ball spawns a Particle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Ball extends Sprite
{
    public byte type;

    public boolean active = false;

    public byte startXIndex;

    public byte startYIndex;

    public byte endXIndex;

    public byte endYIndex;

    public byte phase = 0;

    public boolean turning = false;

    private byte step = 0;

    public boolean armed = false;

    private byte delay = 0;

    private byte pauseTicks = 0;

    public boolean marked = false;

    private boolean waiting = false;

    private boolean spawned = false;

    /**
     * Ticks updateLaunch waits after the spawn before it returns true; setType resets it to 10.
     */
    private int lifetime = 10;
    
    private static Sprite particle  = GameCanvas.createSprite(9);

    /**
     * Shared by all balls; runs from 1 to Level.maxSequence and wraps, moving once per spawn.
     */
    public static int sequence = 1;

    public Ball(int type)
    {
        super(ResourceLoader.getImage(GameCanvas.resourceNames[9]), 21, 21);
        Trace.create("Ball");
        this.type = (byte)type;
        setFrames(type);
    }

    final void setType(int newType)
    {
        // Only pieces in neither list are registered, so the old type is removed before the change
        // and the new type is added after it.
        boolean free  = !GameState.fallingPieces.contains(this) && !GameState.activePieces.contains(this);

        if(free && GameState.isSpecialType(type))
            GameState.onPieceRemoved(this);

        lifetime = 10;
        type = (byte)newType;
        setFrames(newType);

        if(free && GameState.isSpecialType(type))
            GameState.onPieceAdded(this);
    }

    /**
     * Unlisted types, 5 among them, keep the current sequence. Example: type 18 gives frame 18 +
     * 27 - 15 = 30.
     */
    private void setFrames(int typ)
    {
        switch (typ)
        {
            case 0:
            setFrameSequence(new int[]{0});
            break;

            case 1:
            setFrameSequence(new int[]{1, 2, 3, 4, 5, 6});
            break;

            case 2:
            setFrameSequence(new int[]{7, 8});
            break;

            case 3:
            setFrameSequence(new int[]{9, 10, 11, 12});
            break;

            case 4:
            setFrameSequence(new int[]{13, 14, 15, 16});
            break;

            case 6:
            setFrameSequence(new int[]{21, 22, 23, 24, 25});
            break;
            
            case 7:case 8:case 9:case 10:case 11:
            case 12:case 13:case 14:
            {
            	setFrameSequence(new int[]{ typ + 28});
            }
            break;
          
            case 15:case 16:case 17:case 18:case 19:
            case 20:case 21:case 22:
            {
            	setFrameSequence(new int[]{typ + 27 - 15});
            }
            break;

            case 23: case 24: case 25: case 26: case 27:
            case 28: case 29: case 30: case 31:
            {
            	setFrameSequence(new int[]{ typ + 35 - 23});
            }
            break;
            
            case 32:
            setFrameSequence(new int[]{21});
            break;
        }        
    }

    final void paintBall(Graphics g)
    {
        paint(g);
        
        // Types 7 to 14 get frame 26 of the shared particle sprite drawn over them at the same
        // spot.
        if(type >= 7 && type <= 14) 
        {
	        particle.setFrame(26);
	        particle.setPosition(getX(), getY());
	        particle.paint(g);
        }
        
        
    }

    /**
     * Successive calls return -4, +4, -2, +2, then 0, which sum to zero, so the sprite ends where
     * it began. The fifth call restarts the cycle and clears turning. When lastResultOk is set and
     * level progress is 3, 8 or 15, it also sets selectedRow to 10.
     */
    public final int nextOffset()
    {
        int off = 0, ss = 4, sH = 2;
        switch (step)
        {
        case 0:
            off -= ss;
            step++;
            break;

        case 1:
            off += ss;
            step++;
            break;

        case 2:
            off -= sH;
            step++;
            break;
            
        case 3:
            off += sH;
            step++;
            break;
            
        case 4:
            off = 0;
            step = 0;
            turning = false;
            if(GameCanvas.lastResultOk) 
            {
                switch(GameCanvas.levelProgress)
                {
                    case 3:
                    case 8:
                    case 15:
                    {
                        GameCanvas.selectedRow = 10;
                    }
                }
			}
            break;
        }
        
        return off;
    }

    public final void startWait()
    {
        waiting = true;
        pauseTicks = 1;
    }

    public final void arm(int delay)
    {
        this.delay = (byte)delay;
        armed = true;
    }

    /**
     * After arm(d), the first d calls count down, the next one spawns, and 10 more drain lifetime.
     * So arm(2) first returns true on call 14, and it keeps returning true while armed.
     */
    public final boolean updateLaunch()
    {
        if (armed)
        {
            if (delay > 0)
            {
                delay--;
                return false;
            }

            if (!spawned)
            {
                spawned = true;
                // With maxSequence 3, balls see 1, 2, 3, 1, and so on, so every third one adds a
                // Particle.
                if(sequence == 1)
                {
                	GameState.effects.addElement(new Particle(getX() + 10 - 5, 
                			getY() + 10 - 2));
                    if(sequence != Level.maxSequence) sequence++;
                } 
                else if(sequence == Level.maxSequence)
                {
                	sequence = 1;
                }
                else sequence++;                
                
                return false;
            }

            if (lifetime > 0)
            {
            	lifetime--;
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * After startWait, the first call spends the pause tick and the second returns true and ends
     * the wait.
     */
    public final boolean tickPause()
    {
        if (waiting)
        {
            if (pauseTicks > 0)
            {
                pauseTicks--;
                return false;
            }

            waiting = false;
            return true;
        }

        return false;
    }
}
