precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D animNoise;
uniform sampler2D hatch;
uniform sampler2D noise;
uniform sampler2D background;
void main() {
    vec2 d = (texture2D(noise, uv * 4.0).rg - 0.5) * texel * 6.0;
    vec3 stroke = mix(vec3(1.0), paint(uv + d), 0.8 + 0.2 * texture2D(hatch, uv * 8.0).r);
    float grain = 0.95 + 0.05 * texture2D(animNoise, uv * 16.0).r;
    gl_FragColor = vec4(texture2D(background, uv * 4.0).rgb * stroke * ink(uv) * grain, 1.0);
}
