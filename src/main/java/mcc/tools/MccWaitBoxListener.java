/*
 * Window listener that disposes the given dialog when the user closes its window.
 */
package mcc.tools;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MccWaitBoxListener extends WindowAdapter
{
    Dialog                      dialog;

    public MccWaitBoxListener(Dialog inputDialog)
    {
		dialog = inputDialog;
    }

    public void windowClosing(WindowEvent windowevent)
    {
        dialog.dispose();
    }
}
