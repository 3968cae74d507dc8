// Stand-in for Minecraft's vertex consumer: vertices are kept, not drawn; like the game's buffer, a vertex must fill
// every element of the entity format (position, colour, UV, overlay, light, normal) before the next one or the batch end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r, g, b, a, overlay, light;
        /** Which of colour, UV, overlay, light and normal (bits 0-4) were set. */
        int elements;
    }

    final class Collected implements VertexConsumer {
        /**
         * The game's buffer checks only the elements of its own vertex format; this stub always
         * demands all five, whatever is drawn.
         */
        private static final int ALL_ELEMENTS = 0b11111;
        public final List<Vertex> vertices = new ArrayList<>();

        private Vertex last() {
            return vertices.get(vertices.size() - 1);
        }

        private VertexConsumer set(int element) {
            last().elements |= 1 << element;
            return this;
        }

        /** Throws, as the game's buffer does, when the last vertex lacks an element. */
        public void checkLast() {
            if (!vertices.isEmpty() && last().elements != ALL_ELEMENTS) {
                throw new IllegalStateException("Missing elements in vertex");
            }
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            checkLast();
            Vertex v = new Vertex();
            v.x = x;
            v.y = y;
            v.z = z;
            vertices.add(v);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            Vertex v = last();
            v.r = r;
            v.g = g;
            v.b = b;
            v.a = a;
            return set(0);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return set(1);
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            last().overlay = overlay;
            return set(2);
        }

        @Override
        public VertexConsumer setLight(int light) {
            last().light = light;
            return set(3);
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Vertex v = last();
            v.nx = x;
            v.ny = y;
            v.nz = z;
            return set(4);
        }
    }
}
