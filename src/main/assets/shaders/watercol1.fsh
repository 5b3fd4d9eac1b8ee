precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D hatch;
uniform sampler2D background;
void main() {
    float wet = texture2D(hatch, uv * 2.0).r;
    vec3 col = mix(vec3(1.0), paint(uv + (wet - 0.5) * texel * 10.0), 0.55 + 0.35 * wet);
    gl_FragColor = vec4(texture2D(background, uv * 4.0).rgb * col * mix(1.0, ink(uv), 0.7), 1.0);
}
