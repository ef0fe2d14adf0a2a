/*
 * Stand-in for Rong Cloud IM's conversation model: only its conversation types.
 */
package io.rong.imlib.model;

/**
 * Only PRIVATE exists here, unlike Rong IMLib's fuller set.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
