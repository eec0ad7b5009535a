/*
 * Interpolates linearly through an ordered list of colors, mapping a position from 0 to 1 onto the
 * segment between two neighbours. The result is written into one reused GLColor, so every call
 * returns the same object with new values.
 */
package org.nortavo.livewallpapertulips.common;

import java.util.ArrayList;

public class ColorsInterpolator {
    private final ArrayList<GLColor> colors = new ArrayList<>();
    private final GLColor currentColor;

    public ColorsInterpolator(){
        currentColor = new GLColor();
    }

    public void addColor(GLColor c){
        colors.add(c);
    }

    public void clear(){
        colors.clear();
    }

    public GLColor animate(float delta){
        // Example: three colors and delta 0.75 give startIndex 1 and weight 0.5, halfway between
        // colors 1 and 2. Delta 1 moves startIndex back to 1 with weight 1, giving the last color.
        // Fewer than two colors make colors.get throw IndexOutOfBoundsException.
        int startIndex = (int)((colors.size() - 1) * delta);
        if(startIndex == colors.size() - 1){
            startIndex = colors.size() - 2;
        }
        int endIndex = startIndex + 1;
        float transitionWeight = delta * (colors.size() - 1) - startIndex;
        GLColor c0 = colors.get(startIndex);
        GLColor c1 = colors.get(endIndex);
        float dr = c1.r - c0.r;
        float dg = c1.g - c0.g;
        float db = c1.b - c0.b;
        float da = c1.a - c0.a;
        currentColor.r = c0.r + transitionWeight * dr;
        currentColor.g = c0.g + transitionWeight * dg;
        currentColor.b = c0.b + transitionWeight * db;
        currentColor.a = c0.a + transitionWeight * da;
        return currentColor;
    }
}
