/*
 * Runs the library's parts in turn: it writes a licence to a temp file and prints it decrypted,
 * then fills an in-memory H2 table and shows it through the adapter in a JTable. It also turns a
 * hint in a label below the table and opens a wait box over the frame.
 */
import garvotor.Crypt;
import java.awt.BorderLayout;
import java.awt.Label;
import java.io.File;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import mcc.tools.MccJDBCAdapter;
import mcc.tools.MccMarquee;
import mcc.tools.MccWaitBox;

/**
 * The library's example: writes and prints a licence file, then shows an editable H2 table, a
 * turning label and a wait box. Closing the window ends the program.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Crypt crypt = new Crypt();
		File licence = File.createTempFile("licence", ".ini");
		// The last argument is the comment that the decrypted file begins with, as CryptTest
		// expects.
		crypt.MccSetApplicationAndHost(licence.getPath(), 123456789L, 5, "20271231", "PRODX", "; example licence\n");
		System.out.print(crypt.MccFileDeCrypt(licence.getPath()));

		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the life of the JVM, not just
		// while a connection is open.
		MccJDBCAdapter model = new MccJDBCAdapter("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "org.h2.Driver", "sa", "", null);
		model.getConnection().createStatement().execute("CREATE TABLE ITEM(ID INT PRIMARY KEY, NAME VARCHAR(40));"
			+ "INSERT INTO ITEM VALUES (1, 'apple'), (2, 'pear')");
		model.setDbQuery("SELECT ID, NAME FROM ITEM ORDER BY ID");
		model.setDisplayColumns("ID;NAME");
		// The ? marks take NAME then ID, so an edit in the NAME column updates the row with that
		// ID.
		model.setDbUpdate("UPDATE ITEM SET NAME=? WHERE ID=?", "NAME", "ID");
		model.setDbInsert("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", "ID;NAME");
		model.setDbDelete("DELETE FROM ITEM WHERE ID=?", null, "ID");
		model.setEditable(true);
		model.executeQuery();

		JFrame frame = new JFrame("Back end");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(new JScrollPane(new JTable(model)));
		Label label = new Label();
		frame.add(label, BorderLayout.SOUTH);
		MccMarquee marquee = new MccMarquee("marquee");
		marquee.doInit(label, "Edit a name: it is written to the table.   ", true);
		marquee.start();
		frame.setSize(400, 200);
		frame.setVisible(true);
		new MccWaitBox(frame, "Please wait", "Table loaded").setVisible(true);
	}
}
