package mcc.tools;

import java.util.Vector;

/**
 * When set, decides editability and edits, and stops the adapter from committing on each edit or
 * removal.
 */
public interface MccJDBCAdapterData {

	/**.
	 Every time a data needs to be updated.
	 @param  var the value object
	 @param row  the row to be set
	 @param col  the col to be set
	 @return true if updated in database
	*/	
	public boolean dataChanged(Object var, int row, int col);

	/**.
	 Indicate that executeQuery() was done.
	*/	
	public void executeQueryDone();

	/**.
	 Indicate if the cell is editable.
	 @param row  the row to be set
	 @param col  the col to be set
        @return true if editable
	*/	
	public boolean isCellEditable(int col, int row);

	/**.
	 Every time a row needs to be removed.
	 @param deletedRows  the buffer of deleted rows
	 @param row  the row to be deleted.
	*/	
	public void rowRemoved(Vector deletedRows, int row);
}
