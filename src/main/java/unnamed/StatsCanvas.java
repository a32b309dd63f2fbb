package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draw a pie chart of the datastored on the phone.
 */
public final class StatsCanvas extends Canvas {
    
    /**
     * The large font for the title
     */
    public Font titleFont;
    
    /**
     * The smaller font - use in layout.
     */
    public Font smallFont;
    
    /**
     * Percentage as a int of free space.
     */
    private int freePercent;
    
    /**
     * Percentage as a int of used space.
     */
    private int usedPercent;
    
    /**
     * Angle as a int for the pie slice representing free space.
     */
    private int freeAngle;
    
    /**
     * Angle as a int for the pie slice representing used space.
     */
    private int usedAngle;
    
    /**
     * Bytes saved by the sender of a SMS when using smsZipper.
     */
    private int saved;
    
    /**
     * total bytes of the non compressed SMS
     */
    private int original;
    
    /**
     * Make a new instance of the pie chart canvas, this canvas will draw 
     * a pie chart over the free space and the total space used as well as
     * informing the user about how much space smsZipper has saved.
     *
     * @param freeSpace   Free space in bytes
     * @param usedSpace   Used space in bytes
     * @param saved        Bytes saved by smsZipper compression of SMSes.
     * @param original     Total size of all non compressed SMS.
     *
     */
    public StatsCanvas(int freeSpace, int usedSpace, int saved, int original) {
    	this.saved = saved;
    	this.original = original;
        // Integer percent, truncated; e.g. 300 free of 1000 gives 30. Multiplied as long, so large
        // stores don't overflow. The two sizes must not sum to 0, or this throws ArithmeticException.
        this.freePercent = (int) ((freeSpace * 100L) / (usedSpace + freeSpace));
        // Derived from freePercent so the two always add up to 100.
        this.usedPercent = 100 - freePercent;
        
        // Angles for the two pie slices drawn.
        freeAngle = (360 * freePercent) / 100;
        // e.g. 30 percent free gives 108 degrees free and 252 used.
        usedAngle = 360 - freeAngle;

        // Small font
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
                                 Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
                                 Font.SIZE_LARGE);
    }

    /**
     * Draws the title, the pie chart and the smsZipper totals.
     */
    public void paint(Graphics gs) {
    	int width = this.getWidth();
    	gs.setFont(titleFont);
        gs.setColor(0xffffff);
        // Clears the whole canvas before drawing.
        gs.fillRect(0, 0, width, getHeight());

        gs.setColor(0x000000);
        // Align the header in the middle.
        int headerLocation = (width / 2) - (titleFont.stringWidth("Statistics") / 2);
        // Anchor 0 is treated as TOP | LEFT.
        gs.drawString("Statistics", headerLocation, 0, 0);
        
		gs.setColor(250, 80, 150);
        gs.setFont(smallFont);
    	// Free space text
    	gs.drawString("Free space: " + this.freePercent + "%", 65, 100, 0);
    	// Full circle in the free space colour
    	gs.fillArc(10, 70, 50, 50, 0, 360);
    	
		gs.setColor(40, 50, 250);
		gs.drawString("Used space: " + this.usedPercent + "%", 65, 80, 0);
    	// Used space slice drawn over the circle
    	gs.fillArc(10, 70, 50, 50, 90, usedAngle);
    	
    	gs.setColor(0, 0, 0);

    	gs.drawString("Sent  with smsZipper: ", 0, 20, 0);
    	gs.drawString("Saved with smsZipper: ", 0, 40, 0);
    	gs.setColor(230, 20, 0);
    	// The sent figure is original minus saved; both numbers share one x offset so they line
    	// up.
    	gs.drawString("" + (original - saved), smallFont.stringWidth("Saved with smsZipper: ") + 3, 20, 0);
    	gs.drawString("" + saved, smallFont.stringWidth("Saved with smsZipper: ") + 3, 40, 0);
    }
}
