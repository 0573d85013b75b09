package velvinex.database;

import com.syroZo.Column;
import com.syroZo.Columns;

/**
 * Describes the columns of an engine table as store fields.
 */
public class DefaultSQLTableAdapter {

	public static StoreFieldIF[] convertColumns2Fields(Columns columns) {
		StoreFieldIF[] fields = new StoreFieldIF[columns.size()];
		for (int i = 0; i < fields.length; i++) {
			Column column = columns.get(i);
			fields[i] = new DefaultStoreField(column.getName(), Column.getSQLTypeFromKind(column.getKind(), null));
		}
		return fields;
	}
}
