/*
 * Three alignment choices, START, CENTER and END, with no extra data.
 */
package app.alignment;

public enum Alignment {

    START, CENTER, END

}
