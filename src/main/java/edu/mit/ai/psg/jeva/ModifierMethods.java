/*
 * Turns one modifier keyword token into its single java.lang.reflect.Modifier bit so callers can
 * OR the results into a mask; for example PUBLIC then STATIC gives 1 | 8 = 9.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;

/**
 * Decodes modifier tokens into java.lang.reflect.Modifier flags.
 */
public class ModifierMethods implements JevaParserConstants
{
    public static int decodeModifierToken(Token tok)
    {
        // Case labels are token kinds from JevaParserConstants.
        switch (tok.kind)
        {
            case ABSTRACT:
                return Modifier.ABSTRACT;
            case FINAL:
                return Modifier.FINAL;
            case INTERFACE:
                return Modifier.INTERFACE;
            case NATIVE:
                return Modifier.NATIVE;
            case PRIVATE:
                return Modifier.PRIVATE;
            case PROTECTED:
                return Modifier.PROTECTED;
            case PUBLIC:
                return Modifier.PUBLIC;
            case STATIC:
                return Modifier.STATIC;
            case SYNCHRONIZED:
                return Modifier.SYNCHRONIZED;
            case TRANSIENT:
                return Modifier.TRANSIENT;
            case VOLATILE:
                return Modifier.VOLATILE;
        }
        // Any other token kind falls out of the switch and throws, with the token's string form as
        // the message; a null token fails earlier with NullPointerException on tok.kind.
        throw new IllegalArgumentException(String.valueOf(tok));
    }
}
