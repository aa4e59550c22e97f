// Stand-in for Brigadier's ParseResults: the outcome of parsing a command line for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final Command<S> command;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, Command<S> command, CommandSyntaxException error) {
        this.context = context;
        this.command = command;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }

    /** The command to run, or null when the line did not reach one. */
    public Command<S> getCommand() { return command; }

    /** Why the line did not parse, or null. */
    public CommandSyntaxException getError() { return error; }
}
