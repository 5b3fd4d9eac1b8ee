precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D specularMap;
void main() {
    vec2 n = vec2(ink(uv + vec2(texel.x * 4.0, 0.0)) - ink(uv - vec2(texel.x * 4.0, 0.0)),
        ink(uv + vec2(0.0, texel.y * 4.0)) - ink(uv - vec2(0.0, texel.y * 4.0)));
    vec3 spec = texture2D(specularMap, clamp(0.5 + n * 0.5, 0.0, 1.0)).rgb;
    gl_FragColor = vec4(min(paint(uv) * ink(uv) * 0.9 + spec * 0.4, vec3(1.0)), 1.0);
}
