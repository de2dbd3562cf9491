package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.TruffleLanguage;

/**
 * The internal language "nfi". A source either loads a library (optionally binding some of its
 * symbols) or describes a signature; parsing it gives a call target that answers that object.
 */
@TruffleLanguage.Registration(id = "nfi",
                name = "TruffleNFI",
                version = "0.1",
                characterMimeTypes = "application/x-native",
                contextPolicy = TruffleLanguage.ContextPolicy.SHARED,
                internal = true)
final class NFILanguage extends TruffleLanguage<NFIContext> {

    @Override
    protected NFIContext createContext(Env env) {
        // Starts empty; backends are created when a source first names them.
        return new NFIContext();
    }

    @Override
    protected CallTarget parse(ParsingRequest request) {
        // Each request gets a fresh parser over the whole source; parse errors propagate from
        // here.
        return new NFIParser(this, request.getSource().getCharacters()).parse().getCallTarget();
    }
}
