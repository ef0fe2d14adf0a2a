/*
 * Checks that the splitter cuts SQL only at top-level JDBC escape braces, skipping braces inside
 * quoted strings, escaped quotes and -- comments. It also checks that the pieces join back into
 * the input exactly, and that hasAtSign reports an @ only outside quotes and comments.
 */
package sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SqlStatementSplitterTest {

    private static List<String> split(SqlStatementSplitter splitter) {
        List<String> pieces = new ArrayList<>();
        while (splitter.hasNext()) {
            pieces.add(splitter.nextStatement());
        }
        return pieces;
    }

    @Test
    public void splitsAtTopLevelEscapesOnly() {
        // Braces in 'a{b}', after the escaped quote and in the comment are skipped; the comment
        // ends at the newline, {fn ...} with its nested {d ...} is one piece, and " @v" is the
        // third.
        String sql = "SELECT 'a{b}', \"q\\\"{\" -- c {x}\n{fn f({d '2020'})} @v";
        SqlStatementSplitter splitter = new SqlStatementSplitter(sql);
        List<String> pieces = split(splitter);
        assertEquals(3, pieces.size());
        assertEquals("SELECT 'a{b}', \"q\\\"{\" -- c {x}\n", pieces.get(0));
        assertEquals("{fn f({d '2020'})}", pieces.get(1));
        assertEquals(" @v", pieces.get(2));
        assertEquals(sql, String.join("", pieces));
        assertTrue(splitter.hasAtSign());
    }

    @Test
    public void atSignCountsOutsideQuotesAndCommentsOnly() {
        // hasAtSign is checked both before and after splitting, and both times the quoted and
        // commented @ signs must not count.
        assertFalse(new SqlStatementSplitter("SELECT '@a', \"@b\" -- @c\n").hasAtSign());
        SqlStatementSplitter quoted = new SqlStatementSplitter("SELECT '@a', \"@b\" -- @c\n");
        split(quoted);
        assertFalse(quoted.hasAtSign());
        // The doubled quote in 'it''s' must not end the string, so the @x after it counts.
        SqlStatementSplitter doubled = new SqlStatementSplitter("SELECT 'it''s' @x");
        assertEquals("SELECT 'it''s' @x", doubled.nextStatement());
        assertTrue(doubled.hasAtSign());
    }
}
