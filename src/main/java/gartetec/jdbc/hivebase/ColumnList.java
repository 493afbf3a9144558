package gartetec.jdbc.hivebase;

import java.util.ArrayList;

/**
 * The ordered column descriptors of a result; get is 1-based, toArray 0-based.
 */
public class ColumnList implements ResultHandle {

	private final ArrayList<ColumnBase> columns = new ArrayList<ColumnBase>();

	public ColumnList() {
	}

	public void add(ColumnBase column) {
		this.columns.add(column);
	}

	public ColumnBase get(int index) {
		// Index 1 is the first column; 0, or an index past the count, throws
		// IndexOutOfBoundsException.
		return this.columns.get(index - 1);
	}

	/** The number of columns; the argument is not used. */
	public int getCount(int kind) {
		return this.columns.size();
	}

	public ColumnBase[] toArray() {
		return this.columns.toArray(new ColumnBase[this.columns.size()]);
	}
}
