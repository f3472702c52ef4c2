/*
 * Declares four media kind constants, with no fields or behavior.
 */
package module.link;

public enum MediaKind {
    Video_EGL,
    Image_Jpeg,
    Audio_Encoded,
    Audio_Raw;

}
