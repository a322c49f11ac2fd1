// Stand-in for the image loading library's request options, which are not served here. Empty: GlideRequestBase
// only extends it.
package app.glide.request.options;

public abstract class BaseRequestOptions {
}
