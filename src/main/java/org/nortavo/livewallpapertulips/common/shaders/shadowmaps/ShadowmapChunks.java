/*
 * Builds GLSL source fragments for shadow mapping as Java strings that callers splice into full
 * shaders. The headers declare the uniforms and varyings. The sampling chunks set a float
 * colorCoeff from 0 (fully shadowed) to 1 (lit) by comparing depth.z with the depth stored in the
 * shadow map. These chunks need a writable variable named depth in scope. The fragment header
 * chosen sets the sampler type: chunks calling texture(sDepth, vec3) need the sampler2DShadow
 * header, while chunks reading .r need the plain sampler2D one.
 */
package org.nortavo.livewallpapertulips.common.shaders.shadowmaps;

public class ShadowmapChunks {
    /**
     * GLSL boolean expression that is true when any of depth's x, y or z lies outside 0..1, that
     * is, outside the shadow map's texture and depth range. It is plain text, so it can be passed
     * as the condition argument of the conditional builders below.
     */
    public static String OUT_OF_SHADOWMAP_CONDITION = "(depth.x < 0.0) || (depth.x > 1.0) || (depth.y < 0.0) || (depth.y > 1.0) || (depth.z < 0.0) || (depth.z > 1.0)";

    /**
     * Vertex-stage header whose uniform names match the IShadowShader getters. ScaleMatrix is
     * given column by column, so it halves x, y and z and then adds 0.5, mapping clip space -1..1
     * to texture space 0..1: -1 becomes 0 and 1 becomes 1.
     */
    public static String UNIFORMS_VARYINGS_CONST_VS =
            "uniform vec3 lightVector;\n"
            + "uniform mat4 projectionMatrix;\n"
            + "// uniform mat4 viewMatrix;\n"
            + "uniform mat4 modelMatrix;\n"
            + "uniform mat4 lightMatrix;\n"
            + "uniform float shadowBrightnessVS;\n"
            + "\n"
            + "out highp vec4 vPosition;\n"
            + "out float vLamb;\n"
            + "\n"
            + "const mat4 ScaleMatrix = mat4(0.5, 0.0, 0.0, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.5, 0.0, 0.5, 0.5, 0.5, 1.0);\n"
            + "// const float BIAS = 0.2; // adjustable, for 4096 shadowmap\n"
            + "// const float BIAS = 0.4; // adjustable, for 2048 shadowmap\n"
            + "const float BIAS = 0.1; // adjustable, for 2500 shadowmap\n";

    /**
     * Same text as UNIFORMS_VARYINGS_CONST_FS except that its single sampler2D token becomes
     * mediump sampler2DShadow. As a result, texture(sDepth, vec3) returns a depth comparison in
     * 0..1 instead of a raw depth, so this header goes with the smooth chunks.
     */
    public static String UNIFORMS_VARYINGS_CONST_FILTERED_FS =
            ("in highp vec4 vPosition;\n"
            + "uniform sampler2D sDepth;\n"
            + "uniform highp float texelSize;\n"
            + "uniform float shadowBrightnessFS;\n"
            + "uniform float pcfBiasCorrection;\n"
            + "in float vLamb;\n"
            + "\n"
            + "// const float PCF_BIAS_CORRECTION = 0.001; // for 4096 shadowmap\n"
            + "// const float PCF_BIAS_CORRECTION = 0.002; // for 2048 shadowmap\n"
            + "const float PCF_BIAS_CORRECTION = 0.0008; // larger values (as above) cause peterpanning\n")
            .replace("sampler2D", "mediump sampler2DShadow");

    /**
     * Fragment header with a plain sampler2D, so sDepth yields stored depth that the unfiltered
     * and PCF chunks read through .r and compare themselves. Its in varyings must match the out
     * names of the vertex header.
     */
    public static String UNIFORMS_VARYINGS_CONST_FS =
            "in highp vec4 vPosition;\n"
            + "uniform sampler2D sDepth;\n"
            + "uniform highp float texelSize;\n"
            + "uniform float shadowBrightnessFS;\n"
            + "uniform float pcfBiasCorrection;\n"
            + "in float vLamb;\n"
            + "\n"
            + "// const float PCF_BIAS_CORRECTION = 0.001; // for 4096 shadowmap\n"
            + "// const float PCF_BIAS_CORRECTION = 0.002; // for 2048 shadowmap\n"
            + "const float PCF_BIAS_CORRECTION = 0.0008; // larger values (as above) cause peterpanning\n";

    /**
     * One lookup on a shadow sampler: depth.xy gives the coordinate and depth.z the reference
     * depth, and the sampler returns the comparison result directly as colorCoeff.
     */
    public static String SHADOW_UNFILTERED_SMOOTH =
            "float colorCoeff = texture(sDepth, depth);\n";

    /**
     * Hard shadow from one texel: the fragment is lit only when depth.z is no greater than the
     * stored depth, so equal depths count as lit.
     */
    public static String SHADOW_UNFILTERED =
            "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
            + "float shadow = 0.0;\n"
            + "shadow = texture2D(sDepth, depth.xy).r;\n"
            + "if (depth.z <= shadow) {\n"
            + "    colorCoeff = 1.;\n"
            + "}\n";

    /**
     * String replace swaps every texture2D for texture, the ES3 lookup name; the other _ES3 fields
     * are built the same way.
     */
    public static String SHADOW_UNFILTERED_ES3 = SHADOW_UNFILTERED.replace("texture2D", "texture");

    /**
     * Samples the centre texel and its four diagonal neighbours one texelSize away, counts the lit
     * ones and divides by 5. colorCoeff therefore moves in steps of 0.2; three lit taps give 3 / 5
     * = 0.6.
     */
    public static String SHADOW_PCF_5_TAPS =
            "const float SAMPLES_COUNT = 5.0;\n"
            + "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
            + "float shadow = 0.0;\n"
            + "shadow = texture2D(sDepth, depth.xy).r;\n"
            + "if (depth.z <= shadow) { colorCoeff += 1.; }\n"
            + "shadow = texture2D(sDepth, depth.xy + vec2(-texelSize, -texelSize)).r;\n"
            + "if (depth.z <= shadow) { colorCoeff += 1.; }\n"
            + "shadow = texture2D(sDepth, depth.xy + vec2(-texelSize, texelSize)).r;\n"
            + "if (depth.z <= shadow) { colorCoeff += 1.; }\n"
            + "shadow = texture2D(sDepth, depth.xy + vec2(texelSize, -texelSize)).r;\n"
            + "if (depth.z <= shadow) { colorCoeff += 1.; }\n"
            + "shadow = texture2D(sDepth, depth.xy + vec2(texelSize, texelSize)).r;\n"
            + "if (depth.z <= shadow) { colorCoeff += 1.; }\n"
            + "colorCoeff /= SAMPLES_COUNT;\n";

    public static String SHADOW_PCF_5_TAPS_ES3 = SHADOW_PCF_5_TAPS.replace("texture2D", "texture");

    /**
     * Loops x and y over -1..1 to sample a 3x3 block centred on depth.xy and averages the lit
     * count over nine taps; four lit taps give 4 / 9, about 0.44.
     */
    public static String SHADOW_PCF_9_TAPS =
            "const float SAMPLES_COUNT = 9.0;\n"
            + "const int SAMPLES_MIN_OFFSET = -1;\n"
            + "const int SAMPLES_MAX_OFFSET = 1;\n"
            + "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
            + "float shadow = 0.0;\n"
            + "for (int y = SAMPLES_MIN_OFFSET; y <= SAMPLES_MAX_OFFSET; ++y) {\n"
            + "    for (int x = SAMPLES_MIN_OFFSET; x <= SAMPLES_MAX_OFFSET; ++x) {\n"
            + "        vec2 offset = depth.xy + vec2(float(x) * texelSize, float(y) * texelSize);\n"
            + "        shadow = texture2D(sDepth, offset).r;\n"
            + "        if (depth.z <= shadow) {\n"
            + "            colorCoeff += 1.;\n"
            + "        }\n"
            + "    }\n"
            + "}\n"
            + "colorCoeff /= SAMPLES_COUNT;\n";

    public static String SHADOW_PCF_9_TAPS_ES3 = SHADOW_PCF_9_TAPS.replace("texture2D", "texture");

    /**
     * Splices condition in as raw GLSL, so it must be a valid boolean expression over names in
     * scope. When it holds, one unfiltered tap sets colorCoeff to 0 or 1. Otherwise depth.z is
     * first lowered by pcfBiasCorrection, which makes each comparison more lenient, and then the
     * five-tap average is taken; the lowered depth.z stays changed after the chunk.
     */
    public static String shadowConditional5TapEs3(String condition) {
        return "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
                + "if (" + condition + ") { // unfiltered\n"
                + "    float shadow = 0.0;\n"
                + "    shadow = texture(sDepth, depth.xy).r;\n"
                + "    if (depth.z <= shadow) {\n"
                + "        colorCoeff = 1.;\n"
                + "    }\n"
                + "} else { // 5 taps PCF\n"
                + "    depth.z -= pcfBiasCorrection;\n"
                + "    const float SAMPLES_COUNT = 5.0;\n"
                + "    float shadow = 0.0;\n"
                + "    shadow = texture(sDepth, depth.xy).r;\n"
                + "    if (depth.z <= shadow) { colorCoeff += 1.; }\n"
                + "    shadow = texture(sDepth, depth.xy + vec2(-texelSize, -texelSize)).r;\n"
                + "    if (depth.z <= shadow) { colorCoeff += 1.; }\n"
                + "    shadow = texture(sDepth, depth.xy + vec2(-texelSize, texelSize)).r;\n"
                + "    if (depth.z <= shadow) { colorCoeff += 1.; }\n"
                + "    shadow = texture(sDepth, depth.xy + vec2(texelSize, -texelSize)).r;\n"
                + "    if (depth.z <= shadow) { colorCoeff += 1.; }\n"
                + "    shadow = texture(sDepth, depth.xy + vec2(texelSize, texelSize)).r;\n"
                + "    if (depth.z <= shadow) { colorCoeff += 1.; }\n"
                + "    colorCoeff /= SAMPLES_COUNT;\n"
                + "}\n";
    }

    /**
     * Subtracts pcfBiasCorrection before branching, so both paths use the lowered reference depth.
     * Each texture call on the shadow sampler returns a comparison value, and the else branch sums
     * five of them and divides by 5; it needs the sampler2DShadow header.
     */
    public static String shadowSmoothConditional5TapEs3(String condition) {
        return "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
                + "depth.z -= pcfBiasCorrection;\n"
                + "if (" + condition + ") { // unfiltered\n"
                + "    colorCoeff = texture(sDepth, depth);\n"
                + "} else { // 5 taps PCF\n"
                + "    colorCoeff = texture(sDepth, depth);\n"
                + "    colorCoeff += texture(sDepth, vec3(depth.x-texelSize, depth.y-texelSize, depth.z));\n"
                + "    colorCoeff += texture(sDepth, vec3(depth.x-texelSize, depth.y+texelSize, depth.z));\n"
                + "    colorCoeff += texture(sDepth, vec3(depth.x+texelSize, depth.y-texelSize, depth.z));\n"
                + "    colorCoeff += texture(sDepth, vec3(depth.x+texelSize, depth.y+texelSize, depth.z));\n"
                + "    const float SAMPLES_COUNT = 5.0;\n"
                + "    colorCoeff /= SAMPLES_COUNT;\n"
                + "}\n";
    }

    // 3x3 PCF
    public static String shadowConditional9TapEs3(String condition) {
        // Unlike the five-tap builder, this one uses depth.z unchanged in both branches. A true
        // condition gives one hard 0-or-1 tap, and a false one averages the nine comparisons of
        // the 3x3 block.
        return "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
                + "if (" + condition + ") { // unfiltered\n"
                + "    float shadow = 0.0;\n"
                + "    shadow = texture(sDepth, depth.xy).r;\n"
                + "    if (depth.z <= shadow) {\n"
                + "        colorCoeff = 1.;\n"
                + "    }\n"
                + "} else { // 9 taps PCF\n"
                + "    const float SAMPLES_COUNT = 9.0;\n"
                + "    const int SAMPLES_MIN_OFFSET = -1;\n"
                + "    const int SAMPLES_MAX_OFFSET = 1;\n"
                + "    float shadow = 0.0;\n"
                + "    for (int y = SAMPLES_MIN_OFFSET; y <= SAMPLES_MAX_OFFSET; ++y) {\n"
                + "        for (int x = SAMPLES_MIN_OFFSET; x <= SAMPLES_MAX_OFFSET; ++x) {\n"
                + "            vec2 offset = depth.xy + vec2(float(x) * texelSize, float(y) * texelSize);\n"
                + "            shadow = texture(sDepth, offset).r;\n"
                + "            if (depth.z <= shadow) {\n"
                + "                colorCoeff += 1.;\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "    colorCoeff /= SAMPLES_COUNT;\n"
                + "}\n";
    }

    /**
     * Shadow-sampler form of the 3x3 filter: pcfBiasCorrection is subtracted once before the
     * branch. Each grid offset is packed with depth.z into a vec3 for the sampler to compare, and
     * the nine results are summed and divided by 9.
     */
    public static String shadowSmoothConditional9TapEs3(String condition) {
        return "float colorCoeff = 0.; // 0 = fully shadowed, 1 = out of shadow\n"
                + "depth.z -= pcfBiasCorrection;\n"
                + "if (" + condition + ") { // unfiltered\n"
                + "    colorCoeff = texture(sDepth, depth);\n"
                + "} else { // 9 taps PCF\n"
                + "    const float SAMPLES_COUNT = 9.0;\n"
                + "    const int SAMPLES_MIN_OFFSET = -1;\n"
                + "    const int SAMPLES_MAX_OFFSET = 1;\n"
                + "    float shadow = 0.0;\n"
                + "    for (int y = SAMPLES_MIN_OFFSET; y <= SAMPLES_MAX_OFFSET; ++y) {\n"
                + "        for (int x = SAMPLES_MIN_OFFSET; x <= SAMPLES_MAX_OFFSET; ++x) {\n"
                + "            vec2 offset = depth.xy + vec2(float(x) * texelSize, float(y) * texelSize);\n"
                + "            colorCoeff += texture(sDepth, vec3(offset, depth.z));\n"
                + "        }\n"
                + "    }\n"
                + "    colorCoeff /= SAMPLES_COUNT;\n"
                + "}\n";
    }
}
