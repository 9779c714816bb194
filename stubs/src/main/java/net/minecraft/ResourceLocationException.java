// Stand-in for Minecraft: thrown for a text that is not a valid resource location.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
