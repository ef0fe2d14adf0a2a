package pool.xa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mysql.cj.jdbc.MysqlXid;

import dd1d.Environment;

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
            s.execute("DELETE FROM xa_rows");
        }
    }

    private static int one(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("SELECT 1")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static boolean rowThere(int id) throws SQLException {
        try (Environment env = env(); PreparedStatement p = env.prepareStatement("SELECT id FROM xa_rows WHERE id = ?")) {
            p.setInt(1, id);
            return p.executeQuery().next();
        }
    }

    /** Listener added twice is called once; removed, it is not called; close closes. */
    private static void statementListeners(PooledConnection pooled, Environment env) throws SQLException {
        assertEquals(1, one(pooled.getConnection()));
        AtomicInteger calls = new AtomicInteger();
        StatementEventListener listener = new StatementEventListener() {
            public void statementClosed(StatementEvent event) { calls.incrementAndGet(); }
            public void statementErrorOccurred(StatementEvent event) { }
        };
        pooled.addStatementEventListener(listener);
        pooled.addStatementEventListener(listener);
        StatementEvent event = new StatementEvent(pooled, null);
        notifyClosed(pooled, event);
        assertEquals(1, calls.get());
        pooled.removeStatementEventListener(listener);
        notifyClosed(pooled, event);
        assertEquals(1, calls.get());
        pooled.close();
        assertTrue(env.isClosed());
    }

    private static void notifyClosed(PooledConnection pooled, StatementEvent event) throws SQLException {
        if (pooled instanceof StatementEventConnection) {
            ((StatementEventConnection) pooled).notifyStatementClosed(event);
        } else if (pooled instanceof StatementEventFlaggedConnection) {
            ((StatementEventFlaggedConnection) pooled).notifyStatementClosed(event);
        } else {
            ((XaStatementEventConnection) pooled).notifyStatementClosed(event);
        }
    }

    @Test
    public void pooledConnection() throws SQLException {
        Environment env = env();
        statementListeners(new StatementEventConnection(env), env);
    }

    @Test
    public void flaggedConnection() throws SQLException {
        Environment env = env();
        statementListeners(new StatementEventFlaggedConnection(env, false), env);
    }

    @Test
    public void xaStatementEventConnection() throws SQLException {
        Environment env = env();
        statementListeners(new XaStatementEventConnection(env), env);
    }

    /** Start, insert, end, prepare; recover lists the branch; commit keeps the row, rollback drops it. */
    @Test
    public void xaTransactionThroughFlaggedConnection() throws Exception {
        for (boolean commit : new boolean[] {true, false}) {
            int id = commit ? 1 : 2;
            StatementEventFlaggedConnection xa = new StatementEventFlaggedConnection(env(), true);
            XAResource resource = xa.getXAResource();
            Xid xid = new MysqlXid(("branch-" + id).getBytes(), "b".getBytes(), 7);
            resource.start(xid, XAResource.TMNOFLAGS);
            try (PreparedStatement p = xa.getConnection().prepareStatement("INSERT INTO xa_rows (id) VALUES (?)")) {
                p.setInt(1, id);
                p.executeUpdate();
            }
            resource.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, resource.prepare(xid));
            Environment other = env();
            assertTrue(Arrays.asList(FlaggedConnectionWrapper.recover(other, XAResource.TMSTARTRSCAN)).contains(xid));
            if (commit) {
                resource.commit(xid, false);
            } else {
                resource.rollback(xid);
            }
            assertFalse(Arrays.asList(FlaggedConnectionWrapper.recover(other, XAResource.TMSTARTRSCAN)).contains(xid));
            assertEquals(commit, rowThere(id));
            other.close();
            xa.close();
        }
    }

    @Test
    public void xaWrapper() throws Exception {
        XaConnectionWrapper wrapper = XaConnectionWrapper.wrap(env());
        assertEquals(1, one(wrapper.getConnection()));
        assertSame(wrapper, wrapper.getXAResource());
        assertTrue(wrapper.isSameRM(wrapper));
        assertFalse(wrapper.isSameRM(XaConnectionWrapper.wrap(env())));
        assertEquals(0, wrapper.getTransactionTimeout());
        assertFalse(wrapper.setTransactionTimeout(30));

        // recover goes through the flagged wrapper: a branch prepared elsewhere is listed
        StatementEventFlaggedConnection xa = new StatementEventFlaggedConnection(env(), false);
        Xid xid = new MysqlXid("wrapper".getBytes(), "b".getBytes(), 7);
        xa.start(xid, XAResource.TMNOFLAGS);
        xa.end(xid, XAResource.TMSUCCESS);
        xa.prepare(xid);
        assertTrue(Arrays.asList(wrapper.recover(XAResource.TMSTARTRSCAN)).contains(xid));
        xa.rollback(xid);
        xa.close();

        try {
            wrapper.start(null, XAResource.TMNOFLAGS);
            fail();
        } catch (XAException expected) {
        }
        try {
            wrapper.start(xid, XAResource.TMJOIN); // createXaConnection always throws
            fail();
        } catch (NullPointerException expected) {
        }
        wrapper.close();
    }
}
