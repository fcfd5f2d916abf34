/*
 * Starts a marquee on a fresh label holding abc and polls the label every 10 ms for its next two
 * texts. Left turns are expected to move the first character to the end, and right turns to move
 * the last character to the front.
 */
package mcc.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Label;

import org.junit.Test;

public class MccMarqueeTest {

	String next(Label label, String text) throws Exception {
		while (label.getText().equals(text))
			Thread.sleep(10);
		return label.getText();
	}

	/** The first two texts after "abc", and that the second came at least about 300 ms later. */
	String turn(boolean isLeft) throws Exception {
		Label label = new Label();
		MccMarquee marquee = new MccMarquee("marquee");
		marquee.setDaemon(true);
		marquee.doInit(label, "abc", isLeft);
		assertEquals("abc", label.getText());
		marquee.start();
		String first = next(label, "abc");
		long time = System.currentTimeMillis();
		String second = next(label, first);
		// The check allows 250 ms, leaving slack below the 300 ms step.
		assertTrue(System.currentTimeMillis() - time >= 250);
		return first + " " + second;
	}

	@Test(timeout = 5000)
	public void turnsTheTextByOneCharacterEvery300Ms() throws Exception {
		assertEquals("bca cab", turn(true));
		assertEquals("cab bca", turn(false));
	}
}
