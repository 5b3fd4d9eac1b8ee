precision mediump float;
uniform sampler2D outline;
uniform sampler2D tex;
varying vec2 uv;

void main() {
    gl_FragColor = vec4(texture2D(tex, uv).rgb * texture2D(outline, uv).rgb, 1.0);
}
