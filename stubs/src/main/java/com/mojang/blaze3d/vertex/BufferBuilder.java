// Stand-in for Mojang's blaze3d: collects a batch of vertices (x, y, z, r, g, b, a, u, v) for the tesselator to draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] current = new float[9];
    private VertexFormat.Mode mode;
    private VertexFormat format;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building!");
        this.mode = mode;
        // The format is only stored: every vertex keeps all nine values whatever the format names,
        // unlike blaze3d, which writes just the format's elements.
        this.format = format;
        vertices.clear();
    }

    @Override public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, z));
        current[0] = at.x;
        current[1] = at.y;
        current[2] = at.z;
        return this;
    }

    @Override public VertexConsumer m_85950_(float r, float g, float b, float a) {
        current[3] = r;
        current[4] = g;
        current[5] = b;
        current[6] = a;
        return this;
    }

    @Override public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override public void m_5752_() { vertices.add(current.clone()); }

    /** Ends the batch and hands it over. */
    public Batch end() {
        if (mode == null) throw new IllegalStateException("Not building!");
        Batch batch = new Batch(mode, format, List.copyOf(vertices));
        mode = null;
        return batch;
    }

    public record Batch(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
        public int quads() { return mode == VertexFormat.Mode.QUADS ? vertices.size() / 4 : 0; }
    }
}
