precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D hatch;
uniform sampler2D noise;
uniform sampler2D background;
void main() {
    vec2 d = (texture2D(noise, uv * 2.0).rg - 0.5) * texel * 8.0;
    float brush = 0.85 + 0.3 * (texture2D(hatch, uv * 6.0).r - 0.5);
    gl_FragColor = vec4(texture2D(background, uv * 4.0).rgb * paint(uv + d) * brush * ink(uv), 1.0);
}
