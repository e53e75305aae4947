/*
 * A sparkle burst of 13 small plus-shaped crosses around a point, drawn and animated by paint.
 * Each paint call draws the shared sparkle sprite and every cross, then shrinks or regrows each
 * cross's arms and shifts the cross randomly. life counts down by one per call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Particle 
{	
    /**
     * Per cross: [0..3] vertical line, [4..7] horizontal line, [8] full size, [9] 0 for shrinking
     * or 1 for growing, [10] current size, [11] colour.
     */
    private int [][] lines;
    private static Sprite sparkle  = GameCanvas.createSprite(43);
    	
	public int life = 12;
	
    private int count = 20;

    public Particle(int posX, int posY)
    {
    	count=13;
        lines = new int[count][12];

        for(int i = 0; i < count; i++)
        {
        	// odd size so the cross has a middle pixel
        	int size=GameCanvas.randomByte(5, 8);
        	if(size%2==0) size+=1;
            // For size 7, the vertical line runs from (posX+4, posY) to (posX+4, posY+7) and the
            // horizontal line from (posX, posY+3) to (posX+7, posY+3).
            lines[i][0] = posX + 0 + (size/2) + 1;
            lines[i][1] = posY + 0 ;
            lines[i][2] = posX + 0 +(size/2) + 1;
            lines[i][3] = posY + 0 + size;
        	
            lines[i][4] = posX + 0 ;
            lines[i][5] = posY + 0 + (size/2) ;
            lines[i][6] = posX + 0 + size;
            lines[i][7] = posY + 0 + (size/2) ;
        	
            lines[i][8]  = size;
            lines[i][9]  = GameCanvas.randomInt(1);
            lines[i][10] = size;
        }
    }
            
    public final void paint(Graphics g)
    {
        life--;

        sparkle.setPosition(lines[1][0],lines[1][1]);
        sparkle.paint(g);
        sparkle.nextFrame();
        int j;

        
        for (int i = 0; i < count; i++)
        {
            // The colour is stored after drawing, so the first paint uses colour 0.
            g.setColor(lines[i][11]);            
            g.drawLine(lines[i][0], lines[i][1], lines[i][2], lines[i][3]);
            g.drawLine(lines[i][4], lines[i][5], lines[i][6], lines[i][7]);
         	
    		j = lines[i][9];
			int a = lines[i][10];
			int b = lines[i][8];
			
			if(j == 0)
			{
				if(a > b/2)
				{
					lines[i][11] = 0x00ffff00;
				}
				else
				{
					lines[i][11] = 0x00ffcc33;
				}
				
				// Shrinking moves each end one pixel inward until the size drops below zero.
				// Growing then moves them back out until the size equals the full size again.
				if(a < 0)
				{
					lines[i][9] = 1;
				}			
				
				lines[i][0] += 0;
				lines[i][1] += 1;
				lines[i][2] += 0;
				lines[i][3] += -1;
				
				lines[i][4] += 1;
				lines[i][5] += 0;
				lines[i][6] += -1;
				lines[i][7] += 0;
				
				lines[i][10]--;
    		}
			
			if(j == 1)
			{
				if(a == b)
				{
					lines[i][9] = 0;
				}
				
				if(a > b/2)
				{
					lines[i][11] = 0x00ff9900;
				}
				else
				{
					lines[i][11] = 0x00ff9966;
				}
				
				lines[i][0] += 0;
				lines[i][1] += -1;
				lines[i][2] += 0;
				lines[i][3] += 1;
				
				lines[i][4] += -1;
				lines[i][5] += 0;
				lines[i][6] += 1;
				lines[i][7] += 0;
				
				lines[i][10]++;
			}
			 
         	
			int dx = GameCanvas.randomRange( -4, 4); 
			int dy = GameCanvas.randomRange( -4, 8);
		

         	lines[i][0] += dx;
         	lines[i][1] += dy;
         	lines[i][2] += dx;
         	lines[i][3] += dy;     
         	
         	lines[i][4] += dx;
         	lines[i][5] += dy;
         	lines[i][6] += dx;
         	lines[i][7] += dy;     
            
        }        
    } 
}
