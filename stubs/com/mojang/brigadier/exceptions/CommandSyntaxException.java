// Stand-in for Brigadier's CommandSyntaxException: a command parse or run error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error at the reader's cursor. */
    public static CommandSyntaxException at(StringReader reader, String text) {
        return new CommandSyntaxException(null, new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /**
     * Only the message text is returned. Brigadier appends the position and nearby input when they
     * are known.
     */
    @Override
    public String getMessage() { return message.getString(); }
}
