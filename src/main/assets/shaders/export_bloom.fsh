precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D overlay;
void main() {
    vec3 glow = (paint(uv + texel * 8.0) + paint(uv - texel * 8.0)
        + paint(uv + vec2(texel.x, -texel.y) * 8.0) + paint(uv - vec2(texel.x, -texel.y) * 8.0)) * 0.25;
    vec3 col = paint(uv) * ink(uv) + glow * 0.3 + texture2D(overlay, uv * 3.0).rgb * 0.4;
    gl_FragColor = vec4(min(col, vec3(1.0)), 1.0);
}
