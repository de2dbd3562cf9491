/*
 * Registers the internal language with id nfi and gives the Truffle runtime two ways to reach
 * NFILanguage: by class name or by creating an instance directly. It contributes no file type
 * detectors and no services.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.TruffleFile;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The SHARED context policy lets one language instance serve several contexts, and internal = true
 * keeps the language hidden from embedders' language lists.
 */
@GeneratedBy(NFILanguage.class)
@TruffleLanguage.Registration(id = "nfi",
                name = "TruffleNFI",
                version = "0.1",
                characterMimeTypes = "application/x-native",
                contextPolicy = TruffleLanguage.ContextPolicy.SHARED,
                internal = true)
public final class NFILanguageProvider implements TruffleLanguage.Provider {

    @Override
    public String getLanguageClassName() {
        // Must name the same class that create() instantiates.
        return "com.oracle.truffle.nfi.NFILanguage";
    }

    @Override
    public TruffleLanguage<?> create() {
        return new NFILanguage();
    }

    @Override
    public List<TruffleFile.FileTypeDetector> createFileTypeDetectors() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getServicesClassNames() {
        return Collections.emptySet();
    }
}
