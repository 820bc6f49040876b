// Stand-in for Brigadier's CommandSyntaxException: a parse/usage error with the input position it refers to.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    /**
     * A String here; Brigadier keeps a Message and an exception type.
     */
    private final String rawMessage;
    private final String input;   // null when the error has no position
    private final int cursor;

    /** An error without a position, e.g. "No player was found". */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error pointing at the reader's current cursor. */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    private CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return rawMessage; }

    /** The input the error is in, or null. */
    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /** e.g. "Unknown command at position 0: <--[HERE]"; at most 10 characters before the cursor are shown. */
    @Override
    public String getMessage() {
        if (input == null) return rawMessage;
        int end = Math.min(input.length(), cursor);
        String before = end > 10 ? "..." + input.substring(end - 10, end) : input.substring(0, end);
        return rawMessage + " at position " + cursor + ": " + before + "<--[HERE]";
    }
}
