import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs one SQL statement on a folder of CSV files and prints its result:
 * Example FOLDER SQL [PARAMETER ...], each PARAMETER the value of the next ?.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Loading the driver class lets DriverManager find a driver for the connection URL given
		// in args[0].
		Class.forName("velvinex.jdbc.csv.CsvDriver");
		try (Connection connection = DriverManager.getConnection(args[0]);
				PreparedStatement statement = connection.prepareStatement(args[1])) {
			// JDBC parameters are 1-based, so args[2] binds the first ? and args[i] binds
			// parameter i - 1.
			for (int i = 2; i < args.length; i++)
				statement.setString(i - 1, args[i]);
			// execute() returns false when the statement gives an update count instead of rows;
			// that count is printed on its own.
			if (!statement.execute()) {
				System.out.println(statement.getUpdateCount());
				return;
			}
			ResultSet rows = statement.getResultSet();
			ResultSetMetaData meta = rows.getMetaData();
			for (int c = 1; c <= meta.getColumnCount(); c++)
				System.out.print(meta.getColumnLabel(c) + (c < meta.getColumnCount() ? "\t" : "\n"));
			while (rows.next())
				for (int c = 1; c <= meta.getColumnCount(); c++)
					System.out.print(rows.getString(c) + (c < meta.getColumnCount() ? "\t" : "\n"));
		}
	}
}
