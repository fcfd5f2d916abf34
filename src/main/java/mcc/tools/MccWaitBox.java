/*
 * Modal dialog showing a text on a pulsing canvas above an OK button. Pressing OK or closing the
 * window disposes it, which also stops the canvas thread. The layout is packed once and cannot be
 * resized.
 */
package mcc.tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class MccWaitBox extends Dialog implements ActionListener
{
    private Vector 		sequence;
    private String 		Caption;
    private Button           	bOk;
    private MccWaitBoxCanvas  	cText;

    public MccWaitBox(Frame parent, String iTitle, String iText)
    {
	super(parent,iTitle,true);

	addWindowListener(new MccWaitBoxListener(this));

    	bOk = new Button("OK");
    	bOk.addActionListener(this);
    	cText = new MccWaitBoxCanvas(iText);

    	add(cText, BorderLayout.CENTER);
    	add(bOk, BorderLayout.SOUTH);

    	pack();
    	setResizable(false);

    	}

     public void actionPerformed(ActionEvent e)
     {
         dispose();
     }
}
