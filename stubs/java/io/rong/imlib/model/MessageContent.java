/*
 * Stand-in for Rong Cloud IMLib's message content: a kind of message (named by its MessageTag),
 * built from and encoded to its JSON bytes.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    public abstract byte[] encode();
}
