// Camera frame into the FBO; u_Matrix turns the sensor image upright (CameraRotationUtils).
attribute vec4 av_Position;
attribute vec2 af_Position;
uniform mat4 u_Matrix;
varying vec2 v_texPosition;

void main() {
    v_texPosition = af_Position;
    gl_Position = u_Matrix * av_Position;
}
