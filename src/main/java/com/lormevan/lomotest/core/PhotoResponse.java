/*
 * Immutable pair of links returned by the server after a successful upload: the image itself and
 * its page.
 */
package com.lormevan.lomotest.core;

public final class PhotoResponse {
    private final String imageLink_;
    private final String imagePageLink_;

    public PhotoResponse(String imageLink, String imagePageLink) {
        imageLink_ = imageLink;
        imagePageLink_ = imagePageLink;
    }

    public final String imageLink() {
        return imageLink_;
    }

    public final String imagePageLink() {
        return imagePageLink_;
    }
}
