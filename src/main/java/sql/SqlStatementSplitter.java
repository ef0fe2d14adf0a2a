package sql;

/**
 * Splits a SQL string into pieces at top-level brace blocks, honouring quoted
 * strings, backslash escapes and "--" line comments.
 */
public class SqlStatementSplitter {
	private static final char BACKSLASH = '\\';
	private static final char SINGLE_QUOTE = '\'';
	private static final char DASH = '-';
	private static final char DOUBLE_QUOTE = '"';
	private static final char LF = '\n';
	private static final char CR = '\r';
	private static final char OPEN_BRACE = '{';
	private static final char CLOSE_BRACE = '}';
	private static final char AT_SIGN = '@';
	private String sql = null;
	private int length = 0;
	private int position = 0;
	private boolean pendingOpenBrace = false;
	private boolean sawAtSign = false;
	private int braceDepth = 0;
	private boolean inQuote = false;
	private char quoteChar = (char) 0;

	/**
	 * Creates a splitter over the given SQL string.
	 * 
	 * @param sql the SQL text to split
	 */
	public SqlStatementSplitter(final String sql) {
		this.sql = sql;
		// A null string fails here with a NullPointerException.
		this.length = sql.length();
		this.position = 0;
	}

	/**
	 * Is there any text left in the string?
	 * 
	 * @return If true, then there is another piece left to return.
	 */
	public synchronized boolean hasNext() {
		return position < length;
	}

	/**
	 * This method returns the next piece of the SQL string. A piece ends
	 * before a top-level opening brace or after the matching closing brace.
	 * 
	 * @return the next piece of the SQL string (or empty if nothing is left)
	 */
	public synchronized String nextStatement() {
		final StringBuilder sb = new StringBuilder();
		// The top-level brace consumed by the previous call starts this piece, so each block is
		// returned on its own.
		if (pendingOpenBrace) {
			sb.append("{");
			pendingOpenBrace = false;
		}
		boolean escapeActive = false;
		while (position < length) {
			char c = sql.charAt(position);
			if (c == BACKSLASH) {
				sb.append(c);
				// Toggling means a doubled backslash escapes nothing, so the quote that follows
				// "\\\\" still counts.
				escapeActive = !escapeActive;
				/*
				 * Support escaping of double and single quotes within quoted
				 * strings.
				 */
			} else if ((c == SINGLE_QUOTE || c == DOUBLE_QUOTE) && !escapeActive) {
				sb.append(c);
				/*
				 * May be ending quote?
				 */
				if (inQuote) {
					if (c == quoteChar) {
						/*
						 * If doubled up same quote is an embedded quote, else
						 * it is the ending quote...
						 */
						if (position + 1 < length && sql.charAt(position + 1) == quoteChar) {
							sb.append(c);
							position++;
						} else {
							inQuote = false;
						}
					}
				} else {
					inQuote = true;
					quoteChar = c;
				}
			} else if (c == LF || c == CR) {
				sb.append(c);
				// A line break always ends a pending escape.
				escapeActive = false;
			} else if (inQuote || escapeActive) {
				sb.append(c);
				escapeActive = false;
			} else if (c == DASH) {
				sb.append(c);
				if (position + 1 < length && sql.charAt(position + 1) == DASH) {
					/*
					 * Copy the rest of the line comment, including its line
					 * break...
					 */
					while (++position < length && c != LF && c != CR) {
						c = sql.charAt(position);
						sb.append(c);
					}
					// Steps back because the loop end advances again, leaving position just past
					// the comment.
					position--;
				}
			} else if (c == OPEN_BRACE) {
				// Only an unquoted top-level brace ends the piece; nested braces are copied.
				if (++braceDepth == 1) {
					pendingOpenBrace = true;
					position++;
					break;
				}
				sb.append(c);
			} else if (c == CLOSE_BRACE) {
				sb.append(c);
				if (--braceDepth == 0) {
					position++;
					break;
				}
			} else {
				// Only counted outside quotes, escapes and comments.
				if (c == AT_SIGN) {
					sawAtSign = true;
				}
				sb.append(c);
				escapeActive = false;
			}
			position++;
		}
		return sb.toString();
	}

	/**
	 * @return true if an unquoted '@' has been seen so far
	 */
	public boolean hasAtSign() {
		return sawAtSign;
	}
}
