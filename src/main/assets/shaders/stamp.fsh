precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
void main() {
    vec3 col = paint(uv);
    float lum = dot(col, vec3(0.299, 0.587, 0.114));
    float dots = step(length(fract(uv * 128.0) - 0.5), 0.6 * (1.0 - lum));
    gl_FragColor = vec4(mix(vec3(1.0), col, dots) * ink(uv), 1.0);
}
