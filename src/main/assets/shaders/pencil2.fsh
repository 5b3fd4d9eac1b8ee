precision mediump float;
varying vec2 uv;
uniform sampler2D tex;
uniform sampler2D outline;
uniform vec2 texel;
vec3 paint(vec2 p) { vec4 c = texture2D(tex, p); return mix(vec3(1.0), c.rgb, c.a); }
float ink(vec2 p) { vec4 o = texture2D(outline, p); return mix(1.0, dot(o.rgb, vec3(0.333)), o.a); }
uniform sampler2D hatch;
uniform sampler2D disp;
uniform sampler2D background;
void main() {
    vec2 d = (texture2D(disp, uv * 4.0).rg - 0.5) * texel * 3.0;
    vec3 col = paint(uv + d);
    float lum = dot(col, vec3(0.299, 0.587, 0.114));
    float lines = mix(1.0, texture2D(hatch, uv * 8.0).r, 1.0 - lum);
    gl_FragColor = vec4(texture2D(background, uv * 4.0).rgb * mix(col, vec3(1.0), 0.4) * lines * ink(uv + d), 1.0);
}
