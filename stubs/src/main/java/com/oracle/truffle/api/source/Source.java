// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.source;

public final class Source {

    private final String language;
    private final CharSequence characters;
    private final String name;

    private Source(String language, CharSequence characters, String name) {
        this.language = language;
        this.characters = characters;
        this.name = name;
    }

    public static Builder newBuilder(String language, CharSequence characters, String name) {
        return new Builder(new Source(language, characters, name));
    }

    public CharSequence getCharacters() {
        return characters;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    /**
     * The builder offers no settings and build returns the Source made by newBuilder, unlike
     * Truffle's builder, which also takes options such as mimeType, uri or content.
     */
    public static final class Builder {

        private final Source source;

        private Builder(Source source) {
            this.source = source;
        }

        public Source build() {
            return source;
        }
    }
}
