/*
 * Immutable record of one upload: the account name, the image file, the screen name, a title and a
 * description, which PhotoPoster turns into form fields.
 */
package com.lormevan.lomotest.core;

import java.io.File;

public final class Photo {
    /**
     * The account name is sent to the server as the useremail field.
     */
    private final String user_;
    private final File photo_;
    private final String screenName_;
    private final String title_;
    private final String description_;
    private final String camera_;
    private final String processing_;

    public Photo(String user, File photo, String screenName, String title, String description) {
        user_ = user;
        photo_ = photo;
        screenName_ = screenName;
        title_ = title;
        description_ = description;
        // The only constructor sets camera and processing to empty strings, so their getters
        // always return "".
        camera_ = "";
        processing_ = "";
    }

    public final String user() {
        return user_;
    }

    public final File photo() {
        return photo_;
    }

    public final String title() {
        return title_;
    }

    public final String screenName() {
        return screenName_;
    }

    public final String description() {
        return description_;
    }

    public final String camera() {
        return camera_;
    }

    public final String processing() {
        return processing_;
    }
}
