// Stand-in for Brigadier: thrown for unknown, incomplete or refused command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
