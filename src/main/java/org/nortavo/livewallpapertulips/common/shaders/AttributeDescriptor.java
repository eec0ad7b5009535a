package org.nortavo.livewallpapertulips.common.shaders;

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
}
