/*
 * Provides a keypad-style text editor for up to six characters, where each digit key cycles
 * through its letters and finally the digit itself. keyPressed edits the text buffer and cursor.
 * keyReleased and the time-outs in tick commit a letter or repeat a held key once 1500 ms have
 * passed. Each text change calls updateLines, which rewraps the text and then calls updateCaret to
 * place and scroll the caret. paint draws either the closed box with the accepted text or, while
 * enabled, the full editing panel with its header, wrapped lines, caret and Accept/Cancel popup.
 * reset clears every field and disables the editor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class TextInput extends NameInput
{
    /**
     * Letters for each digit key, indexed by the digit; each group ends with the digit itself,
     * which is what a long hold commits. The array is static, so all instances share it.
     */
    private static StringBuffer[] keyLetters = {
						  new StringBuffer("0")
						  , new StringBuffer("1")
						  , new StringBuffer("abc2")
						  , new StringBuffer("def3")
						  , new StringBuffer("ghi4")
						  , new StringBuffer("jkl5")
						  , new StringBuffer("mno6")
						  , new StringBuffer("pqrs7")
						  , new StringBuffer("tuv8")
						  , new StringBuffer("wxyz9") };

    public StringBuffer text;
    /**
     * Index of the character just left of the caret; -1 puts the caret before the first character,
     * and new letters go in at cursor + 1.
     */
    public int cursor;

    private int maxLength;
    /**
     * 0 capitalises only the next letter ("Aaa"), 1 gives capitals and 2 lower case; the value
     * indexes modeLabels.
     */
    private int caseMode;
    /**
     * 1 measures and draws with the system font, 2 with fontLayer.
     */
    private int inputMode;

    private long lastKeyTime;
    /**
     * Digit whose letters are being cycled, or -100 when the next digit press must start a new
     * character.
     */
    private int lastKey;
    /**
     * Raw code of the key currently held, or -1; keyPending stays true from press until release.
     */
    private int pendingKey;
    private boolean keyPending;
    /**
     * Position within keyLetters[lastKey] of the letter now shown at the cursor.
     */
    private int cycleIndex;
    private String preview;
    private boolean showPreview;

    private int canvasWidth;       
    private int listHeight;        
    private int listY;
    private int scrollOffset;

    private String countLabel;
    private String[] lines;
    /**
     * firstLine is the first wrapped line shown, and visibleLines is how many fit below the
     * header.
     */
    private int firstLine, visibleLines;

    private int caretX, caretY;
    private boolean cursorVisible;
    private long blinkTime;

    private Menu popup;
    private boolean popupOpen;

    private String[] modeLabels = {"Aaa", "AAA", "aaa"};

    public BitmapFont fontLayer;
    private Font font;
    private int lineHeight;
    private int charWidth;
    private int boxWidth, boxHeight;
    private int borderColor = 0xFFFF0000;
    private int focusColor  = 0xFFFFFFFF;
    private int textColor   = 0xFFFFFFFF;

    public int bottomMargin;
    private int boxX, boxY, padding;

    private StringBuffer selectedText;

    public TextInput(int width, int height, int listRows, int bottomMarginF)
    {
        super(width, height);

        maxLength = 6;
        inputMode = 1;
        font      = Menu.getDefaultFont();
        lineHeight= font.getHeight();
        charWidth = font.stringWidth("m");
        padding     = 3;
        boxHeight = lineHeight + 2;
		// The box fits maxLength wide characters, at least 20 px, plus padding, but is never wider
		// than the component less padding: with charWidth 10 and width 100 this is min(60 + 6, 94)
		// = 66.
		boxWidth = Math.min(Math.max(20, charWidth * maxLength) + 2 * padding, width - 2 * padding);
        int w = Math.max(boxWidth + 2 * padding, width);
        int h = Math.max(boxHeight + 2 * padding, height);

        bottomMargin = 3;
		// The listRows argument is replaced by four rows plus maxLength divided by an estimate of
		// characters per line; with screenWidth 240 and charWidth 10 that is 6 / (228 / 5 = 45) =
		// 0, so 4 rows.
		listRows = 4 + maxLength / ((GameCanvas.screenWidth - 12) / (charWidth / 2));
        listHeight = (listRows * lineHeight);
        canvasWidth  = GameCanvas.screenWidth;
        listHeight = Math.min(GameCanvas.screenHeight - bottomMargin, listHeight);
        scrollOffset = 0;
        // Centres the panel vertically in the space above bottomMargin.
        listY = (GameCanvas.screenHeight - bottomMargin - listHeight) >> 1;
        // The header takes two line heights, so four rows leave two text lines.
        visibleLines = (listHeight - 2 * lineHeight) / lineHeight;

        popup = new Menu(GameCanvas.screenWidth / 2, 40, 1);
        popup.bitmapFont = null;   
        popup.setTitle(null);      
        popup.setItems(new String[]{"Accept", "Cancel"}, Graphics.LEFT);
        popupOpen = false;

        boxX = (this.width  - boxWidth) >> 1;
        boxY = (this.height - boxHeight) >> 1;

        reset();
    }

    public final void tick()
    {
        if (!super.enabled) 
			return;

        // Runs once the last key event is over 1500 ms old; held actions refresh lastKeyTime, so a
        // held arrow or delete repeats every 1.5 s.
        if ((pendingKey >= 0 || lastKey >= 0) && (System.currentTimeMillis() - lastKeyTime) > 1500)
        {
            // keyPending means the key is still down, so this is a long hold.
            if (keyPending) 
			{
				int idx;
				switch(pendingKey)
				{
					case 18: // left: jump to the previous word
	                    // With "ab cd" and cursor 4, lastIndexOf(' ', 3) gives 2, so the caret
	                    // moves to 1, after "b"; with no space before it, the result clamps to -1.
	                    cursor = Math.max(-1, text.toString().lastIndexOf(' ', cursor - 1) - 1);
	                    updateCaret();
	                    lastKeyTime = System.currentTimeMillis();
						break;

					case 16: // right: jump to the next word
	                    // The caret lands just before the next space, or at the end of the text when
	                    // none follows.
	                    if ((idx = text.toString().indexOf(' ', cursor + 2)) < 0) 
						{ cursor = text.length() - 1; } 
						else { cursor = idx - 1; }
	                    updateCaret();
	                    lastKeyTime = System.currentTimeMillis();
						break;

					case 20: // held delete: remove the whole word
	                    // With "ab cd" and cursor 4, the space at 2 is found, indices 2 to 4 are
	                    // deleted to leave "ab", and the cursor becomes 1; with no space,
	                    // everything up to the caret goes.
	                    int old = cursor;
	                    cursor = Math.max(-1, text.toString().lastIndexOf(' ', cursor - 1));
	                    text.delete(Math.max(0, cursor), Math.max(0, old + 1));
	                    cursor = Math.max(-1, cursor - 1);
	                    updateLines();
	                    lastKeyTime = System.currentTimeMillis();
						break;

					default:
	                    if (lastKey >= 0) 
	                        keyReleased(lastKey + 48);
	                    pendingKey = -1;
				}

            } 
			else 
			{
                // After a release and a time-out, the character is finished: "Aaa" mode has used
                // its capital and drops to lower case, and the next press of the same digit starts
                // a new letter.
                if (caseMode == 0) 
					caseMode = 2;
                lastKey    = -100;
                pendingKey = -1;
            }
            showPreview = false;
        }

        // The caret blinks, toggling every 333 ms.
        if ((System.currentTimeMillis() - blinkTime) > 333)
        { 
            cursorVisible = !cursorVisible;
            blinkTime = System.currentTimeMillis();
        }
    }

    public final void paint(Graphics g)
    {
        // While disabled, only the outer frame and the box with the accepted text are drawn, in
        // the component's own coordinates.
        if (!super.enabled) 
		{
            g.setColor(borderColor);
			g.drawRect(posX, posY, width, this.height);
            g.setColor(focusColor);
			g.drawRect(posX + this.boxX, posY + this.boxY, this.boxWidth, this.boxHeight);
            int textY = posY + this.boxY + (this.boxHeight - lineHeight) / 2;
            drawText(g, this.selectedText.toString(), posX + this.boxX + this.padding, textY, 
                           Graphics.LEFT | Graphics.TOP, this.inputMode);
            g.setColor(0xFF000000);
            return;
        }

        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        int translateX = g.getTranslateX(), translateY = g.getTranslateY();

        // Drops the current translation so the panel is drawn in screen coordinates across the
        // full canvas width; the translation and clip are restored at the end.
        g.translate(-translateX, -translateY);
		g.setClip(0, listY, canvasWidth, listHeight);
        g.setColor(0x700000);
		g.fillRect(0, listY, canvasWidth, listHeight);
        g.setColor(borderColor);
		g.drawRect(0, listY, canvasWidth - 1, listHeight - 1);
		// Separator under the header, 1.5 line heights down.
		g.drawLine(0, listY + 3 * lineHeight / 2, canvasWidth - 1, listY + (3 * lineHeight) / 2);

		// With the bitmap font the header always shows the "AAA" label, whatever caseMode holds.
		if (inputMode != 2) 
		{
			drawText(g, modeLabels[caseMode], canvasWidth >> 1, listY + lineHeight / 4, 
				           Graphics.HCENTER | Graphics.TOP, this.inputMode);
		}
		else 
		{
          drawText(g, this.modeLabels[1], this.canvasWidth >> 1, 
							this.listY + lineHeight / 4, Graphics.HCENTER | 
							Graphics.TOP, this.inputMode);
		}
        if (showPreview) {
            // pw is the width of the letters before cycleIndex and cw that of the current letter,
            // so the block sits behind the letter the next press would replace.
            int pw  = measureWidth(preview.toCharArray(), 0, cycleIndex, inputMode);
            int cw  = measureWidth(preview.toCharArray(), cycleIndex, 1, inputMode);
			g.setColor(borderColor);
			g.fillRect(6 + pw, listY + lineHeight / 4, cw + 1, lineHeight);
            drawText(g, preview, 6, listY + lineHeight / 4, Graphics.LEFT | Graphics.TOP, inputMode);
        }

        drawText(g, countLabel, canvasWidth - 6, listY + lineHeight / 4, Graphics.RIGHT | Graphics.TOP, inputMode);

        for (int i = firstLine; i < lines.length && i < firstLine + visibleLines; ++i) {
            // Row k is drawn (k + 1.75) line heights below listY, e.g. 28 px for row 0 with 16 px
            // lines.
            drawText(g, lines[i], 6, listY + ((4 * (i - firstLine) + 7) * lineHeight) / 4, Graphics.LEFT | Graphics.TOP, inputMode);
        }
		if (cursorVisible)
		{
			g.setColor(0xFFFFFFFF);
			g.drawLine(caretX, caretY + 1, caretX, caretY + lineHeight - 2);
		}

        // Widens the clip to the whole screen so the popup and corner sprites outside the panel
        // can be drawn.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (popupOpen) {
            popup.setPosition(0, GameCanvas.screenHeight - bottomMargin - popup.textHeight);
            popup.paint(g);
        }

		// Frame 2 goes in the bottom-right corner, then frame 0 in the bottom-left.
		GameCanvas.cornerSprite.setFrame(2);
		((Layer) GameCanvas.cornerSprite).setPosition(GameCanvas.screenWidth - ((Layer) GameCanvas.cornerSprite).getWidth(), 
				   GameCanvas.screenHeight - ((Layer) GameCanvas.cornerSprite).getHeight());
		GameCanvas.cornerSprite.paint(g);

		GameCanvas.cornerSprite.setFrame(0);
		((Layer) GameCanvas.cornerSprite).setPosition(0, GameCanvas.screenHeight - ((Layer) GameCanvas.cornerSprite).getHeight());
		GameCanvas.cornerSprite.paint(g);

        g.setClip(clipX, clipY, clipW, clipH);
        g.translate(translateX, translateY);
    }

    public final void keyPressed(int key)
    {
        // While the popup is open, digits are not typed and every key falls through to the switch.
        if (!popupOpen) 
		{
            pendingKey  = key;
            showPreview = true;
            keyPending  = true;
            lastKeyTime = System.currentTimeMillis();

            // key is a character code, so '2' gives digit 2.
            int digit = key - '0';
            if (digit >= 0 && digit <= 9) 
			{
                if (lastKey == digit) 
				{
                    // Pressing the same digit again replaces the character in place with the next
                    // letter, wrapping: the sixth press of 7 returns to 'p'. As below, nothing is
                    // written when cursor is -1.
                    cycleIndex = ++cycleIndex % keyLetters[lastKey].length();
                    if (cursor >= 0)
                        text.setCharAt(cursor, charFor(lastKey, cycleIndex));
                } 
				else 
				{
                    // A different digit pressed while a letter is still cycling ends that letter,
                    // so "Aaa" mode turns to lower case first.
                    if (caseMode == 0 && lastKey != -100) 
                        caseMode = 2;
                    lastKey = digit;
                    cycleIndex = 0;
                    // With room, the letter is inserted after the caret; when full, the character
                    // at the caret is overwritten, e.g. pressing 2 on "abcdef" with cursor 5 turns
                    // the f into an a in the current case.
                    if (text.length() < maxLength) 
					{
                        cursor += 1;
                        text.insert(cursor, charFor(lastKey, cycleIndex));
                    } 
					else if (cursor >= 0) 
					{
                        text.setCharAt(cursor, charFor(lastKey, cycleIndex));
                    }
                }
                updateLines();
                return;
            }
        }

        switch (key) 
		{
            // 15 and 17 only move the popup selection.
            case 15:
                if (popupOpen) 
                    popup.handleKey(15);
                break;

			case 16: // right
				// Right stops at the last character, and left stops at -1.
				cursor = Math.min(text.length() - 1, cursor + 1);
				updateCaret();
				break;

            case 17:
                if (popupOpen) 
                    popup.handleKey(17);
                break;

			case 18: // left
				cursor = Math.max(-1, cursor - 1);
				updateCaret();
				break;

            case 19: // confirm: opens the dialog, then applies its choice
				// Confirm does nothing on empty text; the first press opens the popup and the next
				// acts on its selected line.
				if (text.length() > 0)
				{
                    if (popupOpen) 
					{
                        switch (popup.currentLine) 
						{
							case 1: // Отменить
								popupOpen   = false;
								super.enabled = false; 
								lastKey     = -100;
								showPreview = false;
								return;

							case 0: // Сохранить
			                    // Accept copies into selectedText the longest prefix whose width
			                    // fits inside the box's padding, one character at a time, then
			                    // disables the editor.
			                    selectedText.delete(0, selectedText.length());
			                    char[] buf = text.toString().toCharArray();
			                    for (int i = 0; i < text.length(); ) 
								{
									int w = measureWidth(buf, 0, i + 1, inputMode);
									if (w <= boxWidth - 2 * padding) 
										selectedText.append(buf, i++, 1);
			                        else break;
			                    }
			                    super.enabled = false; 
                                lastKey     = -100;
			                    showPreview = false;
			                    return;

							default:
								lastKey     = -100;
								showPreview = false;
								return;
                        }
                    } 
					else 
					{
                        popupOpen = true;
                    }
                }
                break;

			case 20: // delete the character under the cursor
			    if (cursor >= 0 && cursor < text.length()) 
				{
					// Removes the character left of the caret and moves the caret back by one.
					text.deleteCharAt(cursor); cursor -= 1;
                    updateLines();
                }
				break;

            case 42: // '*' switches the letter case
				if (inputMode != 2) 
                    caseMode = ++caseMode % 3;
                break;

            default:
                break;
        }

        // Any non-digit key ends the current letter, so the next digit starts a new one.
        lastKey = -100;
        showPreview = false;
    }

    public final void keyReleased(int key)
    {
        int digit = key - '0';
        // Acts only on a digit held over 1500 ms; the letter used is the key's last, its digit, so
        // holding 7 turns an inserted p into 7.
        if (keyPending && (System.currentTimeMillis() - lastKeyTime) > 1500 && digit >= 0 && digit <= 9) 
		{
            char letter = charFor(lastKey, keyLetters[lastKey].length() - 1);
            if (lastKey == digit && cursor >= 0) { text.setCharAt(cursor, letter); }
            else if (cursor >= 0) 
			{
                if (text.length() < maxLength) cursor++;
                text.setCharAt(cursor, letter);
            }
            lastKey     = -100;
            showPreview = false;
            updateLines();
        }
        // Each release clears the held-key state, which stops tick from repeating held actions.
        keyPending = false;
        pendingKey = -1;
    }

    private char charFor(int idx, int pos) 
	{
        // Only ASCII letters are shifted by 32, so digits pass through unchanged.
        char l = keyLetters[idx].charAt(pos);
        switch (this.caseMode) 
		{
            // "Aaa" and "AAA" modes give capitals
            case 0:
            case 1:
                if (l >= 'a' && l <= 'z') 
					l = (char)(l - 32);
                break;

            case 2:
                if (l >= 'A' && l <= 'Z') 
					l = (char)(l + 32);
                break;
        }
        return l;
    }

    private int measureWidth(char[] arr, int start, int len, int mode) 
	{
        switch (mode) 
		{
            case 1:   return font.charsWidth(arr, start, len);
            // The bitmap width depends only on len, not on start or the characters.
            case 2:   return fontLayer.spanOf(len);
            default:                 return -1;
        }
	}

	private void drawText(Graphics g, String text, int x, int y, int flags, int mode)
	{
		if (mode == 2) 
		{
			fontLayer.drawText(g, text, x, y, flags);
		} 
		else
		{
			g.setColor(textColor);
			g.setFont(font);
			g.drawString(text, x, y, flags);
		}
	}

    public final void updateLines()
    {
        // Shows remaining over maximum, e.g. "4/6" with two characters typed.
        countLabel = new String(new StringBuffer().append(maxLength - text.length()).append("/").append(maxLength).toString());
        Menu.clearArray(lines);
        lines = null;

        switch (inputMode)
        {
            case 1:
                // Wraps to canvasWidth - 12 to keep the 6 px margin on each side that paint uses.
                lines = Menu.wrapWithFont(text.toString(), canvasWidth - 12, font);
                break;

            case 2:
                lines = Menu.wrapWithBitmapFont(text.toString(), canvasWidth - 12, fontLayer);
                break;
        }

        // The preview lists the cycling key's letters in the current case; it is left unchanged
        // when no key is cycling.
        if (lastKey >= 0)
        {
            switch (caseMode)
            {
                 case 0:
                 case 1:
                     preview = keyLetters[lastKey].toString().toUpperCase();
                     break;

                 case 2:
                     preview = keyLetters[lastKey].toString().toLowerCase();
                     break;
            }
        }
        // The caret follows the text as it is typed or deleted.
        updateCaret();
    }

    private void updateCaret() 
	{
        int lineIdx, accum = 0;
        caretX = 0;
        caretY = 0;

        for (lineIdx = 0; lineIdx < lines.length; ++lineIdx) 
		{
            if ((accum + lines[lineIdx].length()) > cursor) 
			{
                int col = cursor - accum;
                // A newline at the cursor puts the caret at the start of the following line.
                if (lines[lineIdx].length() > 0 && lines[lineIdx].length() > col && lines[lineIdx].charAt(Math.max(0, col)) == '\n') 
				{
                    caretX = 6 + (inputMode == 2 ? 1 : 0);
                    ++lineIdx;
                } 
				else 
				{
                    int n = Math.min(col + 1, lines[lineIdx].length());
                    caretX = 6 + measureWidth(lines[lineIdx].toCharArray(), 0, n, inputMode)
                             + (inputMode == 2 ? 1 : 0);
                }

                // Scrolls so the caret's line is the last visible one.
                firstLine = Math.max(0, lineIdx - visibleLines + 1);
                caretY = listY + (((lineIdx - firstLine) << 2) + 7) * lineHeight / 4 
							   + (this.boxHeight - this.lineHeight) / 2;

                return;
            }
            accum += lines[lineIdx].length();
        }
    }

    public final void reset()
    {
        popup.resetView();
        lastKey    = -100;
        cycleIndex = -1;
        text       = null;
        text       = new StringBuffer(""); 
        // The system font starts in "Aaa" mode and the bitmap font in "AAA".
        caseMode   = (inputMode != 2) ? 0 : 1;
        cursor     = -1;
        keyPending = false;
        // The editor starts disabled, showing only the box.
        super.enabled  = false;
        showPreview = false;
        countLabel = new String(new StringBuffer().append(maxLength).append("/").append(maxLength).toString());
        selectedText    = null;
        selectedText    = new StringBuffer(""); 
        popupOpen  = false;
        updateLines();
    }
}
