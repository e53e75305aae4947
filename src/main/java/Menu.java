/*
 * Draws a scrollable block of wrapped text with an optional title, in one of two behaviours:
 * setContent makes a text page scrolled by rows or pages over all entries, and setItems makes a
 * list where one entry is selected and the view follows it. Both go through setLines, which stores
 * each text, wraps it with either a system font or a bitmap font, shows a scrollbar when the rows
 * overflow, and resets the view. handleKey and stepScroll then move firstLine, currentLine and
 * scrollOffset. paint reads those fields to draw the visible rows, the selection bar and the
 * scrollbar thumb.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Menu extends NameInput {
    /**
     * Behaviour switch: setContent sets 3 and setItems sets 2. Branches that test 1 treat it the
     * same as 2.
     */
    private byte mode;
    /**
     * Blink control for the bottom scroll arrow. At 20 the arrow is drawn steadily; below 20,
     * paint draws it only on some ticks and counts up each time it does, until the value is back
     * at 20.
     */
    public int blinkCounter = 20;
    private Font font;
    public BitmapFont bitmapFont;
    /**
     * 1 selects the system font and 2 the bitmap font; drawText and wrapText act on no other
     * value.
     */
    private int fontKind;
    private int lineHeight;
    /**
     * One String[] per entry, holding its wrapped rows. Joining an entry's rows gives back its
     * full text, which rewrapLines and getSelectedText rely on.
     */
    private Object[] lines;
    /**
     * Per-entry flag, read only in modes 1 and 2: entries set to false are drawn in disabledColor.
     * resetView sets every flag to true.
     */
    public boolean[] lineEnabled;
    /**
     * In mode 3, scroll by visibleRows per step instead of by one row.
     */
    private boolean pageScroll;
    /**
     * In mode 3, stop scrolling at the last page and raise atEnd on a further step.
     */
    private boolean stopAtEnd;
    private boolean atEnd;
    private boolean dirty;
    /**
     * Entry drawn at the top of the view; scrollOffset rows of it may be hidden above.
     */
    private int firstLine;
    /**
     * Selected entry in modes 1 and 2; in mode 3 it stays at 0.
     */
    public int currentLine;
    private int lineCount;
    /**
     * Rows hidden above the view. In modes 1 and 2 they belong to the firstLine entry; in mode 3
     * they count across all entries from the top.
     */
    private int scrollOffset;
    private boolean started;
    /**
     * One less than the number of rows shown, because paint draws visibleRows + 1 rows. Example:
     * height 100 with 12-pixel rows and a 1-pixel gap gives 100 / 13 - 1 = 6, so 7 rows are shown.
     */
    private int visibleRows;
    /**
     * Wrapped rows over all entries, or -1 when there are no entries, because countRows rejects
     * the range 0 to -1.
     */
    private int totalRows;
    /**
     * Size given at construction. textWidth and textHeight start equal to it and shrink when the
     * scrollbar or the title takes space.
     */
    private int fullWidth;
    private int fullHeight;
    private int textWidth;
    /**
     * Offset of the first text row below the title (or below posY when there is no title), set by
     * setVerticalAlign.
     */
    private int topY;
    private int lineGap;
    private int alignment;
    private int verticalAlign;
    private int headerAlign;
    /**
     * Horizontal offset of the title's anchor from posX.
     */
    private int textOffsetX;
    /**
     * Gap between the title and the text, also subtracted from textHeight.
     */
    private int padding;
    /**
     * Text anchor x relative to posX, chosen by setAlignment.
     */
    private int anchorX;
    /**
     * Space kept at each side: text is wrapped to textWidth - 2 * margin.
     */
    private int margin;
    /**
     * Wrapped title rows, drawn only while hasHeader is also true.
     */
    public String[] header;
    private boolean hasHeader;
    /**
     * Where the scroll arrows go: 1 at the left edge, 2 right of the text, 3 at textWidth / 2 plus
     * the sprite height plus 2. 0 means no sprite and no scrollbar.
     */
    private int cursorPlacement;
    private boolean locked;
    /**
     * True while the text area is shrunk to make room for the scrollbar; rewrapLines sets and
     * clears it.
     */
    private boolean scrollbarVisible;
    
    private int headerColor = -65536;
    public int enabledColor = -1;
    private int disabledColor = -8355712;
    private int selectionColor = -4144960;
    private int scrollColor = 16776960;
    /**
     * Arrow sprite: frame 0 is drawn at the top, frame 1 or 2 at the bottom. It is created only
     * when cursorPlacement is not 0.
     */
    private Sprite cursorSprite;

    static int instances = 0;
    public int textHeight;
    private int cursorX = 0;
    private int cursorTopY = 0;
    private int cursorBottomY = 0;
    /**
     * Scrollbar geometry, recomputed on each paint while the scrollbar is visible.
     */
    private int thumbCenterX;
    private int thumbTop;
    private int thumbBottom;
    private int thumbX;
    private int thumbY;
    private int trackLength;
    private int thumbLength;
    private int thumbOffset;

    
    /**
     * fontId 1 uses the small system font. Any other value builds an 8x8 bitmap font, which
     * drawText and wrapText use only when fontId is 2.
     */
    public Menu(int width, int height, int fontId) {
        super(width, height);
        this.stopAtEnd = true;
        this.pageScroll = true;
        this.dirty = false;
        this.started = false;
        this.verticalAlign = Graphics.TOP;
        this.headerAlign = Graphics.HCENTER;
        this.locked = false;
        this.padding = 0;
        this.scrollbarVisible = false;
        this.fontKind = fontId;
        
        if (fontId == 1) {
            this.font = getDefaultFont();
            this.lineHeight = this.font.getHeight();
        } else {
            this.bitmapFont = new BitmapFont(8, 8, -1);
            this.lineHeight = this.bitmapFont.getCharHeight();
        }
        
        this.lineCount = 0;
        this.atEnd = false;
        this.lineGap = 1;
        this.margin = 5;
        this.textWidth = width;
        this.textHeight = height;
        this.hasHeader = false;
        this.fullHeight = height;
        this.fullWidth = width;
        this.cursorPlacement = 2;
        this.visibleRows = this.textHeight / (this.lineHeight + this.lineGap) - 1;
        
        // cursorPlacement is 2 at this point, so the sprite is made here; it must exist before
        // rewrapLines reads its size.
        if (this.cursorPlacement != 0) {
            this.cursorSprite = GameCanvas.createSprite(113);
        }
    }
    
    public static Font getDefaultFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    /**
     * Each text is first stored as a one-row entry, and rewrapLines then splits it. The order
     * matters: setMargins' vertical alignment reads totalRows from the wrap, and resetView
     * scrolls over the wrapped rows.
     */
    public final void setLines(String[] texts) {
        this.firstLine = 0;
        this.currentLine = 0;
        this.lineCount = 0;
        
        // Old rows are dropped and a collection is requested before the new arrays are allocated.
        clearArray(this.lines);
        this.lineEnabled = null;
        System.gc();
        
        this.lines = new Object[texts.length];
        this.lineEnabled = new boolean[texts.length];
        
        for (int i = 0; i < texts.length; i++) {
            // Stored unwrapped as a single row; rewrapLines joins and wraps it.
            this.lines[i] = new String[] { texts[i] };
            this.lineCount++;
        }
        
        rewrapLines();
        setMargins(this.padding, this.verticalAlign);
        resetView();
    }
    
    /**
     * Nulls each slot so the entries can be collected even while the array itself is still
     * referenced. A null array is ignored.
     */
    public static void clearArray(Object[] arr) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = null;
            }
        }
    }
    
    public final int getFullWidth() {
        return this.fullWidth;
    }
    
    public final int getFullHeight() {
        return this.fullHeight;
    }
    
    private void updateTotalRows() {
        this.totalRows = countRows(0, this.lineCount - 1);
    }
    
    /**
     * Must run after wrapping, since the centre and right anchors read textWidth, which
     * rewrapLines may have shrunk. Values other than HCENTER, LEFT and RIGHT store the alignment
     * but leave anchorX as it was. Example: textWidth 160 and margin 5 give anchors 80, 5 and 155.
     */
    private void setAlignment(int align) {
        this.alignment = align;
        
        switch (align) {
            case Graphics.HCENTER:
                if (this.mode == 1) {
                    this.anchorX = this.textWidth / 2;
                    return;
                }
                this.anchorX = this.textWidth / 2;
                break;
            case Graphics.LEFT:
                if (this.mode == 1) {
                    this.anchorX = 0 + this.margin;
                    return;
                }
                this.anchorX = this.margin;
                return;
            case Graphics.RIGHT:
                if (this.mode == 1) {
                    this.anchorX = this.textWidth - this.margin;
                    return;
                }
                this.anchorX = this.textWidth - this.margin;
                return;
        }
    }
    
    /**
     * Joins the wrapped header rows and wraps them again, then centres the header: headerAlign is
     * HCENTER and textOffsetX is the middle.
     */
    public final void mergeHeader(int align) {
        this.headerAlign = Graphics.HCENTER;
        
        if (this.header != null) {
            StringBuffer sb = new StringBuffer("");
            
            // Rows keep their trailing spaces, so appending them without separators rebuilds the
            // title text.
            for (int i = 0; i < this.header.length; i++) {
                sb.append(this.header[i]);
            }
            
            clearArray(this.header);
            this.header = null;
            setTitle(sb.toString());
        }
        
        this.textOffsetX = this.textWidth / 2;
    }
    
    /**
     * Rebuilds a scroll position by replaying stepScroll from the top: first until entry `index`
     * is selected, then up to `rows` rows into it. In mode 3 stepScroll never moves currentLine,
     * and in modes 1 and 2 it stops at the last entry. So index must be 0 in mode 3 and below
     * lineCount otherwise, or the first loop never ends.
     */
    private void skipPages(int index, int rows) {
        this.currentLine = 0;
        this.firstLine = 0;
        this.scrollOffset = 0;
        
        // No entries: the view stays at the top.
        if (this.lines.length == 0 || this.lines[0] == null) {
            return;
        }
        
        while (this.currentLine < index) {
            stepScroll();
        }
        
        // Cap so the loop stops once the last row of the selected entry is in view. In mode 3
        // currentLine is 0, so the cap reads entry 0's rows.
        int maxRows = ((String[])((String[])this.lines[this.currentLine])).length - this.visibleRows - 1;
        // Each step is a full stepScroll, so in mode 3 with pageScroll the offset moves by pages
        // and stops on the first step that reaches or passes rows. Reaching the end can also fire
        // stepScroll's end action.
        while (this.scrollOffset < rows && this.scrollOffset < maxRows) {
            stepScroll();
        }
    }
    
    /**
     * Modes 1 and 2 select entry position. Mode 3 scrolls until at least position rows are hidden.
     * Example: visibleRows 6 with pageScroll and position 10 steps the offset through 0, 6 and 12,
     * subject to stepScroll's cap and the entry-0 cap in skipPages.
     */
    public final void select(int position) {
        if (this.mode != 3) {
            skipPages(position, 0);
            return;
        }
        
        if (this.mode == 3) {
            skipPages(0, position);
        }
    }
    
    /**
     * Modes 1 and 2 go back to entry 0 and re-enable every entry. Mode 3 only returns to the top
     * row and keeps firstLine and currentLine. atEnd is cleared in every mode.
     */
    public final void resetView() {
        if (this.mode == 2 || this.mode == 1) {
            select(0);
            
            for (int i = 0; i < this.lineEnabled.length; i++) {
                this.lineEnabled[i] = true;
            }
        } else {
            this.scrollOffset = 0;
        }
        
        this.atEnd = false;
    }
    
    /**
     * Draws in order: the title band, then the clipped text rows from firstLine, then, when
     * scrollbarVisible is set, the two arrows and the thumb. It also stores the scrollbar geometry
     * in fields and advances blinkCounter.
     */
    public final void paint(Graphics g) {
        int baseY = super.posY;
        int currentY = baseY;
        
        // Title rows are spaced by lineHeight alone, and the text starts below them plus padding.
        if (this.header != null && this.hasHeader) {
            g.setColor(11189196);
            g.fillRect(super.posX, super.posY, this.fullWidth, this.header.length * this.lineHeight);
            g.setColor(this.headerColor);
            
            for (int i = 0; i < this.header.length; i++) {
                drawText(g, this.header[i], super.posX + this.textOffsetX, baseY + i * this.lineHeight, 
                        Graphics.TOP | this.headerAlign, this.fontKind);
            }
            
            currentY = baseY + this.header.length * this.lineHeight + this.padding;
        }
        
        // The caller's clip is saved here and restored after the rows are drawn.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        // Height of visibleRows + 1 rows with no gap after the last one. Example: 6 visibleRows,
        // lineHeight 12 and gap 1 give 6 * 13 + 12 = 90.
        int viewHeight = this.visibleRows * (this.lineHeight + this.lineGap) + this.lineHeight;
        
        // If the caller's clip ends above the bottom of the view, the row clip is cut at the
        // clip's bottom. Otherwise it spans viewHeight, starting from whichever is lower of the
        // view top and the clip top.
        if (clipY + clipH < this.topY + currentY + viewHeight) {
            int clipStartY = Math.max(this.topY + currentY, clipY);
            int clipHeight = clipY + clipH - Math.max(this.topY + currentY, clipY);
            g.setClip(super.posX, clipStartY, this.textWidth, clipHeight);
        } else {
            int clipStartY = Math.max(this.topY + currentY, clipY);
            g.setClip(super.posX, clipStartY, this.textWidth, viewHeight);
        }
        
        int drawY = 0;
        int currentScrollOffset = this.scrollOffset;
        
        // Stops after the last entry or when visibleRows + 1 rows are drawn; an entry that reaches
        // the bottom is cut mid-way.
        for (int lineIdx = this.firstLine; lineIdx < this.lineCount && drawY < this.visibleRows + 1; lineIdx++) {
            if (lineIdx < this.lineCount || this.mode == 3) {
                int displayIdx = lineIdx % this.lineCount;
                String[] wrappedLines = (String[])((String[])this.lines[displayIdx]);
                
                g.setColor(this.selectionColor);
                
                // The bar spans the whole selected entry but never more than the view height.
                if (this.mode != 3 && displayIdx == this.currentLine) {
                    int selH = Math.min(wrappedLines.length * this.lineHeight, 
                            (this.visibleRows + 1) * (this.lineHeight + this.lineGap));
                    g.fillRect(super.posX, this.topY + currentY + drawY * (this.lineHeight + this.lineGap), 
                            this.textWidth, selH);
                }
                
                g.setColor(-16777216);
                
                // Mode 3 text always uses enabledColor.
                if (this.mode == 3 || this.lineEnabled[displayIdx]) {
                    g.setColor(this.enabledColor);
                } else {
                    g.setColor(this.disabledColor);
                }
                
                // Only the first drawn entry starts at scrollOffset. In mode 3 the offset counts
                // rows over all entries, so what is left of it carries on to the next entry.
                int startIdx = currentScrollOffset;
                
                while (startIdx < wrappedLines.length && drawY < this.visibleRows + 1) {
                    // Rows are trimmed, so the trailing spaces and newlines that wrapping keeps
                    // are not drawn.
                    drawText(g, wrappedLines[startIdx].trim(), super.posX + this.anchorX, 
                            this.topY + currentY + drawY * (this.lineHeight + this.lineGap), 
                            Graphics.TOP | this.alignment, this.fontKind);
                    drawY++;
                    startIdx++;
                }
                
                // Only the first drawn entry starts part-way through its wrapped rows
                if (currentScrollOffset != 0) {
                    // Example in mode 3: an offset of 9 over a first entry of 4 rows draws none of
                    // that entry and leaves 5 for the next one.
                    currentScrollOffset = (this.mode == 3) ? Math.max(currentScrollOffset - wrappedLines.length, 0) : 0;
                }
            }
        }
        
        g.setClip(clipX, clipY, clipW, clipH);
        
        if (this.scrollbarVisible) {
            if (this.cursorPlacement == 1) {
                this.cursorX = super.posX;
                this.cursorTopY = currentY + this.topY;
                // The bottom arrow sits so that its lower edge meets the bottom of the view.
                this.cursorBottomY = this.cursorTopY + viewHeight - this.cursorSprite.getHeight();
            } else if (this.cursorPlacement == 2) {
                this.cursorX = super.posX + this.textWidth;
                this.cursorTopY = currentY + this.topY;
                this.cursorBottomY = this.cursorTopY + viewHeight - this.cursorSprite.getHeight();
            } else if (this.cursorPlacement == 3) {
                this.cursorX = this.textWidth / 2 + this.cursorSprite.getHeight() + 2;
                this.cursorTopY = currentY + this.topY;
                // Placement 3 puts the bottom arrow 2 pixels below the view.
                this.cursorBottomY = this.cursorTopY + viewHeight + 2;
            }
            
            this.cursorSprite.setFrame(0);
            this.cursorSprite.setPosition(this.cursorX, this.cursorTopY);
            this.cursorSprite.paint(g);
            
            this.cursorSprite.setFrame(1);
            
            // Frame 2 replaces frame 1 when a mode-3 page can scroll no further.
            if (this.mode == 3 && this.stopAtEnd && 
                    this.totalRows - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.cursorSprite.setFrame(2);
            }
            
            this.cursorSprite.setPosition(this.cursorX, this.cursorBottomY);
            
            // While blinkCounter is below 20, the bottom arrow shows on 5 of every 8 frame ticks,
            // and each shown frame adds one. So display turns steady after 20 - blinkCounter shown
            // frames.
            if (GameCanvas.frameTicks % 8L > 2L && this.blinkCounter < 20) {
                this.cursorSprite.paint(g);
                this.blinkCounter++;
            } else if (this.blinkCounter == 20) {
                this.cursorSprite.paint(g);
            }
            
            g.setColor(this.scrollColor);
            g.setStrokeStyle(Graphics.DOTTED);
            // The dotted track runs from below the top arrow to the top of the bottom arrow.
            this.thumbCenterX = this.cursorX + this.cursorSprite.getWidth() / 2;
            this.thumbTop = this.cursorTopY + this.cursorSprite.getHeight();
            this.thumbBottom = this.cursorBottomY;
            g.drawLine(this.thumbCenterX, this.thumbTop, this.thumbCenterX, this.thumbBottom);
            g.setStrokeStyle(Graphics.SOLID);
            this.trackLength = this.thumbBottom - this.thumbTop;
            
            // Thumb length scales with the share of content visible, with a minimum of 6 pixels.
            // Example: track 60, totalRows 20, visibleRows 6 and lineHeight 12 in mode 3 give 3600
            // / (26 * 12) = 11.
            if (this.totalRows > this.visibleRows + 1) {
                int totalItems = (this.mode == 3) ? this.totalRows : this.lineCount;
                this.thumbLength = Math.max(this.trackLength * this.trackLength / 
                        ((totalItems + this.visibleRows) * this.lineHeight), 6);
            } else {
                // All rows fit, so the thumb fills the track.
                this.thumbLength = this.trackLength - 1;
            }
            
            // Rows above the view (rows of the entries before firstLine, plus scrollOffset) are
            // scaled over the free track by the number of scroll positions. Example: 3 rows above,
            // 20 in total, visibleRows 6, track 60 and thumb 11 give 3 * 49 / 13 = 11.
            this.thumbOffset = (this.countRows(0, this.firstLine) + this.scrollOffset - 
                    this.countRows(this.firstLine, this.firstLine)) * 
                    (this.trackLength - this.thumbLength) / 
                    Math.max(this.totalRows - 1 - this.visibleRows, 1);
            this.thumbX = this.thumbCenterX - 4;
            this.thumbY = this.thumbTop;
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(this.scrollColor);
            // The thumb is 8 pixels wide and centred on the track; it is filled in scrollColor,
            // then outlined.
            g.fillRect(this.thumbX, this.thumbY + this.thumbOffset, 8, this.thumbLength - 1);
            g.setColor(-16777216);
            g.drawRect(this.thumbX, this.thumbY + this.thumbOffset, 8, this.thumbLength - 1);
        }
    }
    
    /**
     * One step down. Mode 3 moves scrollOffset by a page or a row, clamped to the last page; at
     * the last page with stopAtEnd it only marks atEnd. Modes 1 and 2 first scroll within a tall
     * selected entry, otherwise they select the next entry and scroll so it lands near the middle.
     */
    private void stepScroll() {
        if (this.mode == 3) {
            if (this.mode == 3 && this.stopAtEnd && this.totalRows - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.atEnd = true;
            } else if (this.pageScroll && this.visibleRows > 0) {
                // Capped at the offset that shows the last page. Example: totalRows 20 and
                // visibleRows 6 give a cap of 13, so pages go 0, 6, 12, 13. The next step finds 20
                // - 13 - 7 = 0 and sets atEnd.
                this.scrollOffset = Math.min(this.scrollOffset + this.visibleRows, 
                        Math.max(0, this.totalRows - this.visibleRows - 1));
            } else {
                this.scrollOffset = Math.min(this.scrollOffset + 1, 
                        Math.max(0, this.totalRows - this.visibleRows - 1));
            }
        }
        
        if (this.mode == 2 || this.mode == 1) {
            // The selected entry still has rows below the window, so one more is revealed.
            if (((String[])((String[])this.lines[this.currentLine])).length - this.scrollOffset > this.visibleRows + 1) {
                this.scrollOffset++;
            } else if (this.currentLine < this.lineCount - 1 && this.mode != 3 || 
                    this.currentLine + this.visibleRows < this.totalRows - 1 && this.mode == 3) {
                this.currentLine++;
                
                // Scroll only when the content overflows and the new entry's middle row lies below
                // the window's middle row, measured from the top of the view.
                if (this.totalRows > this.visibleRows + 1 && this.currentLine < this.lineCount && 
                        (1 + this.visibleRows) / 2 - this.visibleRows % 2 < 
                        this.countRows(this.firstLine, Math.max(this.currentLine - 1, this.firstLine)) - 
                        this.scrollOffset + (((String[])((String[])this.lines[this.currentLine])).length - 1) / 2) {
                    
                    // The scroll is the smallest of three counts. stepsToCenter is about half the
                    // previous entry plus half the new one. remainingRows is the rows still below
                    // the view, so the view never scrolls past the end. rowsFromStart is how far
                    // the new entry's middle is from the window's middle.
                    int stepsToCenter = Math.min(((String[])((String[])this.lines[Math.max(this.currentLine - 1, 0)])).length, 
                            this.visibleRows + 1) / 2 + 1 + 
                            (Math.min(((String[])((String[])this.lines[this.currentLine])).length, 
                                    this.visibleRows + 1) - 1) / 2;
                    
                    int remainingRows = this.totalRows - (this.firstLine == 0 ? 0 : 
                            this.countRows(0, Math.max(0, this.firstLine - 1))) - 
                            this.scrollOffset - this.visibleRows - 1;
                    int rowsFromStart = this.countRows(0, this.currentLine - 1) + 
                            Math.min(((String[])((String[])this.lines[this.currentLine])).length - 1, 
                                    this.visibleRows) / 2 - this.visibleRows / 2;
                    
                    // Example: one-row entries, visibleRows 6, firstLine 0, moving to entry 4 with
                    // enough rows below. The window middle is 3 and the entry middle is 4, and all
                    // three limits give 1. So firstLine becomes 1 and the selection stays on row
                    // 3.
                    for (int i = 0; i < Math.min(stepsToCenter, Math.min(remainingRows, rowsFromStart)); i++) {
                        // Each step hides one more row. Past the last row of the top entry,
                        // firstLine moves on and the offset restarts at 0.
                        if (this.scrollOffset >= ((String[])((String[])this.lines[this.firstLine])).length - 1) {
                            this.scrollOffset = 0;
                            this.firstLine++;
                        } else {
                            this.scrollOffset++;
                        }
                    }
                }
            }
        }
        
        // The end action needs GameCanvas.selectedMode other than -1. Otherwise atEnd stays set
        // until resetView or a later step that meets this test.
        if (this.mode == 3 && this.atEnd) {
            if (GameCanvas.selectedMode != -1) {
                if (GameState.state == 23) {
                    GameState.state = 24;
                }
                GameCanvas.instance.keyPressed(21);
                this.atEnd = false;
            }
        }
    }
    
    /**
     * mode is set before setLines because resetView inside it branches on mode. The alignment
     * follows the wrap so the anchors use the final textWidth.
     */
    public final void setContent(String[] texts, int align) {
        this.mode = 3;
        setLines(texts);
        setAlignment(align);
        resetView();
    }
    
    /**
     * List version of setContent: same order of steps, with mode 2.
     */
    public final void setItems(String[] texts, int align) {
        this.mode = 2;
        setLines(texts);
        setAlignment(align);
        resetView();
    }
    
    /**
     * Codes 15 and 50 step back and codes 17 and 56 call stepScroll; other codes are ignored.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 15:
            case 50: {
                Menu menu = this;
                if (this.mode == 3) {
                    // Mode 3 goes back a page or a row, never below 0.
                    if (menu.pageScroll && menu.visibleRows > 0) {
                        menu.scrollOffset = Math.max(menu.scrollOffset - menu.visibleRows, 0);
                    } else {
                        menu.scrollOffset = Math.max(menu.scrollOffset - 1, 0);
                    }
                }
                
                if (menu.mode != 2 && menu.mode != 1) {
                    break;
                }
                
                // If a tall selected entry is scrolled part-way, one row above is revealed first.
                if (((String[])((String[])menu.lines[menu.currentLine])).length - menu.scrollOffset >= menu.visibleRows + 1) {
                    if (menu.scrollOffset > 0) {
                        menu.scrollOffset--;
                        return;
                    }
                }
                
                // At entry 0 nothing changes.
                if (menu.currentLine > 0) {
                    menu.currentLine--;
                    
                    if (menu.totalRows > menu.visibleRows + 1) {
                        if (menu.currentLine < 0) {
                            break;
                        }
                        
                        // Scroll back only when the new entry lies at or above the window's
                        // middle. The step count is the smallest of stepsToCenter, remainingRows
                        // and rowsToEnd, as in stepScroll.
                        if ((2 + menu.visibleRows) / 2 >= 
                                menu.countRows(menu.firstLine, Math.max(menu.currentLine, menu.firstLine)) - 
                                menu.scrollOffset - 3 * ((String[])((String[])menu.lines[Math.max(
                                        menu.currentLine, menu.firstLine)])).length / 2 + 1) {
                            
                            int stepsToCenter = (Math.min(((String[])((String[])menu.lines[Math.min(
                                    menu.currentLine + 1, menu.lineCount - 1)])).length, 
                                    menu.visibleRows + 1) + 1) / 2 + 
                                    Math.min(((String[])((String[])menu.lines[menu.currentLine])).length, 
                                    menu.visibleRows + 1) / 2;
                            
                            int remainingRows = menu.totalRows - menu.countRows(0, menu.currentLine) + 
                                    Math.min(((String[])((String[])menu.lines[menu.currentLine])).length, 
                                    menu.visibleRows + 1) / 2 - (menu.visibleRows + 1) / 2;
                            
                            // currentLine + 1 is a valid index because the selection just moved up
                            // from it.
                            int rowsToEnd = menu.countRows(0, menu.currentLine) + 
                                    Math.min(((String[])((String[])menu.lines[menu.currentLine + 1])).length - 1, 
                                    menu.visibleRows) / 2 - menu.visibleRows / 2;
                            
                            for (int i = 0; i < Math.min(stepsToCenter, Math.min(remainingRows, rowsToEnd)); i++) {
                                // At the top of firstLine, move to the previous entry and show
                                // only its last row; otherwise reveal one more row.
                                if (menu.scrollOffset <= 0) {
                                    if (menu.firstLine > 0) {
                                        menu.firstLine--;
                                    }
                                    menu.scrollOffset = ((String[])((String[])menu.lines[menu.firstLine])).length - 1;
                                } else {
                                    menu.scrollOffset--;
                                }
                            }
                            
                            return;
                        }
                        return;
                    }
                    
                    // Everything fits, so the view stays at the first entry.
                    menu.firstLine = 0;
                }
                
                return;
            }
            case 17:
            case 56:
                stepScroll();
                return;
        }
    }
    
    /**
     * Kind 2 uses the bitmap font and kind 1 the system font; any other kind draws nothing.
     */
    private void drawText(Graphics g, String text, int x, int y, int anchor, int fontType) {
        if (fontType == 2) {
            this.bitmapFont.drawText(g, text, x, y, anchor);
        } else if (fontType == 1) {
            g.setFont(this.font);
            g.drawString(text, x, y, anchor);
        }
    }
    
    /**
     * Returns null for kinds other than 1 and 2.
     */
    public final String[] wrapText(String text, int maxWidth, int fontType) {
        if (fontType == 1) {
            return wrapWithFont(text, maxWidth, this.font);
        }
        
        if (fontType == 2) {
            return wrapWithBitmapFont(text, maxWidth, this.bitmapFont);
        }
        
        return null;
    }
    
    /**
     * Wraps at spaces and newlines by character count, for a fixed-width font. Each row keeps the
     * trailing spaces of its words, and a newline ends its row and stays in it, so joining the
     * rows gives back the text. Example: width 100 with 8-pixel characters allows 12 per row.
     */
    public static String[] wrapWithBitmapFont(String text, int maxWidth, BitmapFont font) {
        int maxChars = maxWidth / font.getCharWidth();
        
        if (text == null) {
            return new String[0];
        }
        
        // Too narrow for one character, so no wrapping is done.
        if (maxChars <= 0) {
            return new String[] { text };
        }
        
        if (text.length() <= maxChars && text.indexOf(10) == -1) {
            return new String[] { text };
        }
        
        char[] chars = text.toCharArray();
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        
        for (int i = 0; i < chars.length; i++) {
            // A word collects characters up to and including its space or newline.
            word.append(chars[i]);
            
            if (chars[i] == ' ' || chars[i] == 10) {
                // Start a new row if the word does not fit after the current row.
                if (line.length() > 0 && line.length() + word.length() > maxChars) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                
                line.append(word);
                word.delete(0, word.length());
                
                if (chars[i] == 10) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
            } else if (word.length() > maxChars) {
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                
                char lastChar = word.charAt(word.length() - 1);
                word.deleteCharAt(word.length() - 1);
                lines.addElement(word.toString());
                word.delete(0, word.length());
                word.append(lastChar);
            }
        }
        
        // The last word, which has no trailing space, is placed like the others.
        if (word.length() > 0) {
            if (line.length() + word.length() > maxChars) {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            }
            
            line.append(word);
        }
        
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        
        // Copy the collected rows into an array in order.
        String[] result = new String[lines.size()];
        int idx = 0;
        Enumeration enumer = lines.elements();
        
        while (enumer.hasMoreElements()) {
            result[idx] = (String)enumer.nextElement();
            idx++;
        }
        
        return result;
    }
    
    /**
     * Same wrapping as wrapWithBitmapFont, but it measures pixel widths with font.stringWidth. The
     * row and the word are measured separately and the two widths are added.
     */
    public static String[] wrapWithFont(String text, int maxWidth, Font font) {
        if (text == null) {
            return new String[0];
        }
        
        // A width of zero or less means no wrapping.
        if (maxWidth <= 0) {
            return new String[] { text };
        }
        
        if (font.stringWidth(text) <= maxWidth && text.indexOf(10) < 0) {
            return new String[] { text };
        }
        
        char[] chars = text.toCharArray();
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        
        for (int i = 0; i < chars.length; i++) {
            word.append(chars[i]);
            
            if (chars[i] == ' ' || chars[i] == 10) {
                if (line.length() > 0 && font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > maxWidth) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                
                line.append(word);
                word.delete(0, word.length());
                
                if (chars[i] == 10) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
            } else if (font.stringWidth(word.toString()) > maxWidth) {
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                
                char lastChar = word.charAt(word.length() - 1);
                word.deleteCharAt(word.length() - 1);
                lines.addElement(word.toString());
                word.delete(0, word.length());
                word.append(lastChar);
            }
        }
        
        if (word.length() > 0) {
            if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > maxWidth) {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            }
            
            line.append(word);
        }
        
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        
        String[] result = new String[lines.size()];
        int idx = 0;
        Enumeration enumer = lines.elements();
        
        while (enumer.hasMoreElements()) {
            result[idx] = (String)enumer.nextElement();
            idx++;
        }
        
        return result;
    }
    
    /**
     * Wraps every entry to textWidth - 2 * margin, then toggles the scrollbar. Content that
     * overflows shrinks the text area and is wrapped again. Content that fits after the scrollbar
     * was shown gets the full area back and is wrapped again. Joining the rows first means
     * repeated wrapping rebuilds the same text.
     */
    private void rewrapLines() {
        // Aligning first updates visibleRows for the title before the overflow test.
        setVerticalAlign(this.verticalAlign);
        
        for (int i = 0; i < this.lineCount; i++) {
            StringBuffer sb = new StringBuffer("");
            
            for (int j = 0; j < ((String[])((String[])this.lines[i])).length; j++) {
                sb.append(((String[])((String[])this.lines[i]))[j]);
            }
            
            this.lines[i] = wrapText(sb.toString(), this.textWidth - 2 * this.margin, this.fontKind);
        }
        
        updateTotalRows();
        
        // Text overflows: shrink the text area to make room for the scrollbar and wrap again
        if (this.cursorPlacement != 0 && !this.scrollbarVisible && 
                this.totalRows > this.visibleRows + 1) {
            if (this.cursorPlacement == 1 || this.cursorPlacement == 2) {
                // Left or right arrows take a column the width of the sprite. Example: fullWidth
                // 176 and a sprite 8 wide leave 168, wrapped at 158 with margin 5.
                this.textWidth = this.fullWidth - this.cursorSprite.getWidth();
            } else if (this.cursorPlacement == 3) {
                // Placement 3 takes two sprite heights and the title from the height.
                this.textHeight = this.fullHeight - (this.cursorSprite.getHeight() << 1) - 
                        (this.hasHeader ? this.header.length * this.lineHeight + this.padding : 0);
            }
            
            setVerticalAlign(this.verticalAlign);
            
            for (int i = 0; i < this.lineCount; i++) {
                StringBuffer sb = new StringBuffer("");
                
                for (int j = 0; j < ((String[])((String[])this.lines[i])).length; j++) {
                    sb.append(((String[])((String[])this.lines[i]))[j]);
                }
                
                this.lines[i] = wrapText(sb.toString(), this.textWidth - 2 * this.margin, this.fontKind);
            }
            
            updateTotalRows();
            this.scrollbarVisible = true;
        } else if (this.scrollbarVisible && this.totalRows <= this.visibleRows + 1) {
            if (this.cursorPlacement == 1 || this.cursorPlacement == 2) {
                this.textWidth = this.fullWidth;
            } else if (this.cursorPlacement == 3) {
                this.textHeight = this.fullHeight - (this.hasHeader && this.header != null ? 
                        this.header.length * this.lineHeight + this.padding : 0);
            }
            
            setVerticalAlign(this.verticalAlign);
            
            for (int i = 0; i < this.lineCount; i++) {
                StringBuffer sb = new StringBuffer("");
                
                for (int j = 0; j < ((String[])((String[])this.lines[i])).length; j++) {
                    sb.append(((String[])((String[])this.lines[i]))[j]);
                }
                
                this.lines[i] = wrapText(sb.toString(), this.textWidth - 2 * this.margin, this.fontKind);
            }
            
            updateTotalRows();
            this.scrollbarVisible = false;
        }
    }
    
    /**
     * Empty text and out-of-range indexes are ignored. After the rewrap, the alignment is set again
     * for the new textWidth, and skipPages replays the old entry and offset so the view stays put.
     */
    public final void setLine(String text, int index) {
        // text must not be null, since equals is called on it.
        if (index < this.lineCount && index >= 0 && !text.equals("")) {
            this.lines[index] = new String[] { text };
            rewrapLines();
            setAlignment(this.alignment);
            skipPages(this.currentLine, this.scrollOffset);
        }
    }
    
    /**
     * Sums the wrapped rows of entries start to end inclusive, in either order. Returns -1 if
     * either end is outside 0 to lineCount - 1. Example: countRows(3, 1) sums entries 1, 2 and 3.
     */
    private int countRows(int start, int end) {
        int temp;
        
        if (start > end) {
            temp = end;
            end = start;
            start = temp;
        }
        
        if (start >= 0 && end < this.lineCount) {
            temp = 0;
            
            for (int i = start; i <= end; i++) {
                temp += ((String[])((String[])this.lines[i])).length;
            }
            
            return temp;
        }
        
        return -1;
    }
    
    /**
     * Joins the selected entry's rows back into its text, including the spaces and newlines that
     * wrapping kept.
     */
    public final String getSelectedText() {
        StringBuffer sb = new StringBuffer(((String[])((String[])this.lines[this.currentLine]))[0]);
        
        for (int i = 1; i < ((String[])((String[])this.lines[this.currentLine])).length; i++) {
            sb.append(((String[])((String[])this.lines[this.currentLine]))[i]);
        }
        
        return sb.toString();
    }
    
    /**
     * Padding lies between the title and the text; setVerticalAlign then recomputes the text space
     * using it.
     */
    public final void setMargins(int padding, int verticalAlign) {
        this.padding = padding;
        setVerticalAlign(verticalAlign);
    }
    
    /**
     * Wraps to fullWidth, not textWidth, so the scrollbar column does not narrow the title. null
     * hides the title but keeps the old rows.
     */
    public final void setTitle(String text) {
        if (text != null) {
            this.header = wrapText(text, this.fullWidth - 2 * this.margin, this.fontKind);
            this.hasHeader = true;
        } else {
            this.hasHeader = false;
        }
    }
    
    /**
     * Does nothing until there is a first entry. With a title, each case recomputes textHeight and
     * visibleRows from the space left below it. topY is set relative to the top of the text.
     */
    private void setVerticalAlign(int align) {
        this.verticalAlign = align;
        
        if (this.lines != null && this.lines.length > 0 && this.lines[0] != null) {
            switch (align) {
                case Graphics.VCENTER:
                    if (this.header != null && this.hasHeader) {
                        this.textHeight = this.fullHeight - getHeaderHeight() - this.padding;
                        this.visibleRows = this.textHeight / (this.lineHeight + this.lineGap) - 1;
                        // Centres the shown rows in textHeight. Example: textHeight 90 and 3 rows
                        // of 12 with gap 1 give (90 + 1 - 39) / 2 = 26.
                        this.topY = (this.textHeight + this.lineGap - 
                                Math.min(this.visibleRows + 1, this.totalRows) * 
                                (this.lineHeight + this.lineGap)) / 2;
                        return;
                    }
                    
                    this.topY = (this.fullHeight + this.lineGap - 
                            Math.min(this.visibleRows + 1, this.totalRows) * 
                            (this.lineHeight + this.lineGap)) / 2;
                    return;
                    
                case Graphics.TOP:
                    if (this.header != null && this.hasHeader) {
                        this.textHeight = this.fullHeight - getHeaderHeight() - this.padding;
                        this.visibleRows = this.textHeight / (this.lineHeight + this.lineGap) - 1;
                    }
                    
                    // Fixed inset of 3 pixels.
                    this.topY = 3;
                    return;
                    
                case Graphics.BOTTOM:
                    if (this.header != null && this.hasHeader) {
                        this.textHeight = this.fullHeight - getHeaderHeight() - this.padding;
                        this.visibleRows = this.textHeight / (this.lineHeight + this.lineGap) - 1;
                    }
                    
                    // Puts the bottom of the last shown row at fullHeight.
                    this.topY = this.fullHeight - (this.visibleRows + 1) * 
                            (this.lineHeight + this.lineGap) + this.lineGap;
                    return;
            }
        }
    }
    
    /**
     * Title rows are counted with the line gap.
     */
    private int getHeaderHeight() {
        if (this.header != null) {
            return this.header.length * (this.lineHeight + this.lineGap);
        }
        
        return 0;
    }
}
