precision mediump float;
uniform sampler2D tex;
uniform sampler2D colors;
uniform sampler2D colors2;
uniform sampler2D gradients;
varying vec2 uv;

void main() {
    vec4 index = texture2D(tex, uv);
    vec2 cell = (floor(index.rg * 63.75 + 0.01) + 0.5) / 64.0;
    vec4 low = texture2D(colors, cell);
    if (abs(low.a * 255.0 - 128.0) > 0.5) {
        gl_FragColor = vec4(low.rgb, 1.0);
        return;
    }
    vec4 stroke = texture2D(colors2, cell);
    float id = floor(low.g * 255.0 + 0.5) * 256.0 + floor(low.r * 255.0 + 0.5) + floor(low.b * 255.0 + 0.5) / 16.0;
    float radius = max((stroke.r * 255.0 - 128.0) / 128.0, 0.02);
    float d = clamp(distance(uv, stroke.ba) / radius, 0.0, 1.0);
    vec2 at = vec2((mod(id, 256.0) * 4.0 + 2.0) / 1024.0, (floor(id / 256.0) * 64.0 + 63.5 - d * 63.0) / 128.0);
    gl_FragColor = vec4(texture2D(gradients, at).rgb, 1.0);
}
