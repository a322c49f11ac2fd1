// Stand-in for the image loading library's request listener type, which is not served here. Empty: GlideRequestBase
// only names it.
package com.bumptech.glide.manager.n;

public interface a_2 {
}
