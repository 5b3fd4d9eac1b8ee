precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D basetex;
void main() {
    vec3 canvas = texture2D(basetex, uv * 8.0).rgb;
    float soft = (ink(uv + texel * 2.0) + ink(uv - texel * 2.0) + ink(uv)) / 3.0;
    gl_FragColor = vec4(paint(uv) * canvas * (0.3 + 0.7 * soft) / 0.8, 1.0);
}
