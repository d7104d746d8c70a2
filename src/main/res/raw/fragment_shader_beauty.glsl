#extension GL_OES_EGL_image_external : require
// Skin smoothing of the camera frame: an edge-preserving average over iternum rings of
// neighbours, mixed with the original by mixCoef, then brightened by aaCoef. iternum 0 is off.
precision mediump float;
varying vec2 v_texPosition;
uniform samplerExternalOES sTexture;
uniform int mWidth;
uniform int mHeight;
uniform int iternum;
uniform float aaCoef;
uniform float mixCoef;

vec3 sampleAt(vec2 offset, vec3 center, inout float weight) {
    vec3 c = texture2D(sTexture, v_texPosition + offset).rgb;
    // neighbours far from the centre colour (edges) count less
    float w = 1.0 - min(distance(c, center) * 3.0, 1.0);
    weight += w;
    return c * w;
}

void main() {
    vec4 color = texture2D(sTexture, v_texPosition);
    if (iternum <= 0) {
        gl_FragColor = color;
        return;
    }
    vec2 texel = vec2(1.0 / float(mWidth), 1.0 / float(mHeight));
    vec3 sum = color.rgb;
    float weight = 1.0;
    for (int i = 1; i <= 8; i++) {
        if (i > iternum) {
            break;
        }
        float d = float(i) * 2.0;
        sum += sampleAt(vec2(d, 0.0) * texel, color.rgb, weight);
        sum += sampleAt(vec2(-d, 0.0) * texel, color.rgb, weight);
        sum += sampleAt(vec2(0.0, d) * texel, color.rgb, weight);
        sum += sampleAt(vec2(0.0, -d) * texel, color.rgb, weight);
    }
    vec3 smoothed = mix(color.rgb, sum / weight, mixCoef);
    vec3 bright = smoothed + aaCoef * smoothed * (1.0 - smoothed);
    gl_FragColor = vec4(clamp(bright, 0.0, 1.0), color.a);
}
