/*
 * Canvas that draws one line of text whose colour pulses from white towards grey on a background
 * thread. Every 100 ms each RGB channel drops by one and jumps back to 255 below 192, so starting
 * at 255 a cycle lasts 64 steps, about 6.4 s. The thread starts in the constructor with iState at
 * its default, STATE_RUN. removeNotify sets STATE_DEAD, which ends the loop, and addNotify then
 * starts a fresh thread. A thread also stops once t refers to a different thread.
 */
package mcc.tools;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class MccWaitBoxCanvas extends Canvas implements Runnable
{
         private String              sText;
         private volatile Thread     t;
         private volatile int        iState;
         private Color		     cForeColor;
    		

    private static final int STATE_RUN  = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_DEAD = 2;

    public MccWaitBoxCanvas(String iText)
    {
		super();

	sText = iText;
	setFont(new Font("Courier",Font.BOLD,14));
	setBackground(Color.black);
	cForeColor = new Color(255,255,255);
	setForeground(cForeColor);

    	// measure with the font metrics; getGraphics() is null before the canvas is displayed
    	setSize(getFontMetrics(getFont()).stringWidth(iText) + 4, getFontMetrics(getFont()).getHeight()+4 );

        t = new Thread(this);
        t.start();

    }

    // dispose() removes the canvas's peer: the pulsing thread ends, and starts again if the box is shown anew.
    public void addNotify()
    {
	super.addNotify();
	if (iState == STATE_DEAD)
	{
		iState = STATE_RUN;
		t = new Thread(this);
		t.start();
	}
    }

    public void removeNotify()
    {
	iState = STATE_DEAD;
	super.removeNotify();
    }

     public void paint(Graphics g)
     {
         // A baseline at 2 plus the ascent keeps the 2-pixel margin that setSize added on each
         // side.
         g.drawString(sText,2,2+getFontMetrics(getFont()).getAscent());
     }

    public void run()
    {
    while(iState == STATE_RUN && t == Thread.currentThread())
        {
    	int iRed   = cForeColor.getRed();
    	int iGreen = cForeColor.getGreen();
    	int iBlue  = cForeColor.getBlue();

    	iRed--;
    	iGreen--;
    	iBlue --;

    	if (iRed < 192)
    		iRed = 255;

    	if (iGreen < 192)
    		iGreen = 255;

    	if (iBlue < 192)
    		iBlue = 255;

    	cForeColor = new Color(iRed,iGreen,iBlue);

    	setForeground(cForeColor);
    	repaint();

        try {
                    Thread.sleep(100);
            }
        catch(InterruptedException e)
            {
                 e.printStackTrace();
            }
        }
    }
}
