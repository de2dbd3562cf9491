// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.source.Source;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TruffleLanguage<C> {

    // The context last created for each language class (see ContextReference).
    static final Map<Class<?>, Object> LAST_CONTEXTS = Collections.synchronizedMap(new HashMap<>());

    private C context;

    protected abstract C createContext(Env env);

    protected CallTarget parse(ParsingRequest request) throws Exception {
        throw new UnsupportedOperationException("parse is not supported by " + getClass().getName());
    }

    // Called once by StandInEngine after it created the language.
    final void initializeContext() {
        context = createContext(new Env());
        LAST_CONTEXTS.put(getClass(), context);
    }

    public static final class Env {

        Env() {
        }
    }

    public static final class ParsingRequest {

        private final Source source;

        ParsingRequest(Source source) {
            this.source = source;
        }

        public Source getSource() {
            return source;
        }
    }

    public abstract static class ContextReference<C> {

        public abstract C get(Node node);

        public static <T extends TruffleLanguage<C>, C> ContextReference<C> create(Class<T> languageClass) {
            return new ContextReference<C>() {
                @Override
                @SuppressWarnings("unchecked")
                public C get(Node node) {
                    RootNode root = node == null ? null : node.getRootNode();
                    TruffleLanguage<?> language = root == null ? null : languageOf(root);
                    Object c = language == null ? null : language.context;
                    // When the node gives no root or language, this stub returns the context last
                    // created for the language class, unlike Truffle, where get returns the
                    // context of the currently entered polyglot context.
                    return (C) (c != null ? c : LAST_CONTEXTS.get(languageClass));
                }
            };
        }

        // RootNode keeps its language privately; the stand-in adds no public accessor for it.
        private static TruffleLanguage<?> languageOf(RootNode root) {
            try {
                Field field = RootNode.class.getDeclaredField("language");
                field.setAccessible(true);
                return (TruffleLanguage<?>) field.get(root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Registration {

        String id();

        String name() default "";

        String version() default "";

        String[] characterMimeTypes() default {};

        /**
         * This stub's enum has only SHARED and defaults to it, unlike Truffle, which also has
         * EXCLUSIVE and REUSE and defaults to EXCLUSIVE.
         */
        ContextPolicy contextPolicy() default ContextPolicy.SHARED;

        boolean internal() default false;
    }

    public enum ContextPolicy {
        SHARED
    }

    public interface Provider {

        String getLanguageClassName();

        TruffleLanguage<?> create();

        List<TruffleFile.FileTypeDetector> createFileTypeDetectors();

        Collection<String> getServicesClassNames();
    }
}
