// Stand-in for Brigadier: the registered commands, run by their first word. Commands here take no arguments.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command);
        return command;
    }

    /** A command that does not exist, or whose requirement fails, is unknown to that source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> command = commands.get(words[0]);
        if (command == null || !command.getRequirement().test(source) || command.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        if (words.length > 1) throw new CommandSyntaxException("Incorrect argument for command: " + input);
        return command.getCommand().run(new CommandContext<>(source, input));
    }

    public Map<String, LiteralArgumentBuilder<S>> getCommands() { return commands; }
}
