package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import java.util.Map;

/**
 * Arguments of glVertexAttribPointer for one attribute; maps of them are keyed by the attribute's
 * location.
 */
public class AttributeDescriptor {
    public final int size;
    public final int type;
    public final boolean normalized;
    public final int stride;
    public final int offset;

    public AttributeDescriptor(int size, int type, boolean normalized, int stride, int offset) {
        this.size = size;
        this.type = type;
        this.normalized = normalized;
        this.stride = stride;
        this.offset = offset;
    }

    /**
     * Points each attribute location of the map at its layout in the bound array buffer.
     */
    public static void setPointers(Map<Integer, AttributeDescriptor> attributes) {
        for (Map.Entry<Integer, AttributeDescriptor> attribute : attributes.entrySet()) {
            AttributeDescriptor d = attribute.getValue();
            GLES20.glVertexAttribPointer(attribute.getKey(), d.size, d.type, d.normalized, d.stride, d.offset);
        }
    }
}
