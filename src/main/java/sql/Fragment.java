/*
 * Plain mutable holder: public text, a terminated flag defaulting to false, and a kind byte
 * defaulting to zero.
 */
package sql;

public class Fragment {
	public String text;
	public boolean terminated = false;
	public byte kind = '\0';
}
