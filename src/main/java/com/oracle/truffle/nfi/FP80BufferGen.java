/*
 * Lets FP80Buffer receivers answer InteropLibrary messages by registering a LibraryExport for the
 * FP80Buffer class. For the numeric and display messages in a fixed set, each call goes to the
 * matching FP80Buffer method, passing in an InteropLibrary for the receiver's buffer field. Both
 * library variants hand out buffer as the delegate object and report which messages they answer
 * themselves. The uncached variant is one shared instance that looks up the buffer's library on
 * every call. The cached variant holds a child library created for one buffer and accepts only
 * receivers whose buffer that library still accepts.
 */
package com.oracle.truffle.nfi;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.utilities.FinalBitSet;
import com.oracle.truffle.nfi.LongDoubleUtil.FP80Buffer;

/**
 * Holder class whose static initializer registers the export; it has only private constructors and
 * static members.
 */
@GeneratedBy(FP80Buffer.class)
final class FP80BufferGen {

    /**
     * Resolved once and shared by both variants, both to look up uncached libraries and to create
     * the cached child library.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

    /**
     * Used only inside assertions, to check that an FP80Buffer receiver reports no dynamic
     * dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once, when this class is initialized. After that, library lookups for an FP80Buffer
        // receiver can find this export.
        LibraryExport.register(FP80Buffer.class, new InteropLibraryExports());
    }

    /**
     * No instances are created; the class exists only for its static registration.
     */
    private FP80BufferGen() {
    }

    /**
     * Builds the InteropLibrary implementations for FP80Buffer. createDelegate wraps each one so
     * that it answers the messages in ENABLED_MESSAGES itself and takes its delegate object and
     * delegate library from the DelegateExport methods.
     */
    @GeneratedBy(FP80Buffer.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * The messages that FP80Buffer answers itself. Any InteropLibrary message not named here
         * is not answered by the methods below, so adding an override without adding its name here
         * leaves that override out of the exported set.
         */
        static final FinalBitSet ENABLED_MESSAGES = createMessageBitSet(INTEROP_LIBRARY, "isNumber", "fitsInByte", "fitsInShort", "fitsInInt", "fitsInLong", "fitsInFloat", "fitsInDouble", "asByte", "asShort", "asInt", "asLong", "asFloat", "asDouble", "toDisplayString");
        /**
         * A single stateless instance is enough, because every method reads all it needs from the
         * receiver argument.
         */
        private static final Uncached UNCACHED = new Uncached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, FP80Buffer.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Checked only with assertions on. The uncached library is the same for every
            // FP80Buffer, so the receiver is not otherwise used.
            assert receiver instanceof FP80Buffer;
            return createDelegate(INTEROP_LIBRARY, UNCACHED);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof FP80Buffer;
            // A new Cached is built per call, specialised to this receiver's buffer. That is why
            // accepts must later compare buffers.
            return createDelegate(INTEROP_LIBRARY, new Cached(receiver));
        }

        /**
         * Marked so it cannot be replaced inside a node tree. isAdoptable returns false, so this
         * instance is shared rather than inserted under a parent.
         */
        @DenyReplace
        @GeneratedBy(FP80Buffer.class)
        private static final class Uncached extends InteropLibrary implements LibraryExport.DelegateExport {

            protected Uncached() {
            }

            @Override
            public FinalBitSet getDelegateExportMessages() {
                // Both variants report the same set, so cached and uncached lookups agree on which
                // messages are answered here.
                return ENABLED_MESSAGES;
            }

            @Override
            public Object readDelegateExport(Object receiver) {
                // The delegate object is the receiver's buffer field, read fresh from each
                // receiver.
                return ((FP80Buffer) receiver).buffer;
            }

            @Override
            public Library getDelegateExportLibrary(Object delegate) {
                // Resolved per delegate on each call, because this variant keeps no cached state.
                return INTEROP_LIBRARY.getUncached(delegate);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                // The assertion requires an FP80Buffer never to name a dynamic dispatch target,
                // since this export is bound to the class itself. The result then depends only on
                // the receiver's class, with no check on its buffer.
                assert !(receiver instanceof FP80Buffer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof FP80Buffer;
            }

            @Override
            public boolean isAdoptable() {
                // Keeps the shared instance from being adopted into one caller's node tree.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reports the slowest profile, because nothing is specialised to a particular
                // receiver.
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * Each message method runs behind a TruffleBoundary, so the per-call uncached lookup
             * of the buffer's library stays out of compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isNumber(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                // Example: isNumber on a receiver whose buffer is B looks up the uncached library
                // for B and passes it to FP80Buffer.isNumber. The other delegating methods below
                // follow the same pattern.
                return fp80Buffer.isNumber(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInByte(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.fitsInByte(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInShort(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.fitsInShort(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInInt(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.fitsInInt(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInLong(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.fitsInLong(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInFloat(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.fitsInFloat(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean fitsInDouble(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                // Unlike its neighbours, this call passes no library, so the answer comes from
                // FP80Buffer alone and not from a lookup on its buffer.
                return fp80Buffer.fitsInDouble();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public byte asByte(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asByte(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public short asShort(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asShort(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public int asInt(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asInt(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public long asLong(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asLong(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public float asFloat(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asFloat(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public double asDouble(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                return fp80Buffer.asDouble(INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                // allowSideEffects is passed on unchanged, followed by the buffer's library.
                return fp80Buffer.toDisplayString(allowSideEffects, INTEROP_LIBRARY.getUncached(fp80Buffer.buffer));
            }
        }

        /**
         * Specialised variant that holds one child InteropLibrary created for the buffer of the
         * receiver it was built with.
         */
        @GeneratedBy(FP80Buffer.class)
        private static final class Cached extends InteropLibrary implements LibraryExport.DelegateExport {

            /**
             * Stored as a child node, so it belongs to this library's node tree and can specialise
             * there. It is set only in the constructor.
             */
            @Node.Child private InteropLibrary receiverBufferInterop;

            protected Cached(Object receiver) {
                FP80Buffer castReceiver = (FP80Buffer) receiver;
                // insert adopts the new library as a child of this node. It is created for the
                // first receiver's buffer, and accepts relies on it to reject other buffers.
                this.receiverBufferInterop = super.insert(INTEROP_LIBRARY.create(castReceiver.buffer));
            }

            @Override
            public FinalBitSet getDelegateExportMessages() {
                return InteropLibraryExports.ENABLED_MESSAGES;
            }

            @Override
            public Object readDelegateExport(Object receiver) {
                // Same delegate object as the uncached variant: the buffer field of the receiver
                // passed in.
                return ((FP80Buffer) receiver).buffer;
            }

            @Override
            public Library getDelegateExportLibrary(Object delegate) {
                // Returns the cached child whatever delegate is passed. This relies on accepts
                // having already checked that the child suits that receiver's buffer.
                return this.receiverBufferInterop;
            }

            @Override
            public boolean accepts(Object receiver) {
                // The same dynamic-dispatch assertion as the uncached variant, checked only with
                // assertions on.
                assert !(receiver instanceof FP80Buffer) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof FP80Buffer)) {
                    return false;
                }
                // A receiver of the right class is still rejected if the child library built for
                // the first buffer does not accept this receiver's buffer. The caller must then
                // use a different library instance for it.
                if (!this.receiverBufferInterop.accepts(((FP80Buffer) receiver).buffer)) {
                    return false;
                }
                return true;
            }

            @Override
            public NodeCost getCost() {
                // Reports a single specialisation, matching the one buffer library held in the
                // child.
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public boolean isNumber(Object receiver) {
                // Only a class check is asserted, not full accepts. Callers must have called
                // accepts first, since the child library is used without checking it again.
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                // Reads the child field once into a local and passes it on. This holds for each
                // delegating method below.
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.isNumber(interop);
            }

            @Override
            public boolean fitsInByte(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.fitsInByte(interop);
            }

            @Override
            public boolean fitsInShort(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.fitsInShort(interop);
            }

            @Override
            public boolean fitsInInt(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.fitsInInt(interop);
            }

            @Override
            public boolean fitsInLong(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.fitsInLong(interop);
            }

            @Override
            public boolean fitsInFloat(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.fitsInFloat(interop);
            }

            /**
             * As in the uncached variant, fitsInDouble does not use the child library at all.
             */
            @Override
            public boolean fitsInDouble(Object receiver) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                return ((FP80Buffer) receiver).fitsInDouble();
            }

            /**
             * Exceptions from FP80Buffer's as* methods pass straight through to the caller.
             */
            @Override
            public byte asByte(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asByte(interop);
            }

            @Override
            public short asShort(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asShort(interop);
            }

            @Override
            public int asInt(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asInt(interop);
            }

            @Override
            public long asLong(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asLong(interop);
            }

            @Override
            public float asFloat(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asFloat(interop);
            }

            @Override
            public double asDouble(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.asDouble(interop);
            }

            /**
             * Passes allowSideEffects and the cached buffer library to FP80Buffer.toDisplayString,
             * whose result is returned as is.
             */
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert receiver instanceof FP80Buffer : "Invalid library usage. Library does not accept given receiver.";
                FP80Buffer fp80Buffer = (FP80Buffer) receiver;
                InteropLibrary interop = this.receiverBufferInterop;
                return fp80Buffer.toDisplayString(allowSideEffects, interop);
            }

        }
    }
}
