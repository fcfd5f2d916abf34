/*
 * Checks Crypt against fixed inputs: the cipher round trip, its hex form, writing a licence and
 * reading it back in clear, adding a product, and matching a licence against given values.
 * licence() writes a fresh file in JUnit's temporary folder and asserts that the write returned 0.
 */
package garvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Crypt crypt = new Crypt();

	String licence(String comment) throws Exception {
		String f = folder.newFile().getPath();
		assertEquals(0, crypt.MccSetApplicationAndHost(f, 123456789L, 5, "20271231", "PRODX", comment));
		return f;
	}

	@Test
	public void encryptsAndDecryptsEveryAllowedLength() {
		String clear = "abcdefghijklmnop";
		// Every clear length from 3 to 15 gives an 18-character cipher, and decrypting it returns
		// that length and the same text.
		for (int n = 3; n <= 15; n++) {
			StringBuffer crypted = new StringBuffer();
			StringBuffer decrypted = new StringBuffer();
			assertEquals(18, crypt.MccEnCrypt(clear.substring(0, n), crypted));
			assertEquals(n, crypt.MccDeCrypt(crypted.toString(), decrypted));
			assertEquals(clear.substring(0, n), decrypted.toString());
		}
		StringBuffer out = new StringBuffer();
		// Clear text of two characters or of all sixteen is refused with -1, as are an empty
		// cipher and a cipher of 17 characters.
		assertEquals(-1, crypt.MccEnCrypt("ab", out));
		assertEquals(-1, crypt.MccEnCrypt(clear, out));
		assertEquals(-1, crypt.MccDeCrypt("", out));
		assertEquals(-1, crypt.MccDeCrypt("0123456789abcdefg", out));
	}

	@Test
	public void turnsACipherIntoHexaAndBack() {
		StringBuffer crypted = new StringBuffer();
		StringBuffer hexa = new StringBuffer();
		StringBuffer back = new StringBuffer();
		crypt.MccEnCrypt("secret", crypted);
		// Mode 0 writes each cipher character as 0X and its hex digits, four characters each, so
		// 18 characters make 72; mode 1 reads that text back.
		assertEquals(0, crypt.hexaString(0, crypted.toString(), hexa));
		assertEquals(72, hexa.length());
		assertEquals("0X" + Integer.toHexString(crypted.charAt(0)), hexa.substring(0, 4));
		assertEquals(0, crypt.hexaString(1, hexa.toString(), back));
		assertEquals(crypted.toString(), back.toString());

		// Mode 0 refuses text already in hex, mode 1 refuses the raw cipher, and mode 2 gives -1
		// as well.
		assertEquals(-1, crypt.hexaString(0, hexa.toString(), back));
		assertEquals(-1, crypt.hexaString(1, crypted.toString(), back));
		assertEquals(-1, crypt.hexaString(2, crypted.toString(), back));
	}

	@Test
	public void writesALicenceThatReadsBackInClear() throws Exception {
		// In the expected text, 1= is 123456789 in hex (75bcd15) and 2= joins PROD, 12345 and the
		// count padded to 005; [SECURITY1] holds the date under the same key 2.
		assertEquals("; licence\n[SECURITY]\n1=75bcd15\n2=PROD12345005\n[SECURITY1]\n2=20271231\n",
			crypt.MccFileDeCrypt(licence("; licence\n")));

		String f = folder.newFile().getPath();
		// A count of 1000, a seven-character date and a three-letter product are each refused with
		// -1.
		assertEquals(-1, crypt.MccSetApplicationAndHost(f, 123456789L, 1000, "20271231", "PRODX", ""));
		assertEquals(-1, crypt.MccSetApplicationAndHost(f, 123456789L, 5, "2027123", "PRODX", ""));
		assertEquals(-1, crypt.MccSetApplicationAndHost(f, 123456789L, 5, "20271231", "PRO", ""));
	}

	@Test
	public void addsAProductAsTheNextEntries() throws Exception {
		String f = licence("; licence\n");
		assertEquals(0, crypt.MccUpdateFile(f, 123456789L, 12, "20280630", "ZETA"));
		// The new product takes key 3 in both sections, after the existing 2.
		assertEquals("; licence\n[SECURITY]\n1=75bcd15\n2=PROD12345005\n3=ZETA12345012\n[SECURITY1]\n2=20271231\n3=20280630\n",
			crypt.MccFileDeCrypt(f));
	}

	@Test
	public void tellsWhetherALicenceHoldsAProduct() throws Exception {
		String f = licence("; licence\n");
		crypt.MccUpdateFile(f, 123456789L, 12, "20280630", "ZETA");
		assertEquals(0, crypt.MccGetApplicationAndHost(f, "123456789", "5", "20271231", "PRODX", "; licence\n"));
		assertEquals(0, crypt.MccGetApplicationAndHost(f, "123456789", "12", "20280630", "ZETA", "; licence\n"));

		// Changing any one of the date, number, count or comment is enough to get -1.
		assertEquals(-1, crypt.MccGetApplicationAndHost(f, "123456789", "5", "20280630", "PRODX", "; licence\n"));
		assertEquals(-1, crypt.MccGetApplicationAndHost(f, "123456780", "5", "20271231", "PRODX", "; licence\n"));
		assertEquals(-1, crypt.MccGetApplicationAndHost(f, "123456789", "6", "20271231", "PRODX", "; licence\n"));
		assertEquals(-1, crypt.MccGetApplicationAndHost(f, "123456789", "5", "20271231", "PRODX", "; other\n"));
	}

	@Test
	public void readsNoLicenceFromAnotherFile() throws Exception {
		File f = folder.newFile();
		FileWriter w = new FileWriter(f);
		w.write("1=0X41\n");
		w.close();
		// A file with no security sections decrypts to null and matches no licence.
		assertNull(crypt.MccFileDeCrypt(f.getPath()));
		assertEquals(-1, crypt.MccGetApplicationAndHost(f.getPath(), "123456789", "5", "20271231", "PRODX", ""));
	}
}
