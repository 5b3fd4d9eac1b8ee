precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D bumpmap;
uniform sampler2D specularMap;
void main() {
    vec2 n = texture2D(bumpmap, uv * 4.0).rg - 0.5;
    vec2 p = uv + n * texel * 20.0;
    vec3 behind = texture2D(specularMap, p).rgb;
    gl_FragColor = vec4(mix(behind, paint(p) * ink(p), 0.7), 1.0);
}
