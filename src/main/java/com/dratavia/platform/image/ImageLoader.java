/*
 * Image loader type that declares no members for implementations to provide.
 */
package com.dratavia.platform.image;

public interface ImageLoader {
}
