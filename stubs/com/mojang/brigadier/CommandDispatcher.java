// Stand-in for Brigadier's CommandDispatcher: registers command trees and parses/executes command lines.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getCommand() == null) throw parse.getError();
        // Only the one command found is run, with no handling of redirects or forks. Brigadier's
        // execute follows redirected nodes and can run a command once per forked source.
        return parse.getCommand().run(parse.getContext());
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader reader, S source) {
        Attempt<S> best = walk(root, reader, source, new LinkedHashMap<>(), 0);
        CommandContext<S> context = new CommandContext<>(source, best.arguments);
        CommandSyntaxException error = best.error;
        if (best.command == null && error == null) {
            // Brigadier itself reports an unknown command here. The text used is the one Minecraft
            // prints to chat for a failed command.
            error = CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
        }
        return new ParseResults<>(context, best.command, best.command == null ? error : null);
    }

    private record Attempt<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error, int depth) {}

    /** Tries the node's children at the reader's cursor; returns the run that reached a command, else the deepest error. */
    private Attempt<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, int depth) {
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        String word = wordAt(reader);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> lit && lit.getLiteral().equals(word) && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) candidates.add(child);
            }
        }
        Attempt<S> failure = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            Attempt<S> attempt;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                } else {
                    reader.setCursor(start + word.length());
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) {
                    attempt = new Attempt<>(child.getCommand(), childArgs,
                            child.getCommand() == null ? CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error") : null,
                            depth + 1);
                } else {
                    reader.skip();
                    attempt = walk(child, reader, source, childArgs, depth + 1);
                }
            } catch (CommandSyntaxException e) {
                attempt = new Attempt<>(null, childArgs, e, depth + 1);
            }
            if (attempt.command != null) return attempt;
            if (failure == null || attempt.depth > failure.depth) failure = attempt;
        }
        reader.setCursor(start);
        if (failure != null) return failure;
        String message = depth == 0 ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
        return new Attempt<>(null, args, CommandSyntaxException.at(reader, message), depth);
    }

    private static String wordAt(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }
}
