/*
 * Concrete, empty request builder whose self type is GlideRequest itself.
 */
package app.glide.request;

public final class GlideRequest<TranscodeType> extends RequestBuilderBase<GlideRequest<TranscodeType>, TranscodeType> {
}
