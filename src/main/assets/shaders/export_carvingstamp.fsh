precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
void main() {
    float edge = ink(uv + texel * 3.0) - ink(uv - texel * 3.0);
    vec3 wood = vec3(0.75, 0.55, 0.35);
    vec3 col = mix(wood, paint(uv), 0.4) * (1.0 + 0.8 * edge);
    gl_FragColor = vec4(col * mix(0.4, 1.0, ink(uv)), 1.0);
}
