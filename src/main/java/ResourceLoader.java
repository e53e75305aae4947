/*
 * Loads PNG images by id into a static cache and draws horizontal strips of them. loadImage looks
 * the id up in the cache. On a miss it builds the path from GameCanvas.resourcePath plus ".png",
 * creates the image and caches an entry holding its size. getImage returns that entry's image, and
 * unload drops it. drawFrame counts each call and adds elapsed milliseconds to static totals.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceLoader {
    public static long totalTime = 0L;
    public static long drawTime = 0L;
    public static int drawCount = 0;
    
    /**
     * Entries are found by a linear search on name. loadImage checks the cache first, so each name
     * is added once per successful load.
     */
    private static Vector cache = new Vector();
    
    private int width;
    private int height;
    private Image image;
    private String name;
    
    private ResourceLoader(String name, int width, int height, Image image) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.image = image;
    }
    
    /**
     * An id that is not cached removes nothing, since the cache holds no null entries.
     */
    public static void unload(String id) {
        cache.removeElement(findCached(id));
    }
    
    private static ResourceLoader findCached(String id) {
        Enumeration enumer = cache.elements();
        
        while (enumer.hasMoreElements()) {
            ResourceLoader entry;
            
            // compareTo returning 0 means an exact string match; id must not be null.
            if ((entry = (ResourceLoader)enumer.nextElement()).name.compareTo(id) == 0) {
                return entry;
            }
        }
        
        return null;
    }
    
    public final int getWidth2() {
        return this.width;
    }
    
    /**
     * Throws NullPointerException when loading fails, because loadImage then returns null.
     */
    public static Image getImage(String id) {
        ResourceLoader loader;
        return (loader = loadImage(id)).image;
    }
    
    /**
     * On a load error the cause is printed, nothing is cached and null is returned, but
     * loadProgress is still counted.
     */
    public static ResourceLoader loadImage(String id) {
        ResourceLoader loader;
        
        if ((loader = findCached(id)) == null) {
            try {
                GameCanvas.loadProgress++;
                Image img;
                int width;
                int height;
                loader = new ResourceLoader(id, width = (img = Image.createImage(
                        GameCanvas.resourcePath(id) + ".png")).getWidth(),
                        height = img.getHeight(), img);
                cache.addElement(loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return loader;
    }
    
    // Draws one 13-pixel-high strip of the image, skipping it when off screen
    public final void drawFrame(Graphics g, int rotateIdx, int imgY, int imgWidth, 
            int imgHeight, int frameX, int x, int y, int ninetyDegIdx) {
        // drawCount counts every call, including culled ones. totalTime is added only for drawn
        // strips and is measured from entry. drawTime covers the drawRegion call alone.
        drawCount++;
        long startTime = System.currentTimeMillis();
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        
        // The translation turns the strip's place into screen coordinates, which are tested
        // against 0 to screenWidth and 0 to screenHeight.
        if (x + imgWidth + translateX >= 0 && y + 13 + translateY >= 0 &&
                y + translateY <= GameCanvas.screenHeight && 
                x + translateX <= GameCanvas.screenWidth) {
            
            long drawStartTime = System.currentTimeMillis();
            // Copies a strip starting at image row imgY, imgWidth wide and 13 high, with no
            // transform, to x, y anchored top-left.
            g.drawRegion(this.image, 0, imgY, imgWidth, 13, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            long endTime = System.currentTimeMillis();
            totalTime += endTime - startTime;
            drawTime += endTime - drawStartTime;
        }
    }
}
