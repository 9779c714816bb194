// Stand-in for Minecraft: a shader program, by name.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
