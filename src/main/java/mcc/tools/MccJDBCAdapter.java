/*
 * Adapts a JDBC query to a Swing table model that can be edited and written back to the database.
 * A query fills two parallel row lists: rows holds the shown columns in display order, and dbRows
 * holds every result column in result order. updatedRows marks each row as unchanged, updated or
 * inserted, and removed rows wait in the deleted buffers. Edits change only rows. commit turns
 * each marked row into a prepared statement built from an SQL template whose placeholders are
 * filled from named fields, then runs the deletes, commits the connection and reloads. With no
 * callback object set, each edit or removal commits at once.
 */
package mcc.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MccJDBCAdapter extends AbstractTableModel {
	/**
	 * Row states kept in updatedRows; commit acts on UPDATE and INSERT, while removed rows go to
	 * the deleted buffers instead of taking a state.
	 */
	final int NONE = 0;
	final int UPDATE = 1;
	final int INSERT = 2;
	final int DELETE = 3;
	boolean isEditable_;
	MccJDBCAdapterData adapterData;

	Connection connection;	
	Statement statement;
	ResultSet resultSet;
	String[] columnNames = new String[0];
	String[] columnLabels = new String[0];
	/**
	 * Rows as shown, each a Vector indexed by display column.
	 */
	Vector rows = new Vector();
	/**
	 * Rows indexed by result column, parallel to rows and left untouched by setValueAt, so
	 * read-only template fields take the values as loaded.
	 */
	Vector dbRows = new Vector();
	/**
	 * One Integer state per row, at the same index as rows.
	 */
	Vector updatedRows = new Vector();
	/**
	 * Removed rows that existed in the database, with their full-width copies in deletedDbRows;
	 * the delete template consumes them at commit.
	 */
	Vector deletedRows = new Vector();
	Vector deletedDbRows = new Vector();
        
	ResultSetMetaData metaData;
	boolean bVerbose = false;

	String dbQuery;
	/**
	 * Each template is SQL with ? placeholders. Its Rw list names columns whose values come from
	 * the edited rows, and its Ro list names columns whose values come from the rows as loaded.
	 * Lists are split on commas, semicolons or bars.
	 */
	String dbUpdate = null;
    String dbUpdateRwFields = null;
    String dbUpdateRoFields = null;
	String dbInsert = null;
	String dbInsertRwFields = null;
	String dbInsertRoFields = null;
	String dbDelete = null;
	String dbDeleteRwFields = null;
	String dbDeleteRoFields = null;
	/**
	 * Names of the columns to show, in display order; an empty list means all result columns.
	 */
	Vector displayColumns = new Vector();
	/**
	 * Maps display index to 0-based result column index, both as Integer; each query rebuilds it.
	 */
	Hashtable displayIds = new Hashtable();

	/**
	 * Column classes, cached lazily by getColumnClass.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class integerClass;
	static Class longClass;
	static Class doubleClass;
	static Class sqlDateClass;
    
	// MccJDBCAdapter: Constructeur
	public MccJDBCAdapter(String url, String jdriver, String user, String passwd, MccJDBCAdapterData callback) throws ClassNotFoundException, SQLException {
        
		adapterData = callback;
        
		try  {
			// Loads the driver class by name so it registers with DriverManager before the
			// connection opens; both exceptions propagate unchanged.
			Class.forName(jdriver);
			connection = DriverManager.getConnection(url, user, passwd  );
		} catch(ClassNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		}
	}

	public MccJDBCAdapter(Connection realConnexion, MccJDBCAdapterData callback) {
		adapterData = callback;
		connection = realConnexion;

	}
	/**
	 * Without a connection, executeQuery does nothing until setConnection is called; loadQuery can
	 * still fill the model from an outside ResultSet.
	 */
	public MccJDBCAdapter( MccJDBCAdapterData callback) {
		adapterData = callback;
		connection = null;

	}
	public void setAdapterData(MccJDBCAdapterData tableData) {
		bVerbose = false;
		adapterData = tableData;
	}
	public void setConnection(Connection connection) throws SQLException {	
		// Only the current statement and result set are closed; the old connection itself stays
		// open.
		if (this.connection!= null)
			try { close(); } catch(SQLException e) { throw e; }
		this.connection= connection;
	}
	public Connection getConnection( ) {	
		return (connection);
	}

	public void setEditable(boolean bEditable) {
		isEditable_ = bEditable;
	}
	public boolean getEditable() {
		return isEditable_;
	}

	public String getDbQuery() {
		return dbQuery;
	}

	public void setDbQuery(String query) {
		this.dbQuery = query;
	}
	public String getDbUpdate() {
		return dbUpdate;
	}
	public void setDbUpdate(String dbUpdate, String dbUpdateRwFields, String dbUpdateRoFields) {
		this.dbUpdateRwFields = dbUpdateRwFields;
		this.dbUpdateRoFields = dbUpdateRoFields;
		this.dbUpdate = dbUpdate;
	}
	public String getDbInsert() {
		return dbInsert;
	}
	public void setDbInsert(String dbInsert, String dbInsertRwFields) {
			this.dbInsertRwFields = dbInsertRwFields;
			// Inserts never take values from loaded rows, so every placeholder is filled from the
			// row's Rw fields.
			this.dbInsertRoFields = null;
			this.dbInsert = dbInsert;
	}

	public String getDbDelete() {
		return dbDelete;
	}
	public void setDbDelete(String dbDelete, String dbDeleteRwFields, String dbDeleteRoFields) {
			this.dbDeleteRwFields = dbDeleteRwFields;
			this.dbDeleteRoFields = dbDeleteRoFields;
			this.dbDelete = dbDelete;
	}

	public Vector getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(Vector columns) {
		displayColumns = columns;
	}

	public void setDisplayColumns(String columns) {
		// For example "ID,NAME" gives [ID, NAME]; the names are matched to result columns,
		// ignoring case, when the next query runs.
		StringTokenizer st = new StringTokenizer(columns,",;|");
		
		displayColumns = new Vector();
		while (st.hasMoreTokens())
			displayColumns.addElement(st.nextToken());
	}

	public void executeQuery() throws SQLException {
		try {
			// Releases the previous statement and result set; failures, including nothing being
			// open yet, are ignored.
			close();
		} catch(Exception e) { };

		// With no connection, no statement is made and the model keeps its current data.
		if (connection != null) 
			try {statement = connection.createStatement();}
			catch(SQLException e) 
			{throw e;}
		
		
		if ((connection != null ) && ( statement != null))
			try {
				
				resultSet = statement.executeQuery(dbQuery	);
				internalExecuteQuery(resultSet);
			} catch(SQLException e) 
			{throw e;}
	}

	public void loadQuery(ResultSet setResult) throws SQLException {
			try {
				// The given result set is not stored in resultSet, so close() does not release it.
				internalExecuteQuery(setResult);
			} catch(SQLException e) 
			{throw e;}
	}

	private void internalExecuteQuery(ResultSet result) throws SQLException {
		try {			
			metaData = result.getMetaData();
			if (metaData==null)
				{System.out.println("No MetaData...");}
			if (displayColumns==null)
				displayColumns = new Vector();
			// Values read per row: one per display column, or every result column when none are
			// named.
			int columns = displayColumns.size()>0 ?
                                      displayColumns.size() : metaData.getColumnCount();
			columnNames = new String[metaData.getColumnCount()];
			columnLabels = new String[metaData.getColumnCount()];
			displayIds = new Hashtable();
			for (int i=0; i<metaData.getColumnCount(); i++) {
				columnNames[i] = metaData.getColumnName(i+1);
				columnLabels[i] = metaData.getColumnLabel(i+1);
				
				// locate display column
				if (displayColumns.size()>0) {				
					
					// Example: display [NAME, ID] over result columns ID, NAME, AGE maps 0 to 1
					// and 1 to 0, and AGE is not shown.
					for (int j=0; j<displayColumns.size(); j++) {
						if (( (String) displayColumns.elementAt(j)).equalsIgnoreCase(columnNames[i])) 
							{ displayIds.put(new Integer(j),new Integer(i));
								break; }
					}
					
					}
				else displayIds.put(new Integer(i),new Integer(i));
			}

		 	// retrieve data
			rows = new Vector();
			// A reload discards every pending edit, insert and removal.
			dbRows = new Vector();
			updatedRows = new Vector();
			deletedRows = new Vector();
			deletedDbRows = new Vector();
			// Keyed by 1-based result column. It is created once and reused across rows, and each
			// displayed column is overwritten on every row.
			Hashtable dbRow = new Hashtable();
			while (result.next()) {
				Vector aRow = new Vector();
				for (int i=0; i<columns; i++) {
				int iColId =  ((Integer) displayIds.get(new Integer(i))).intValue()+1;					
				
				 	// The value is wrapped in OO because Hashtable refuses null values, and an SQL
				 	// NULL reads as null.
				 	dbRow.put(new Integer(iColId),new OO(result.getObject(iColId)));
					aRow.addElement(((OO) dbRow.get(new Integer(iColId))).o);
					}
				rows.addElement(aRow);
				
                Vector dbRowEl = new Vector();
                // Builds the full-width row: columns already read for display reuse that value,
                // and the others are read now.
                for (int j=0;j<metaData.getColumnCount();j++) {
                    OO obj = (OO) dbRow.get(new Integer(j+1));
                    if (obj!=null)
                        dbRowEl.addElement(obj.o);
                    else
                        dbRowEl.addElement(result.getObject(j+1));
                }
				dbRows.addElement(dbRowEl);
				updatedRows.addElement(new Integer(NONE));
			}
			// A null event makes a JTable rebuild its columns and rows from the model.
			fireTableChanged(null);
			if (adapterData != null) 
				adapterData.executeQueryDone();
		
		} catch(SQLException e) {
			e.printStackTrace();
			throw e;
		} 
		catch(Exception e2) {
			e2.printStackTrace();
			throw e2;
		}
	}
	/**
	 * Each close is tried on its own, so a missing or failing result set does not stop the
	 * statement from closing.
	 */
	public void close() throws SQLException {
		try {resultSet.close(); } catch(Exception e) { }			
		try {statement.close();} catch(Exception e) { }			
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Converts a display column index to the 0-based result column index; it works only after a
	 * query has built displayIds.
	 */
	public int getColumnId(int col) {
		return ((Integer) displayIds.get(new Integer(col))).intValue();
	}

	public String getColumnName(int column) {

		// Prefers the display name as the caller wrote it; an index past the display list falls
		// through to the result column name.
		try {
			// return display column if exists
			if ((displayColumns != null) && (displayColumns.size() > 0)
			&& (displayColumns.elementAt(column) != null))
				return displayColumns.elementAt(column).toString();
			} catch(Exception e) { }
		
		if (columnNames[getColumnId(column)] != null)
			return columnNames[getColumnId(column)];
		else
			return "";
	}
	public String getColumnLabel(int column) {
		// Indexed by result column, not by display column.
		if (columnLabels[column] != null)
			return columnLabels[column];
		else
			return "";
	}

	public Class getColumnClass(int col) {
		int columnDbType;
		try {
		// If the metadata cannot give a type, AbstractTableModel's default, Object, is used.
		columnDbType = metaData.getColumnType(getColumnId(col)+1);
		} catch(SQLException e) { return super.getColumnClass(col); }

        // Date, time and timestamp columns all report java.sql.Date, and unlisted types report
        // String.
        switch (columnDbType) {
        case Types.INTEGER:
        case Types.TINYINT:
        case Types.SMALLINT:
            return integerClass == null ? 
                (integerClass = classForName("java.lang.Integer")) : integerClass;
        case Types.BIGINT:
            return longClass == null ? 
                (longClass = classForName("java.lang.Long")) : longClass;
        case Types.DOUBLE:
        case Types.FLOAT:
            return doubleClass == null ? 
                (doubleClass = classForName("java.lang.Double")) : doubleClass;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return sqlDateClass == null ? 
                (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass;
        case Types.BIT:
            return booleanClass == null ?
                (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.CHAR:
            return stringClass == null ? 
                (stringClass = classForName("java.lang.String")) : stringClass;
        default:
            return stringClass == null ? 
                (stringClass = classForName("java.lang.String")) : stringClass;
        }
	}

	/**
	 * Swing passes the row index first; the callback takes the column first.
	 */
	public boolean isCellEditable(int row, int col) {
		// Without a callback, editability is the same for the whole table.
		if (adapterData != null)
			return adapterData.isCellEditable(col,row);
		else
			return isEditable_;
	}		

	public int getColumnCount() {	
		return displayColumns.size()>0 ? displayColumns.size() : columnNames.length;
	}

	public int getRowCount() {	
		return rows.size();
	}

	public void removeRow( int row) {
		// Inserted rows were never written, so they are dropped without queuing a delete.
		if (((Integer)updatedRows.elementAt(row)).intValue()!= INSERT){
			deletedRows.addElement(rows.elementAt(row));
			deletedDbRows.addElement(dbRows.elementAt(row));
		}
		rows.removeElementAt(row);
		dbRows.removeElementAt(row);
		updatedRows.removeElementAt(row);
		fireTableChanged(null);
		if (adapterData != null) {			
			// The callback receives the whole pending delete buffer and the index the row had.
			adapterData.rowRemoved(deletedRows,row);			
		}
		else {
			// Without a callback the removal is written at once, and a commit failure is ignored
			// here.
			try { commit(); } catch(SQLException e) { };
		}
	}

	public void addRow(Object row) {
		// A null argument adds a blank row: nulls for each shown column in rows and for each
		// result column in dbRows. This needs a prior query for the metadata.
		if (row == null) {
			Vector emptyRow = new Vector();
			for(int i=0;i < this.getColumnCount();i++)
				emptyRow.addElement(null);
			rows.addElement(emptyRow);
			Vector dbEmptyRow = new Vector();
			try {
			for(int i=0;i < metaData.getColumnCount();i++)
				dbEmptyRow.addElement(null);
			} catch(SQLException e) { e.printStackTrace(); }
			dbRows.addElement(dbEmptyRow);
		}
		else {
			// A given row is stored in both lists as the same object, so it serves as both the
			// display row and the full-width row.
			rows.addElement(row);
			dbRows.addElement(row);
		}

		// New rows are written by the insert template at the next commit.
		updatedRows.addElement(new Integer(INSERT));
		fireTableChanged(null);
	}

	public Object getValueAt(int row, int col) {
		Vector aRow = (Vector) rows.elementAt(row);
		if (bVerbose)
			System.out.println("getValueAt("+row+","+col+")"+
					dbRepresentation(col,aRow.elementAt(col)));				
		return aRow.elementAt(col);
	}
    
    /**
     * Reads the full-width row, indexed by result column rather than display column.
     */
    public Object getDBValueAt(int row, int col) {
        Vector aRow = (Vector) dbRows.elementAt(row);
        if (bVerbose)
            System.out.println("getValueAt("+row+","+col+")"+
                    dbRepresentation(col,aRow.elementAt(col)));				
        return aRow.elementAt(col);
    }
    
	/**
	 * Turns a value into SQL literal text using the type of 0-based result column col. BIT gives 1
	 * or 0 and numbers give their toString. Text is quoted with quotes and backslashes doubled, so
	 * O'Neil becomes 'O''Neil'. Dates, times and timestamps are quoted unescaped, and other types
	 * are escaped without quotes.
	 */
	public String dbRepresentation(int col, Object content) {
		if (content == null) return "null";
		int colType;
		try {
		colType = metaData.getColumnType(col+1);
		} catch(SQLException e) { return content.toString(); }
		if (bVerbose)
			System.out.println("Col "+col+" type is "+colType);				

		switch (colType) {
		case Types.BIT:
			return (((Boolean) content).booleanValue()? "1" : "0");
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.INTEGER:
		case Types.NUMERIC: 
		case Types.BIGINT: 
			return content.toString();
		case Types.CHAR: 
		case Types.VARCHAR: 
		case Types.LONGVARCHAR:
			return "'"+mCleanStringStatement(content.toString())+"'";

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "'"+content.toString()+"'";

		default: return (mCleanStringStatement(content.toString()));
		}					
	}

	public void setValueAt(Object content, int row, int col) {
		int colId = getColumnId(col);
		Vector aRow = (Vector) rows.elementAt(row);
		// Compares literal forms under the column's type, so a value whose text equals the current
		// one changes nothing and marks nothing.
		if (dbRepresentation(colId,content).equals(dbRepresentation(colId,aRow.elementAt(col)))) return;
		// Only unchanged rows become UPDATE; inserted rows keep INSERT, so commit still inserts
		// them.
		if ((( Integer) updatedRows.elementAt(row)).intValue()==NONE)
			updatedRows.setElementAt(new Integer(UPDATE),row);
		// A false answer from the callback keeps the old value, and the cell is redrawn to show
		// it.
		if ((adapterData!= null) && (adapterData.dataChanged(content,row,col))== false) {
			// not updated
			fireTableCellUpdated(row,col);
			return;
		}
		aRow.setElementAt(content,col);

		if (adapterData == null) {
			// Without a callback each accepted edit is committed at once, and a commit failure is
			// ignored.
			try {commit(); } catch(SQLException e) { };
		}
	}

	/**
	 * Rebuilds a template split on ?, with delimiters kept, putting the next data string in place
	 * of each ?. After the first chunk containing WHERE, a NULL value following = turns that =
	 * into is NULL, so "DELETE FROM t WHERE id=?" with [NULL] gives "DELETE FROM t WHERE id is
	 * NULL ". Placeholders beyond the data are dropped.
	 */
	public String buildRequest(StringTokenizer tokens, Vector data){
		String query = "";
		int index = 0;
		boolean whereSect = false;
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (token.equals("?")) {
				if (index<data.size())
					if (whereSect && query.trim().endsWith("=") && ((String) data.elementAt(index)).compareTo("NULL")==0) {
						query = query.substring(0,query.lastIndexOf("="))+" is NULL ";
						index++;
					}
					else
						query = query+ data.elementAt(index++);				
			}
			else {
				query = query + token;
				if ((whereSect==false) && (token.toUpperCase().indexOf("WHERE") != -1))
					whereSect = true;
				}
			}
		return query;
	}
	/**
	 * Doubles every single quote and backslash, so a'b\c becomes a''b\\c; null and empty input
	 * come back unchanged.
	 */
	public static String mCleanStringStatement(String str) {
		String cleanedStr = "";
		String anyChars = "'\\";

		if ((str == null) || (str.length()==0) ) return str;
		StringTokenizer st = new StringTokenizer(str,anyChars,true);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if ((token.length()==1) && (anyChars.indexOf(token)) != -1) {
				cleanedStr += token;
			}
			cleanedStr += token;
		}
		return cleanedStr;
	}

	/**
	 * Builds the final SQL text for one row without running it. Rw field values come from the
	 * display row in aRows and Ro field values from the full-width row in dbARows, in that order,
	 * each as a dbRepresentation literal or NULL. buildRequest then fills the placeholders.
	 */
	public String parsePrepareStatement(String dbStatement, String dbRwFields, String dbRoFields, Vector aRows, Vector dbARows, int row) throws SQLException {
		StringTokenizer st = new StringTokenizer(dbStatement,"?",true);
		Vector values = new Vector();
		if (dbRwFields != null) {
			StringTokenizer fields = new StringTokenizer(dbRwFields,",;|");
			while (fields.hasMoreTokens()) {
				String field = fields.nextToken();
				Object element = null;
				for (int k=0; k < getColumnCount(); k++) {
					// A field not among the shown columns leaves element null, so it is sent as
					// NULL.
					if (field.equalsIgnoreCase(columnNames[getColumnId(k)])) 
					{element = ((Vector) aRows.elementAt(row)).elementAt(k);
					 break; }
                }                
				try {
					
					// A field name matching no result column adds no value.
					for (int k=0; k < metaData.getColumnCount(); k++) {
						if (field.equalsIgnoreCase(columnNames[k])) 
							{
							if (element != null)
								values.addElement(dbRepresentation(k,element));
							else
								values.addElement("NULL");

								break; }
					}
					
				} catch(SQLException e) { throw e; }
			}
		}			
        
		if (dbRoFields!= null) {
			StringTokenizer fields = new StringTokenizer(dbRoFields,",;|");
			while (fields.hasMoreTokens()) {
				String field = fields.nextToken();
				try {
					
					for (int k=0; k < metaData.getColumnCount(); k++) {
						if (field.equalsIgnoreCase(columnNames[k]))
							{
							Object element = ((Vector) dbARows.elementAt(row)).elementAt(k);
							if (element != null)
								values.addElement(dbRepresentation(k,element));
							else
								values.addElement("NULL");
								break; }
					}
					
				}
				catch(SQLException e) { throw e; }
			}
		}	
    
        return buildRequest(st,values);
	}

	/**
	 * Resolves fields as parsePrepareStatement does, but keeps values as objects and binds them to
	 * a PreparedStatement. For example, UPDATE t SET name=? WHERE id=? with Rw name and Ro id
	 * binds the edited name, then the id as loaded.
	 */
	private PreparedStatement prepareRequest(String dbStatement, String dbRwFields, String dbRoFields, Vector aRows, Vector dbARows, int row) throws SQLException {
		StringTokenizer st = new StringTokenizer(dbStatement,"?",true);
		Vector values = new Vector();
		// The result column index of each value, used to look up its SQL type when binding.
		Vector columnIds = new Vector();
		if (dbRwFields != null) {
			StringTokenizer fields = new StringTokenizer(dbRwFields,",;|");
			while (fields.hasMoreTokens()) {
				String field = fields.nextToken();
				Object element = null;
				for (int k=0; k < getColumnCount(); k++) {
					if (field.equalsIgnoreCase(columnNames[getColumnId(k)])) 
					{element = ((Vector) aRows.elementAt(row)).elementAt(k);
					 break; }
				}
				for (int k=0; k < metaData.getColumnCount(); k++) {
					if (field.equalsIgnoreCase(columnNames[k])) {
						values.addElement(element);
						columnIds.addElement(new Integer(k));
						break;
					}
				}
			}
		}
		if (dbRoFields != null) {
			StringTokenizer fields = new StringTokenizer(dbRoFields,",;|");
			while (fields.hasMoreTokens()) {
				String field = fields.nextToken();
				for (int k=0; k < metaData.getColumnCount(); k++) {
					if (field.equalsIgnoreCase(columnNames[k])) {
						values.addElement(((Vector) dbARows.elementAt(row)).elementAt(k));
						columnIds.addElement(new Integer(k));
						break;
					}
				}
			}
		}

		StringBuffer query = new StringBuffer();
		Vector boundValues = new Vector();
		Vector boundIds = new Vector();
		int index = 0;
		boolean whereSect = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("?")) {
				// Placeholders beyond the collected values are left out of the query text.
				if (index < values.size()) {
					Object element = values.elementAt(index);
					// A null compared with = in the WHERE part becomes is NULL and is not bound,
					// since = NULL matches no row in SQL.
					if (whereSect && query.toString().trim().endsWith("=") && element == null) {
						query.setLength(query.toString().lastIndexOf("="));
						query.append(" is NULL ");
					}
					else {
						query.append("?");
						boundValues.addElement(element);
						boundIds.addElement(columnIds.elementAt(index));
					}
					index++;
				}
			}
			else {
				query.append(token);
				if ((whereSect==false) && (token.toUpperCase().indexOf("WHERE") != -1))
					whereSect = true;
			}
		}

		PreparedStatement ps = connection.prepareStatement(query.toString());
		try {
			for (int i=0; i < boundValues.size(); i++) {
				Object value = boundValues.elementAt(i);
				// Nulls are bound with the column's SQL type, and strings are passed with that
				// type so the driver converts them; other objects keep their own type.
				int type = metaData.getColumnType(((Integer) boundIds.elementAt(i)).intValue()+1);
				if (value == null)
					ps.setNull(i+1, type);
				else if (value instanceof String)
					ps.setObject(i+1, value, type);
				else
					ps.setObject(i+1, value);
			}
		} catch(SQLException e) {
			// The statement is closed before the error propagates; on success the caller closes
			// it.
			ps.close();
			throw e;
		}
		return ps;
	}
	
	/**
	 * Undoes uncommitted work on the connection, then reloads, which also drops the model's
	 * pending edits.
	 */
	public void rollback() throws SQLException {
	try {
		connection.rollback();
		executeQuery();
	} catch (SQLException e) {
		throw e;
		}
	}

	/**
	 * Writes pending changes in order: each UPDATE or INSERT row, then each removed row through
	 * the delete template, then commits the connection. On the first failing statement it closes
	 * that statement, reloads (dropping all pending changes) and rethrows; statements already run
	 * are not rolled back here.
	 */
	public boolean commit() throws SQLException {
		try {
			for (int row=0; row < updatedRows.size(); row++) {
				PreparedStatement statement;
				switch ( ((Integer) updatedRows.elementAt(row)).intValue()) {
				case UPDATE:
					statement = prepareRequest(dbUpdate,dbUpdateRwFields,dbUpdateRoFields,rows,dbRows,row);
					break;
				case INSERT:
					statement = prepareRequest(dbInsert,dbInsertRwFields,dbInsertRoFields,rows,dbRows,row);
					break;
				default: statement = null;
				}
				if (statement != null)
					try {
					statement.executeUpdate();
					statement.close();
					} catch(SQLException e) { 
						statement.close();
						executeQuery();
						throw e;
					}
                        
			}
			for (int row=0; row < deletedRows.size(); row++) {
				PreparedStatement statement = prepareRequest(dbDelete,dbDeleteRwFields,dbDeleteRoFields,deletedRows,deletedDbRows,row);
				if (statement != null)
					try { 
						statement.executeUpdate();
						statement.close();
					} catch(SQLException e) { 
						statement.close();
						executeQuery();
						throw e;
					}
			}
		
		} catch(SQLException e) {throw e; }

		try {
			connection.commit();
				// The reload clears the pending buffers and marks every row unchanged again.
				executeQuery();
				return (true);
		}catch(SQLException e) { throw e; }
	}			
	/**
	 * Turns a missing class into an unchecked error, so getColumnClass needs no checked handling.
	 */
	static Class classForName(String className) { 
		try { 
                    return(Class.forName(className)); 
                } catch (ClassNotFoundException e) { 
                    throw new NoClassDefFoundError(e.getMessage()); 
                }
	}

}
