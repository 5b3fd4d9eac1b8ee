precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D om;
void main() {
    vec2 d = (texture2D(om, uv * 2.0).rg - 0.5) * texel * 24.0;
    gl_FragColor = vec4(paint(uv + d) * ink(uv + d * 0.5), 1.0);
}
