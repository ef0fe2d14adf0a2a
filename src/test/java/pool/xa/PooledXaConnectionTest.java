/*
 * Integration tests of the pooled and XA connection classes against a live database. env() opens a
 * fresh Environment for each use, and table() creates and empties xa_rows once before the tests,
 * so row ids 1, 2 and 3 start absent. statementListeners runs the same listener checks over three
 * PooledConnection classes. The two XA tests take a branch through start, end, prepare, recover
 * and then commit or rollback. Row visibility is always checked from a separate Environment.
 */
package pool.xa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mysql.cj.jdbc.MysqlXid;

import jdbc.Environment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.BeforeClass;
import org.junit.Test;

/** Against the machine's MariaDB at 127.0.0.1:3306 (root, empty password). */
public class PooledXaConnectionTest {

    /**
     * createDatabaseIfNotExist lets the first run create the schema itself.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/backend_jdbc?createDatabaseIfNotExist=true";

    static Environment env() throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", "root");
        info.setProperty("password", "");
        return new Environment(URL, info);
    }

    @BeforeClass
    public static void table() throws SQLException {
        try (Environment env = env(); Statement s = env.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS xa_rows (id INT PRIMARY KEY) ENGINE=InnoDB");
            // Clears rows from an earlier run; the inserts below use fixed primary keys 1, 2 and
            // 3, so leftovers would make them fail on duplicate keys.
            s.execute("DELETE FROM xa_rows");
        }
    }

    /**
     * Runs SELECT 1 to show that a connection handed out by a pooled object really reaches the
     * server.
     */
    private static int one(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("SELECT 1")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Reads through a new Environment rather than the connection under test, so only rows visible
     * to another session count.
     */
    private static boolean rowThere(int id) throws SQLException {
        try (Environment env = env(); PreparedStatement p = env.prepareStatement("SELECT id FROM xa_rows WHERE id = ?")) {
            p.setInt(1, id);
            return p.executeQuery().next();
        }
    }

    /**
     * On each pooled class: a listener added twice is called once; removed, it is not called; close closes, and a
     * listener removed or a statement closed after that is no error.
     */
    @Test
    public void statementListeners() throws SQLException {
        // kind 0, 1 and 2 pick StatementEventConnection, StatementEventFlaggedConnection with its
        // flag false, and XaStatementEventConnection.
        for (int kind = 0; kind < 3; kind++) {
            Environment env = env();
            PooledConnection pooled = kind == 0 ? new StatementEventConnection(env)
                    : kind == 1 ? new StatementEventFlaggedConnection(env, false) : new XaStatementEventConnection(env);
            assertEquals(1, one(pooled.getConnection()));
            AtomicInteger calls = new AtomicInteger();
            StatementEventListener listener = new StatementEventListener() {
                public void statementClosed(StatementEvent event) { calls.incrementAndGet(); }
                public void statementErrorOccurred(StatementEvent event) { }
            };
            pooled.addStatementEventListener(listener);
            // Adding the same listener a second time must not make it fire twice.
            pooled.addStatementEventListener(listener);
            // The event carries no statement; the listener only counts calls.
            StatementEvent event = new StatementEvent(pooled, null);
            notifyClosed(pooled, event);
            assertEquals(1, calls.get());
            pooled.removeStatementEventListener(listener);
            notifyClosed(pooled, event);
            assertEquals(1, calls.get());
            // Closing the pooled object must close the Environment it was built on.
            pooled.close();
            assertTrue(env.isClosed());
            // After close, removing a listener and notifying again must not throw, and the removed
            // listener stays silent.
            pooled.removeStatementEventListener(listener);
            notifyClosed(pooled, event);
            assertEquals(1, calls.get());
        }
    }

    /**
     * Casts to the concrete class because notifyStatementClosed is not part of the
     * PooledConnection interface.
     */
    private static void notifyClosed(PooledConnection pooled, StatementEvent event) throws SQLException {
        if (pooled instanceof StatementEventConnection) {
            ((StatementEventConnection) pooled).notifyStatementClosed(event);
        } else if (pooled instanceof StatementEventFlaggedConnection) {
            ((StatementEventFlaggedConnection) pooled).notifyStatementClosed(event);
        } else {
            ((XaStatementEventConnection) pooled).notifyStatementClosed(event);
        }
    }

    /** Start, insert, end, prepare; recover lists the branch; commit keeps the row, rollback drops it. */
    @Test
    public void xaTransactionThroughFlaggedConnection() throws Exception {
        // One pass commits row 1 and one rolls back row 2; distinct ids and Xids keep the passes
        // from seeing each other's branch.
        for (boolean commit : new boolean[] {true, false}) {
            int id = commit ? 1 : 2;
            StatementEventFlaggedConnection xa = new StatementEventFlaggedConnection(env(), true);
            XAResource resource = xa.getXAResource();
            // Only the global id differs between passes, so each pass's Xid is unique.
            Xid xid = new MysqlXid(("branch-" + id).getBytes(), "b".getBytes(), 7);
            // Work done on xa.getConnection() between start and end belongs to this branch.
            resource.start(xid, XAResource.TMNOFLAGS);
            try (PreparedStatement p = xa.getConnection().prepareStatement("INSERT INTO xa_rows (id) VALUES (?)")) {
                p.setInt(1, id);
                p.executeUpdate();
            }
            resource.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, resource.prepare(xid));
            Environment other = env();
            // Recovery is asked through a second, independent Environment, so the prepared branch
            // must be listed by the server, not just held by this connection.
            assertTrue(Arrays.asList(FlaggedConnectionWrapper.recover(other, XAResource.TMSTARTRSCAN)).contains(xid));
            if (commit) {
                resource.commit(xid, false);
            } else {
                resource.rollback(xid);
            }
            // Once committed or rolled back, the branch is finished and recovery must no longer
            // list it.
            assertFalse(Arrays.asList(FlaggedConnectionWrapper.recover(other, XAResource.TMSTARTRSCAN)).contains(xid));
            // Only the committed pass leaves its row behind.
            assertEquals(commit, rowThere(id));
            other.close();
            xa.close();
        }
    }

    /** A plain connection while no Xid is bound; a branch through the wrapper is prepared, recovered and committed. */
    @Test
    public void xaBranchThroughWrapper() throws Exception {
        // The wrapper hands out plain connections and answers the XA calls itself.
        XaConnectionWrapper wrapper = XaConnectionWrapper.wrap(env());
        assertEquals(1, one(wrapper.getConnection()));
        try {
            // A null Xid must be refused with an XAException.
            wrapper.start(null, XAResource.TMNOFLAGS);
            fail();
        } catch (XAException expected) {
        }
        Xid xid = new MysqlXid("wrapper".getBytes(), "b".getBytes(), 7);
        wrapper.start(xid, XAResource.TMNOFLAGS);
        try (PreparedStatement p = wrapper.getConnection().prepareStatement("INSERT INTO xa_rows (id) VALUES (?)")) {
            p.setInt(1, 3);
            p.executeUpdate();
        }
        wrapper.end(xid, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, wrapper.prepare(xid));
        assertTrue(Arrays.asList(wrapper.recover(XAResource.TMSTARTRSCAN)).contains(xid));
        // Between prepare and commit the inserted row is not yet visible to another session.
        assertFalse(rowThere(3));
        // A commit with onePhase false finishes the prepared two-phase branch, after which row 3
        // is visible.
        wrapper.commit(xid, false);
        assertTrue(rowThere(3));
        wrapper.close();
    }
}
