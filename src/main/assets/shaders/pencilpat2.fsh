precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D patterns;
uniform sampler2D background;
void main() {
    vec3 col = paint(uv);
    float level = floor((1.0 - dot(col, vec3(0.299, 0.587, 0.114))) * 3.99);
    vec2 cell = fract(uv * 32.0);
    float hatchTone = texture2D(patterns, vec2((level + cell.x) * 0.25, cell.y)).r;
    gl_FragColor = vec4(texture2D(background, uv * 4.0).rgb * mix(col, vec3(1.0), 0.6) * hatchTone * ink(uv), 1.0);
}
