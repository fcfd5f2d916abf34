/*
 * A thread that scrolls a label's text by one character every 300 ms; doInit must set the label
 * and text before start(). Leftward "abc" becomes "bca" and rightward it becomes "cab"; texts of
 * one character or fewer stay still.
 */
package mcc.tools;

import java.awt.Label;

public class MccMarquee extends Thread {

	Label lbl_;
	int sTrSz_;
	String sTr_;
	boolean isLeft_;

	public MccMarquee(String str) {	
		super(str);
	}

	public void doInit(Label lbl, String sTr, boolean isLeft) {

		sTr_ = sTr;
		lbl_ = lbl;

		lbl_.setText(sTr_);
		lbl_.repaint();
		sTrSz_ = sTr_.length();	
		isLeft_ = isLeft;
	}

	public void run() {
    		while(true) 
		{
			// trim puis concat
			if (sTrSz_ > 1)
			{
			if (isLeft_)	{
				sTr_ = sTr_.substring(1) + sTr_.substring(0,1);
			}
			else {
				sTr_ = sTr_.substring(sTrSz_ - 1) + sTr_.substring(0, sTrSz_ - 1);
			}
			}

			// dessine le nouveau label
			lbl_.setText(sTr_);
			lbl_.repaint();
			try{
    				Thread.sleep(300);
			}
			catch(InterruptedException e)
			{
			}


    		}
	}

}
