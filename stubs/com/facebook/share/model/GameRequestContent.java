// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent (facebook-share): a game
// request (invitation) with its title, message and recipients (user ids or invite tokens).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * build() takes the Builder's current fields; setRecipients copies the caller's list, while
 * getRecipients returns that stored copy itself.
 */
public final class GameRequestContent {

    private final String title;
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        recipients = builder.recipients;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String title;
        private String message;
        private List<String> recipients;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients == null ? null : new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
