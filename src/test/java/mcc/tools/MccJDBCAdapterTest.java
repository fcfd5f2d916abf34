/*
 * Runs MccJDBCAdapter against a named in-memory H2 table of two rows, which each test creates and
 * drops again. adapter() builds an adapter with a select, display columns in a different order
 * from the query, and update, insert and delete templates, then loads it. Without a callback,
 * edits and removals reach the database at once. With the Callback below, the tests expect changes
 * to be held until commit or dropped by rollback, and they also check the SQL text that
 * parsePrepareStatement builds.
 */
package mcc.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MccJDBCAdapterTest {

	Connection connection;

	/** Records what the adapter tells it; refuses the value "refused". */
	class Callback implements MccJDBCAdapterData {
		int reloads;
		Vector removed;
		/**
		 * Returning false for "refused" makes the adapter keep the old cell value.
		 */
		public boolean dataChanged(Object var, int row, int col) { return !"refused".equals(var); }
		public void executeQueryDone() { reloads++; }
		/**
		 * Takes the column first; asksTheCallbackAboutTheCellAsJTableNamesIt checks that the
		 * adapter swaps JTable's row-then-column order to fit.
		 */
		public boolean isCellEditable(int col, int row) { return col != 0; }
		public void rowRemoved(Vector deletedRows, int row) { removed = deletedRows; }
	}

	@Before
	public void createTable() throws Exception {
		// Without DB_CLOSE_DELAY, the named memory database lives only while a connection to it is
		// open, and dropTable closes this one, so each test starts from the same two rows.
		connection = DriverManager.getConnection("jdbc:h2:mem:adapter", "sa", "");
		connection.createStatement().execute("CREATE TABLE ITEM(ID INT PRIMARY KEY, NAME VARCHAR(40), NOTE VARCHAR(40));"
			+ "INSERT INTO ITEM VALUES (1, 'apple', 'red'), (2, 'pear', NULL)");
	}

	@After
	public void dropTable() throws Exception {
		connection.createStatement().execute("DROP TABLE ITEM");
		connection.close();
	}

	MccJDBCAdapter adapter(MccJDBCAdapterData callback) throws Exception {
		MccJDBCAdapter adapter = new MccJDBCAdapter(connection, callback);
		adapter.setDbQuery("SELECT ID, NAME, NOTE FROM ITEM ORDER BY ID");
		// Display columns may list query columns in any order; the tests separate them with a
		// semicolon, a comma or a bar.
		adapter.setDisplayColumns("NAME;ID");
		adapter.setDbUpdate("UPDATE ITEM SET NAME=? WHERE ID=?", "NAME", "ID");
		adapter.setDbInsert("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", "ID,NAME");
		adapter.setDbDelete("DELETE FROM ITEM WHERE ID=?", null, "ID");
		adapter.executeQuery();
		return adapter;
	}

	String names() throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("SELECT NAME FROM ITEM ORDER BY ID");
		String names = "";
		while (rs.next())
			names += rs.getString(1) + ";";
		return names;
	}

	@Test
	public void loadsTheDisplayColumnsInTheirOrder() throws Exception {
		MccJDBCAdapter adapter = adapter(null);
		assertEquals(2, adapter.getRowCount());
		assertEquals(2, adapter.getColumnCount());
		assertEquals("NAME", adapter.getColumnName(0));
		assertEquals(String.class, adapter.getColumnClass(0));
		assertEquals(Integer.class, adapter.getColumnClass(1));
		assertEquals("pear", adapter.getValueAt(1, 0));
		assertEquals(2, adapter.getValueAt(1, 1));
		// getDBValueAt reads the full query row, so column 2 is NOTE, which is not displayed and
		// is NULL for pear.
		assertEquals(null, adapter.getDBValueAt(1, 2));

		adapter.setDisplayColumns("NOTE|ID");
		adapter.loadQuery(connection.createStatement().executeQuery("SELECT ID, NAME, NOTE FROM ITEM ORDER BY ID"));
		assertEquals("NOTE", adapter.getColumnName(0));
		assertEquals("red", adapter.getValueAt(0, 0));
		assertEquals(1, adapter.getValueAt(0, 1));
	}

	@Test
	public void writesEachEditAndRemovalAtOnceWithoutCallback() throws Exception {
		MccJDBCAdapter adapter = adapter(null);
		adapter.setValueAt("plum", 1, 0);
		assertEquals("apple;plum;", names());
		adapter.removeRow(0);
		assertEquals("plum;", names());
		assertEquals(1, adapter.getRowCount());
	}

	@Test
	public void keepsEditsInsertsAndRemovalsUntilCommit() throws Exception {
		Callback callback = new Callback();
		MccJDBCAdapter adapter = adapter(callback);
		adapter.setValueAt("plum", 1, 0);
		adapter.setValueAt("refused", 0, 0);
		assertEquals("apple", adapter.getValueAt(0, 0));
		adapter.addRow(null);
		adapter.setValueAt("fig", 2, 0);
		// Row 2 is the added row; its ID goes in display column 1.
		adapter.setValueAt(3, 2, 1);
		adapter.removeRow(0);
		// The removed row lists NAME first, as displayed, while the database still holds both old
		// names.
		assertEquals("apple", ((Vector) callback.removed.elementAt(0)).elementAt(0));
		assertEquals("apple;pear;", names());

		assertTrue(adapter.commit());
		assertEquals("plum;fig;", names());
		assertEquals(2, adapter.getRowCount());
		// executeQueryDone ran at the first load and again after the commit.
		assertEquals(2, callback.reloads);
	}

	@Test
	public void rollbackDiscardsWhatIsPending() throws Exception {
		connection.setAutoCommit(false);
		Callback callback = new Callback();
		MccJDBCAdapter adapter = adapter(callback);
		adapter.setValueAt("plum", 1, 0);
		adapter.addRow(null);
		adapter.removeRow(0);
		adapter.rollback();
		// Rollback brings back both loaded rows in their order, without the added one.
		assertEquals(2, adapter.getRowCount());
		assertEquals("apple", adapter.getValueAt(0, 0));
		assertEquals("pear", adapter.getValueAt(1, 0));
		assertEquals("apple;pear;", names());
	}

	@Test
	public void writesTextSqlWithQuotesAndBackslashesDoubled() throws Exception {
		MccJDBCAdapter adapter = adapter(new Callback());
		// The Java literal holds O'Neil\s; the built SQL doubles both the quote and the backslash.
		adapter.setValueAt("O'Neil\\s", 0, 0);
		assertEquals("UPDATE ITEM SET NAME='O''Neil\\\\s' WHERE ID=1",
			adapter.parsePrepareStatement(adapter.getDbUpdate(), "NAME", "ID", adapter.rows, adapter.dbRows, 0));
		assertEquals("a''b\\\\c", MccJDBCAdapter.mCleanStringStatement("a'b\\c"));
	}

	@Test
	public void asksTheCallbackAboutTheCellAsJTableNamesIt() throws Exception {
		MccJDBCAdapter adapter = adapter(new Callback());
		assertFalse(adapter.isCellEditable(1, 0));
		assertTrue(adapter.isCellEditable(0, 1));
	}

	@Test
	public void comparesNullInWhereWithIsNull() throws Exception {
		MccJDBCAdapter adapter = adapter(null);
		adapter.setDbDelete("Delete From ITEM Where ID = ? And NOTE = ?", null, "ID;NOTE");
		// Row 1 has a NULL NOTE, so "NOTE = ?" becomes "is NULL", which leaves two spaces where
		// the = stood.
		assertEquals("Delete From ITEM Where ID = 2 And NOTE  is NULL ",
			adapter.parsePrepareStatement(adapter.getDbDelete(), null, "ID;NOTE", adapter.rows, adapter.dbRows, 1));
		adapter.removeRow(1);
		assertEquals("apple;", names());
	}
}
