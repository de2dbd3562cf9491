// The example does the host's part: it parses nfi sources the way a language using nfi does, reads
// a symbol, binds it to a signature, calls it and prints the result.
//
//   java -jar target/nfi.jar LIBRARY [SYMBOL SIGNATURE [ARG...]]
//   java -jar target/nfi.jar 'load "libm.so.6"' pow '(double, double):double' 2 10    prints 1024.0
//
// With one argument it prints the library. "-" as SIGNATURE calls the member as it is (pre-bound
// functions). An ARG that is a whole number is a Long, a decimal a Double, true/false a Boolean,
// anything else a String.

import com.oracle.truffle.api.StandInEngine;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.nfi.api.SignatureLibrary;

public final class NFIExample {

    public static void main(String[] args) {
        try {
            // One argument prints the library. A symbol needs a signature, so two arguments are
            // rejected and the rest must be three or more.
            if (args.length == 0 || args.length == 2) {
                throw new IllegalArgumentException("usage: java -jar target/nfi.jar LIBRARY [SYMBOL SIGNATURE [ARG...]]");
            }
            StandInEngine engine = new StandInEngine();
            InteropLibrary interop = LibraryFactory.resolve(InteropLibrary.class).getUncached();
            Object library = parse(engine, args[0]);
            if (args.length == 1) {
                System.out.println(interop.toDisplayString(library, true));
                return;
            }
            Object function = interop.readMember(library, args[1]);
            // With "-" the member is called unbound, so it must already be executable as read.
            if (!args[2].equals("-")) {
                function = LibraryFactory.resolve(SignatureLibrary.class).getUncached().bind(parse(engine, args[2]), function);
            }
            // Arguments from the fourth on go to the call; with exactly three the call gets none.
            Object[] callArgs = new Object[args.length - 3];
            for (int i = 0; i < callArgs.length; i++) {
                callArgs[i] = value(args[i + 3]);
            }
            System.out.println(interop.toDisplayString(interop.execute(function, callArgs), true));
        } catch (Throwable t) {
            // Any failure, including a whole number too large for parseLong, prints only class and
            // message and exits with status 1.
            System.err.println(t.getClass().getSimpleName() + (t.getMessage() != null ? ": " + t.getMessage() : ""));
            System.exit(1);
        }
    }

    private static Object parse(StandInEngine engine, String text) {
        return engine.parse(Source.newBuilder("nfi", text, "<arg>").build()).call();
    }

    private static Object value(String arg) {
        // Tested before the decimal pattern, so "10" is a Long, not a Double.
        if (arg.matches("[-+]?\\d+")) {
            return Long.parseLong(arg);
        } else if (arg.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return Double.parseDouble(arg);
        } else if (arg.equals("true") || arg.equals("false")) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }
}
