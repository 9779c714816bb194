// Stand-in for Mojang's blaze3d: a vertex layout and how vertices make shapes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
