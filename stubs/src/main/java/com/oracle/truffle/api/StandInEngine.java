// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api;

import com.oracle.truffle.api.source.Source;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The plainest host: finds the language providers with ServiceLoader, creates each language and
 * its context once, and parses sources into call targets.
 */
public final class StandInEngine {

    private final Map<String, TruffleLanguage<?>> languages = new HashMap<>();

    public StandInEngine() {
    }

    public CallTarget parse(Source source) {
        TruffleLanguage<?> language = getLanguage(source.getLanguage());
        try {
            return language.parse(new TruffleLanguage.ParsingRequest(source));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized TruffleLanguage<?> getLanguage(String id) {
        TruffleLanguage<?> language = languages.get(id);
        if (language == null) {
            for (TruffleLanguage.Provider provider : ServiceLoader.load(TruffleLanguage.Provider.class)) {
                TruffleLanguage.Registration registration = provider.getClass().getAnnotation(TruffleLanguage.Registration.class);
                if (registration != null && registration.id().equals(id)) {
                    language = provider.create();
                    language.initializeContext();
                    languages.put(id, language);
                    return language;
                }
            }
            throw new IllegalArgumentException("unknown language: " + id);
        }
        return language;
    }
}
