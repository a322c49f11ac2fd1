// Stand-in for the image loading library's request builder, which is not served here. Empty: GlideRequest only
// extends it.
package app.glide.request;

public abstract class RequestBuilderBase<CHILD, TranscodeType> {
}
