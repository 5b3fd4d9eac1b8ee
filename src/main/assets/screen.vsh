attribute vec4 position;
uniform mat4 viewMatrix;
uniform vec2 aspectRatio;
varying vec2 uv;

void main() {
    uv = vec2(0.5 + 0.5 * position.x, 0.5 - 0.5 * position.y);
    gl_Position = vec4(position.xy * aspectRatio, 0.0, 1.0) * viewMatrix;
}
