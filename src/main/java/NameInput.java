/**
 * Base for on-screen components: keeps the size given at construction and a position from
 * setPosition, which subclasses draw from.
 */
public abstract class NameInput {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean enabled;
    
    NameInput(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
