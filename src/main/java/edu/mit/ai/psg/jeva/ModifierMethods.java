package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;

/**
 * Decodes modifier tokens into java.lang.reflect.Modifier flags.
 */
public class ModifierMethods implements JevaParserConstants
{
    /**
     * Maps a single modifier keyword token to its Modifier bit, so callers can OR the results
     * together. A null token throws NullPointerException. Any other kind throws
     * IllegalArgumentException.
     */
    public static int decodeModifierToken(Token tok)
    {
        // Case labels are token kinds from JevaParserConstants.
        switch (tok.kind)
        {
            // These labels are literal numbers, not the named constants. If the token numbering
            // changes, the mapping goes wrong with no compile error.
            case 5:
                return Modifier.ABSTRACT;
            case 21:
                return Modifier.FINAL;
            case 31:
                return Modifier.INTERFACE;
            case 33:
                return Modifier.NATIVE;
            case 37:
                return Modifier.PRIVATE;
            case 38:
                return Modifier.PROTECTED;
            case 39:
                return Modifier.PUBLIC;
            case 42:
                return Modifier.STATIC;
            case 45:
                return Modifier.SYNCHRONIZED;
            case 49:
                return Modifier.TRANSIENT;
            case 53:
                return Modifier.VOLATILE;
        }
        // The exception message is the token's string form.
        throw new IllegalArgumentException(String.valueOf(String.valueOf(tok)));
    }
}
