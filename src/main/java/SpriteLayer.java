/*
 * Paints a group of sprites at offsets from a base point that Level.bounds derives from the
 * layer's position, size and angle. The last sprite added is drawn first, so the first added ends
 * on top. Offsets and frames are kept in info, matched to sprites by index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayer
{
    private Vector sprites = new Vector();
    private Vector info = new Vector();

    public int x;

    public int y;

    public int width;

    public int height;

    public int angle;

    public SpriteLayer()
    {
    	x %= GameCanvas.screenWidth;
    	y %= GameCanvas.screenHeight;
    }

    public final void addSprite(Sprite aniSp, int offsetX, int offsetY, int aniIndex)
    {
        sprites.addElement(aniSp);
        info.addElement(new int[]{offsetX, offsetY, aniIndex});
    }

    public final void paint(Graphics g)
    {
        short beginX, beginY;
        short p[];
        
        p = Level.bounds(x, y, x + width, y + height, angle);
        beginX = p[0]; beginY = p[1];	
        
        Sprite sp;
        int _x, _y;
        int element[];
        int size = sprites.size()-1;

        for (int i = size; i >= 0; i--)
        {
            sp = (Sprite)sprites.elementAt(i);
            element = (int[])info.elementAt(i);

            _x = beginX + element[0];
            _y = beginY + element[1];
            
            // a sprite that leaves the screen is moved to the opposite side
            if(_x > GameCanvas.screenWidth)
			{
            	element[0] = -(sp.getWidth() + beginX); 
			}
			else if(_x < -(sp.getWidth()))
			{
				element[0] = GameCanvas.screenWidth-beginX; 
			}
			if(_y > GameCanvas.screenHeight)
			{
				element[1] = -(sp.getHeight() + beginY);
			}
			else if(_y < -(sp.getHeight()))
			{
				element[1] = GameCanvas.screenHeight-beginY; 
			}

            sp.setPosition(_x, _y);
            sp.setFrame(element[2]);
            sp.paint(g);
        }
    }
}
