precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
void main() {
    float blur = (ink(uv + vec2(texel.x * 3.0, 0.0)) + ink(uv - vec2(texel.x * 3.0, 0.0))
        + ink(uv + vec2(0.0, texel.y * 3.0)) + ink(uv - vec2(0.0, texel.y * 3.0))) * 0.25;
    gl_FragColor = vec4(mix(vec3(1.0), paint(uv) * blur, step(0.5, ink(uv))), 1.0);
}
