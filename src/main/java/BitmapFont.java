/*
 * Draws strings in a fixed-width bitmap font taken from sprite 8, one frame per character cell.
 * drawText shifts the start point by the anchor, then paints each character and steps right by the
 * cell width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont
{

    private Sprite glyphs;
    private Sprite sprite;

    private int h;

    private int w;

    public BitmapFont(int fid, int cid, int es)
    {
        glyphs = GameCanvas.createSprite(8);
        if(cid >= 0)
            sprite = GameCanvas.createSprite(cid);
        
        h = glyphs.getHeight();
        //es: extra space between chars
        w = glyphs.getWidth() + es;
    }
    
    /**
     * Pixel width of len characters, matching the step drawText uses.
     */
    public final int spanOf(int len)
    {
    	return len*w;
    }

    public final int getCharWidth()
    {
        return w;
    }

    public final int getCharHeight()
    {
        return h;
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor)
    {
        Sprite sp = glyphs;
        char ca[] = null;
        ca = s.toCharArray();
        int len =  ca.length * w;
        
        // Only TOP/VCENTER/BASELINE and LEFT/HCENTER/RIGHT are read, and BASELINE is treated as
        // the bottom edge. Example: "AB" with cell width 8, anchored HCENTER at x 100, starts at
        // 92.
        if((anchor & Graphics.TOP) == 0)
        {
        	if((anchor & Graphics.VCENTER) > 0) y -= (h >> 1); else
        	if((anchor & Graphics.BASELINE) > 0) y -= h ; else
        	y -= 0;
        }
        
        if((anchor & Graphics.LEFT) == 0) 
        {
        	if((anchor & Graphics.HCENTER) > 0) x -= (len >> 1); else
        	if((anchor & Graphics.RIGHT) > 0) x -= len; else
        		x -= 0;
        }
        
        for (int i = 0; i < s.length(); i++)
        {
            int index = (int)(s.charAt(i));
            
            int b = 10;
    		//lower case letters use the upper case glyphs
            if(index >= 97 && index <=122) index-= 32;
    		// Codes 32 to 90 map to frames 0 to 58, so 'A' (65) is frame 33.
    		if(index >= 32 && index <=90) { b = index - 32;	sp = glyphs;}
    		else { b = 10; sp = glyphs; }

            //frame 10 stands in for characters the font lacks
            if(b < 0 || b >= sp.getFrameSequenceLength())
            {
            	sp = glyphs;
            	b = 10;
            }
            
            sp.setFrame(b);
            sp.setPosition(x,y);
            sp.paint(g);
        
            x += w;
        }
    }
}
