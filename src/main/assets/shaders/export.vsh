attribute vec4 position;
uniform vec2 scale;
uniform float flip;
varying vec2 uv;
void main() {
    uv = vec2(position.x, position.y * flip) * 0.5 + 0.5;
    gl_Position = vec4(position.xy * scale, 0.0, 1.0);
}
