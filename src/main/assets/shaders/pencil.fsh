precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D animNoise;
void main() {
    float shadow = ink(uv - texel * 6.0);
    float grain = 0.9 + 0.1 * texture2D(animNoise, uv * 16.0).r;
    gl_FragColor = vec4(paint(uv) * mix(0.6, 1.0, shadow) * ink(uv) * grain, 1.0);
}
