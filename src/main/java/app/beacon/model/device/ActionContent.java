/*
 * Carries a length, a type string, a Category of IMAGE, VIDEO, AUDIO or TEXT, a content string and
 * a conversion flag. Action.getContent returns one of these, and values pass from the nested
 * Builder into final fields.
 */
package app.beacon.model.device;

/**
 * Immutable content of an action. Unset values stay null.
 */
public class ActionContent {

    public enum Category {
        IMAGE,
        VIDEO,
        AUDIO,
        TEXT
    }

    /**
     * Boxed so that an unset length reads as null, while a length set to 0 still reads as 0 and
     * stays distinct from unset.
     */
    private final Integer contentLength;
    private final String contentType;
    private final Category contentCategory;
    private final String content;
    private final Boolean conversionInProgress;

    private ActionContent(Builder builder) {
        this.contentLength = builder.contentLength;
        this.contentType = builder.contentType;
        this.contentCategory = builder.contentCategory;
        this.content = builder.content;
        this.conversionInProgress = builder.conversionInProgress;
    }

    public Integer getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public Category getContentCategory() {
        return contentCategory;
    }

    public String getContent() {
        return content;
    }

    public Boolean isConversionInProgress() {
        return conversionInProgress;
    }

    public static class Builder {
        private Integer contentLength;
        private String contentType;
        private Category contentCategory;
        private String content;
        private Boolean conversionInProgress;

        /**
         * Takes a primitive int that is autoboxed, so after this call getContentLength can no
         * longer return null. No setter clears it back to null.
         */
        public Builder contentLength(int contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder contentCategory(Category contentCategory) {
            this.contentCategory = contentCategory;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * Autoboxed as well, so after this call isConversionInProgress returns TRUE or FALSE and
         * never null. A content built without this call returns null, and a caller that unboxes it
         * must check for null first.
         */
        public Builder conversionInProgress(boolean conversionInProgress) {
            this.conversionInProgress = conversionInProgress;
            return this;
        }

        public ActionContent build() {
            return new ActionContent(this);
        }
    }
}
