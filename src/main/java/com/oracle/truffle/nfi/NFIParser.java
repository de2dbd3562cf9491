/*
 * Turns nfi source text into a root node by recursive descent with one token of lookahead. The
 * constructor reads the first token. accept consumes the current token only when it matches,
 * expect turns a mismatch into an NFIParserException naming what was wanted and where, and
 * identifier consumes any token starting with a letter, digit or underscore. parse builds a
 * SignatureRootNode when the first token after the optional backend clause is '(' and a library
 * root otherwise, then requires the whole input to be used. Signatures become trees of builder
 * nodes, so nothing is built until they run.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.nfi.NFIRootNodeFactory.LoadLibraryNodeGen;
import com.oracle.truffle.nfi.NFIRootNodeFactory.LookupAndBindNodeGen;
import com.oracle.truffle.nfi.SignatureRootNode.ArgumentBuilderNode;
import com.oracle.truffle.nfi.SignatureRootNode.BuildSignatureNode;
import com.oracle.truffle.nfi.SignatureRootNode.GetTypeNode;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.AddArgumentNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.BuildSignatureNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.GetArrayTypeNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.GetEnvTypeNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.GetSignatureTypeNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.GetSimpleTypeNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.MakeVarargsNodeGen;
import com.oracle.truffle.nfi.SignatureRootNodeFactory.SetRetTypeNodeGen;
import com.oracle.truffle.nfi.backend.spi.types.NativeLibraryDescriptor;
import com.oracle.truffle.nfi.backend.spi.types.NativeSimpleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parses an nfi source into its root node:
 *
 * <pre>
 * source    := [ "with" ID ] ( library | signature )
 * library   := ( "default" | "load" [ "(" FLAG { "|" FLAG } ")" ] STRING ) [ "{" { ID signature ";" } "}" ]
 * signature := "(" [ arg { "," arg } ] ")" ":" type
 * arg       := [ "..." ] type
 * type      := SIMPLE | "[" SIMPLE "]" | "env" | signature
 * </pre>
 *
 * The lexer is {@link #next()}: the current token is an identifier, a quoted string (quotes
 * included), "...", a single other character, or null at the end of the input.
 */
final class NFIParser {

    /**
     * The only flag names accepted inside load(...); they reach the descriptor as the same
     * strings, in source order.
     */
    private static final Set<String> FLAGS = Set.of("RTLD_GLOBAL", "RTLD_LOCAL", "RTLD_LAZY", "RTLD_NOW");

    private final NFILanguage language;
    private final String text;
    /**
     * pos is where the lexer resumes and start is where the current token began; error messages
     * report start.
     */
    private int pos;
    private int start;
    private String token;

    NFIParser(NFILanguage language, CharSequence text) {
        this.language = language;
        this.text = text.toString();
        next();
    }

    RootNode parse() {
        // Without a with clause the backend id is native, while 'with foo default' selects foo.
        String backendId = accept("with") ? identifier("a backend id") : "native";
        RootNode root = "(".equals(token) ? new SignatureRootNode(language, backendId, parseSignature()) : parseLibrary(backendId);
        // Example: 'default x' fails here because x is left over after a complete library.
        if (token != null) {
            throw error("end of input");
        }
        return root;
    }

    private NFIRootNode parseLibrary(String backendId) {
        NativeLibraryDescriptor descriptor;
        if (accept("default")) {
            descriptor = new NativeLibraryDescriptor(null, List.of());
        } else if (accept("load")) {
            List<String> flags = new ArrayList<>();
            if (accept("(")) {
                do {
                    // The null check must come first because the set from Set.of throws on
                    // contains(null); the match is case-sensitive, so rtld_now is rejected.
                    if (token == null || !FLAGS.contains(token)) {
                        throw error("RTLD_GLOBAL, RTLD_LOCAL, RTLD_LAZY or RTLD_NOW");
                    }
                    flags.add(token);
                    next();
                } while (accept("|"));
                expect(")", "'|' or ')'");
            }
            // A token starting with a quote exists only when the lexer found its closing quote, so
            // dropping the first and last characters leaves the name: 'load "lib.so"' gives
            // lib.so.
            if (token == null || (token.charAt(0) != '"' && token.charAt(0) != '\'')) {
                throw error("a quoted file name");
            }
            descriptor = new NativeLibraryDescriptor(token.substring(1, token.length() - 1), flags);
            next();
        } else {
            throw error("'default', 'load' or '('");
        }
        // Without a block this stays null, which tells NFIRootNode to answer the loaded library
        // itself; an empty block gives an empty array and so an empty NFILibrary.
        NFIRootNode.LookupAndBindNode[] functions = null;
        if (accept("{")) {
            List<NFIRootNode.LookupAndBindNode> list = new ArrayList<>();
            // Example: '{ sin(double):double; }' adds one node named sin; input that ends inside
            // the block fails in identifier.
            while (!accept("}")) {
                String name = identifier("a function name or '}'");
                list.add(LookupAndBindNodeGen.create(name, parseSignature()));
                expect(";", "';'");
            }
            functions = list.toArray(new NFIRootNode.LookupAndBindNode[0]);
        }
        return new NFIRootNode(language, backendId, LoadLibraryNodeGen.create(descriptor), functions);
    }

    private BuildSignatureNode parseSignature() {
        expect("(", "'('");
        List<ArgumentBuilderNode> builders = new ArrayList<>();
        // Example: '(sint32, ...double):void' yields AddArgument(sint32), MakeVarargs,
        // AddArgument(double), SetRetType(void), so the marker lands just before the first
        // variadic argument.
        if (!accept(")")) {
            boolean varargs = false;
            do {
                // the first "..." starts the variadic arguments; a second one is not a type
                if (!varargs && accept("...")) {
                    varargs = true;
                    builders.add(MakeVarargsNodeGen.create());
                }
                builders.add(AddArgumentNodeGen.create(parseType()));
            } while (accept(","));
            expect(")", "',' or ')'");
        }
        expect(":", "':'");
        builders.add(SetRetTypeNodeGen.create(parseType()));
        return BuildSignatureNodeGen.create(builders.toArray(new ArgumentBuilderNode[0]));
    }

    private GetTypeNode parseType() {
        if ("(".equals(token)) {
            return GetSignatureTypeNodeGen.create(parseSignature());
        } else if (accept("[")) {
            NativeSimpleType type = parseSimpleType();
            expect("]", "']'");
            return GetArrayTypeNodeGen.create(type);
        } else if ("env".equalsIgnoreCase(token)) {
            next();
            return GetEnvTypeNodeGen.create();
        }
        return GetSimpleTypeNodeGen.create(parseSimpleType());
    }

    private NativeSimpleType parseSimpleType() {
        String name = identifier("a type");
        try {
            return NativeSimpleType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unknown type name becomes an NFIUnsupportedTypeException without a position,
            // unlike syntax errors.
            throw new NFIUnsupportedTypeException(name);
        }
    }

    private String identifier(String what) {
        if (token == null || !isIdentifierPart(token.charAt(0))) {
            throw error(what);
        }
        String result = token;
        next();
        return result;
    }

    private boolean accept(String expected) {
        if (expected.equals(token)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String expected, String what) {
        if (!accept(expected)) {
            throw error(what);
        }
    }

    private NFIParserException error(String what) {
        // Example: 'load x' gives: Parse error at position 5: expected a quoted file name, found
        // 'x'.
        return new NFIParserException("Parse error at position " + start + ": expected " + what + ", found " + (token == null ? "end of input" : "'" + token + "'"));
    }

    private static boolean isIdentifierPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private void next() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        start = pos;
        if (pos == text.length()) {
            token = null;
            return;
        }
        char c = text.charAt(pos);
        if (isIdentifierPart(c)) {
            do {
                pos++;
            } while (pos < text.length() && isIdentifierPart(text.charAt(pos)));
        } else if (c == '"' || c == '\'') {
            // There are no escapes: a string ends at the next occurrence of its opening quote
            // character.
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                // Moving start and pos to the end first makes the message report the text length
                // and end of input.
                start = pos = text.length();
                token = null;
                throw error("a closing " + c);
            }
            pos = end + 1;
        } else {
            // Three dots form one token; any other character, including each dot of '..', is a
            // token by itself.
            pos += text.startsWith("...", pos) ? 3 : 1;
        }
        token = text.substring(start, pos);
    }
}
