// Stand-in for Mojang's blaze3d: a stack of transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f())); }

    /** pushPose */
    public void m_85836_() { poses.addLast(new Pose(new Matrix4f(poses.getLast().pose))); }

    /** popPose */
    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    /** translate */
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    /** translate */
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }

    /** scale */
    public void m_85841_(float x, float y, float z) { poses.getLast().pose.scale(x, y, z); }

    /** last */
    public Pose m_85850_() { return poses.getLast(); }

    public int depth() { return poses.size(); }

    /**
     * Only the position matrix is held here, while blaze3d's Pose also has a normal matrix that
     * push and scale keep in step.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
    }
}
