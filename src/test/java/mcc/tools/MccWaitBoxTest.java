/*
 * Shows a wait box over a bare frame from the event queue while the test thread polls until the
 * box is on screen. It then checks that the text and the OK button both lie inside the insets
 * without overlapping. Finally it presses OK and waits until the box is disposed and no thread
 * still runs MccWaitBoxCanvas code.
 */
package mcc.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import org.junit.Test;

public class MccWaitBoxTest {

	@Test(timeout = 10000)
	public void showsTextAndOkApartAndOkDisposesIt() throws Exception {
		Frame frame = new Frame();
		final MccWaitBox box = new MccWaitBox(frame, "Please wait", "Loading data...");
		EventQueue.invokeLater(new Runnable() {
			public void run() { box.setVisible(true); }
		});
		while (!box.isShowing())
			Thread.sleep(20);
		Component text = box.getComponent(0);
		Button ok = (Button) box.getComponent(1);
		Rectangle inside = new Rectangle(box.getInsets().left, box.getInsets().top,
			box.getWidth() - box.getInsets().left - box.getInsets().right,
			box.getHeight() - box.getInsets().top - box.getInsets().bottom);
		assertTrue(text.getWidth() > 0 && ok.getHeight() > 0);
		assertTrue(inside.contains(text.getBounds()));
		assertTrue(inside.contains(ok.getBounds()));
		assertFalse(text.getBounds().intersects(ok.getBounds()));

		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		while (box.isDisplayable())
			Thread.sleep(20);
		while (pulsing())
			Thread.sleep(20);
		frame.dispose();
	}

	/**
	 * Scans every live thread's stack for a frame in MccWaitBoxCanvas, so the test ends only once
	 * the canvas's work has stopped.
	 */
	private static boolean pulsing() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(MccWaitBoxCanvas.class.getName()))
					return true;
		return false;
	}
}
