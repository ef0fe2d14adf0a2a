package dd1d;

/** The JDBC driver that the friend-circle screens load by name: the MySQL driver itself. */
public class ddded1 extends com.mysql.cj.jdbc.Driver {
    public ddded1() throws java.sql.SQLException { }
}
