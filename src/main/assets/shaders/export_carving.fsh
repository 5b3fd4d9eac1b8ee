precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D basetex;
void main() {
    vec3 wood = texture2D(basetex, uv * 2.0).rgb;
    float edge = ink(uv + texel * 3.0) - ink(uv - texel * 3.0);
    vec3 col = mix(wood, wood * paint(uv), 0.5) * (1.0 + 0.6 * edge);
    gl_FragColor = vec4(col * mix(0.5, 1.0, ink(uv)), 1.0);
}
