/*
 * Checks what a shader does while it is constructed, using two shaders whose location lookups are
 * replaced. The first records every uniform and attribute lookup with the program ID current at
 * that moment. That shows the fragment markers are replaced, the program is linked before any
 * lookup, and lookups run in a fixed order. The second gives fixed locations for two names and
 * checks that its getters return them.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.buddha.shaders.PlsDepthPrepassShader;
import org.nortavo.livewallpapertulips.common.dunes.shaders.DiffuseColoredAlphaShader;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseShaderTest {

    /**
     * Hands out each name's lookup index as its location and notes the program it was asked of.
     * The list has no initializer, since the lookups run inside the superclass constructor.
     */
    static class RecordingShader extends DiffuseColoredAlphaShader {
        /**
         * Locations are handed out from 1, so the nth lookup gets location n.
         */
        List<String> lookups;

        RecordingShader(ShaderPreprocessing[] vertex, ShaderPreprocessing[] fragment) {
            super(vertex, fragment);
        }

        /**
         * Returns the list's size after adding, e.g. the fifth lookup, "color", gets 5, which
         * getColor must return.
         */
        private int record(String name) {
            if (lookups == null) {
                lookups = new ArrayList<>();
            }
            lookups.add(name + "@" + programID);
            return lookups.size();
        }

        @Override
        protected int getUniform(String name) {
            return record(name);
        }

        @Override
        protected int getAttrib(String name) {
            return record(name);
        }
    }

    @Test
    public void constructorReplacesMarkersThenLooksUpLocationsInTheLinkedProgram() {
        // Null vertex preprocessing leaves the vertex source with its markers in place.
        RecordingShader shader = new RecordingShader(null, new ShaderPreprocessing[] {
                new ShaderPreprocessing("/*UNIFORMS*/", "uniform float uFade;"),
                new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor.rgb *= uFade"),
        });

        assertTrue(shader.fragmentShaderCode.contains("uniform float uFade;\nvoid main()"));
        // The inserted statement must come after the discard and just before main's closing brace.
        assertTrue(shader.fragmentShaderCode.contains("discard;\n    gl_FragColor.rgb *= uFade;\n}"));
        // No comment opener may remain in the fragment code, so the two markers given must be the
        // only ones it has.
        assertFalse(shader.fragmentShaderCode.contains("/*"));
        // No vertex preprocessing: the vertex markers stay as comments.
        assertTrue(shader.vertexShaderCode.contains("/*POST_VERTEX*/"));

        // A non-zero ID shows a program was linked; every recorded name carries this same ID, so
        // no lookup ran before linking, when it would have been tagged @0.
        assertNotEquals(0, shader.programID);
        String program = "@" + shader.programID;
        // The expected order is matrix, vertex, texture coordinate, sTexture, color and
        // sAlphaTexture, so color gets 5 and sAlphaTexture 6.
        assertEquals(List.of("view_proj_matrix" + program, "rm_Vertex" + program, "rm_TexCoord0" + program,
                "sTexture" + program, "color" + program, "sAlphaTexture" + program), shader.lookups);
        assertEquals(5, shader.getColor());
        assertEquals(6, shader.getsAlphaTexture());
    }

    @Test
    public void depthPrepassGettersGiveTheLocationsOfItsMatrixAndVertex() {
        PlsDepthPrepassShader shader = new PlsDepthPrepassShader() {
            @Override
            protected int getUniform(String name) {
                // Any other name gets -1, so a getter returning 7 or 3 shows it asked for exactly
                // that name.
                return name.equals("view_proj_matrix") ? 7 : -1;
            }

            @Override
            protected int getAttrib(String name) {
                return name.equals("rm_Vertex") ? 3 : -1;
            }
        };

        assertEquals(7, shader.getView_proj_matrix());
        assertEquals(3, shader.getRm_Vertex());
    }
}
