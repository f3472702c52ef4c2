/*
 * Draws a texture as a quad covering a given rectangle of the bound framebuffer, with its texture
 * coordinates transformed by a 4x4 matrix. The GLSL program is compiled and linked on the first
 * draw() after construction or release(), so construction needs no GL context. The sampler type
 * comes from the constructor: sampler2D by default, or whatever a subclass puts in the fragment
 * shader. Each draw() leaves the viewport set to its rectangle.
 */
package render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import opengl.GlUtils;

/**
 * Draws a 2D texture, transformed by a 4x4 texture matrix, into a rectangle of the bound
 * framebuffer. The shader program is built on the first draw, on the GL thread.
 */
public class GlTextureRenderer {

    /**
     * Multiplying the texture coordinates by tex_mat lets a caller flip or crop the texture; with
     * the identity matrix they pass through unchanged.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 tex_mat;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  tc = (tex_mat * in_tc).xy;\n"
            + "}\n";
    /**
     * SAMPLER is a placeholder that each constructor replaces with the sampler type matching its
     * texture target.
     */
    public static final String FRAGMENT_SHADER_BODY =
            "precision mediump float;\n"
            + "varying vec2 tc;\n"
            + "uniform SAMPLER tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex, tc);\n"
            + "}\n";
    /** Full-viewport quad as a triangle strip, and its texture coordinates. */
    public static final FloatBuffer VERTICES = floatBuffer(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * The coordinates pair with VERTICES corner by corner, so the vertex (-1,-1) samples (0,0) and
     * (1,1) samples (1,1), mapping the whole texture onto the quad.
     */
    public static final FloatBuffer TEXTURE_COORDINATES = floatBuffer(0, 0, 1, 0, 0, 1, 1, 1);

    public final int target;
    public final String fragmentShader;
    public int program = 0;
    public int texMatrixLocation;
    public int positionLocation;
    public int coordinateLocation;

    public GlTextureRenderer() {
        this(GLES20.GL_TEXTURE_2D, FRAGMENT_SHADER_BODY.replace("SAMPLER", "sampler2D"));
    }

    public GlTextureRenderer(int target, String fragmentShader) {
        this.target = target;
        this.fragmentShader = fragmentShader;
    }

    public void draw(int textureId, float[] texMatrix, int x, int y, int width, int height) {
        // Zero means no program yet, either before the first draw or after release().
        if (program == 0) {
            program = GLES20.glCreateProgram();
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            // The program keeps the shaders; they are freed with it.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            // On a link failure release() resets program to 0, so the next draw() builds the
            // program again instead of using a broken one.
            if (status[0] != GLES20.GL_TRUE) {
                String log = GLES20.glGetProgramInfoLog(program);
                release();
                throw new RuntimeException("link program: " + log);
            }
            texMatrixLocation = GLES20.glGetUniformLocation(program, "tex_mat");
            positionLocation = GLES20.glGetAttribLocation(program, "in_pos");
            coordinateLocation = GLES20.glGetAttribLocation(program, "in_tc");
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Each vertex has two floats, and stride 0 means the floats are tightly packed.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        GLES20.glEnableVertexAttribArray(coordinateLocation);
        GLES20.glVertexAttribPointer(coordinateLocation, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDINATES);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The quad spans clip space from -1 to 1, so the viewport alone decides where on the
        // framebuffer the texture lands and how large it is.
        GLES20.glViewport(x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding leaves no texture bound to the target for later GL work.
        GLES20.glBindTexture(target, 0);
        GlUtils.checkGlError("draw");
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public static FloatBuffer floatBuffer(float... values) {
        // GL reads these arrays straight from memory, so the buffer is direct and in the device's
        // byte order, at 4 bytes per float; position(0) makes reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
