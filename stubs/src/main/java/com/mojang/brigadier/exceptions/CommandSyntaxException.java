// Stand-in for Brigadier: a command that could not be parsed or is not allowed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
