import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to a Hive server through DriverManager, creates a table, inserts rows, selects them
 * and prints them. The URL may be given as the first argument.
 */
public class HiveExample {

	public static void main(String[] args) throws Exception {
		// A first argument replaces the whole URL. Without one, the example connects to a local
		// server on port 10000 and its default database.
		String url = args.length > 0 ? args[0] : "jdbc:dratalix:hive://127.0.0.1:10000;DatabaseName=default";
		// Loads the driver class so that DriverManager can match the URL before getConnection
		// runs.
		Class.forName("dratalix.jdbc.hive.HiveDriver");
		try (Connection c = DriverManager.getConnection(url, "hive", "secret")) {
			System.out.println("Connected to " + c.getMetaData().getDatabaseProductName() + " "
					+ c.getMetaData().getDatabaseProductVersion());
			// This statement is not closed on its own: closing the connection at the end of the
			// try closes it too.
			Statement st = c.createStatement();
			st.execute("create table example_fruit (id int, name string, price decimal(6,2))");
			st.execute("insert into example_fruit values (1, 'apple', 1.25)");
			st.execute("insert into example_fruit values (2, 'pear', 2.50)");
			st.execute("insert into example_fruit values (3, 'plum', 0.75)");
			// Sorting by id makes the rows print as 1, 2, 3, whatever order the server stores them
			// in.
			try (ResultSet rs = st.executeQuery("select id, name, price from example_fruit order by id")) {
				while (rs.next())
					System.out.println(rs.getInt("id") + "\t" + rs.getString("name") + "\t" + rs.getBigDecimal("price"));
			}
			st.execute("drop table example_fruit");
		}
	}
}
