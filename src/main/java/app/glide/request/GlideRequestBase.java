/*
 * Request options base whose subclasses must report transcode classes; its request listener
 * defaults to null.
 */
package app.glide.request;

import app.glide.request.options.BaseRequestOptions;

import java.util.Set;

abstract class GlideRequestBase extends BaseRequestOptions {
  abstract Set<Class<?>> getTranscodeClasses();
  com.bumptech.glide.manager.n.a_2 getRequestListener() {
    return null;
  }
}
