package edu.mit.ai.psg.jeva;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;

/**
 * Methods relating to checking (verifying) type constraints and
 * computing resultant types of parse trees.  This is for methods that
 * depend on the structure of parse trees.
 */
public class TypeMethods {

    /** Result type of a bitwise operation c1 op c2. */
    public static final IClass binaryCombineBitwiseTypes (final Token op,
                                                          final IClass c1,
                                                          final IClass c2)
    {
        // Both operands boolean means the logical form of the operator; the result stays boolean.
        if (c1==booleanIClass && c2==booleanIClass)
            return booleanIClass;

        // float and double are not integral, so they are rejected here even though they are
        // numeric.
        if (isIntegralType(c1) && isIntegralType(c2))
            return binaryCombineNumericTypes (op, c1, c2);

        else throw new IllegalArgumentException (op.image + " does not operate bitwise on "
                                                 + "(" + toSourceString(c1)
                                                 + ")" + op.image + "(" + toSourceString(c2) + ")");
    }

    /** Result type of a numeric operation c1 op c2. */
    public static final IClass binaryCombineNumericTypes (final Token op,
                                                          final IClass c1,
                                                          final IClass c2)
    {
        if (isNumericType (c1) && isNumericType(c2)) {
            // Operands are unwrapped to reflection classes, promoted, then wrapped again. For
            // example, (short, byte) gives int.
            return WrappedClass.wrapClass (binaryPromoteType
                                           (WrappedClass.unwrapPrimitiveClass(c1),
                                            WrappedClass.unwrapPrimitiveClass(c2)));
        } else {
            throw new IllegalArgumentException ("Can't combine non-numeric types (" + toSourceString(c1) + ") "
                                                + op.image + " (" + toSourceString(c2) + ")");
        }
    }

    /** Result type of c1<<c2, c1>>c2.
     */
    public static final IClass binaryCombineShiftTypes (final Token op,
                                                        final IClass c1,
                                                        final IClass c2)
    {
        if (isIntegralType(c1) && isIntegralType(c2)) {
            return unaryPromoteType(c1);
        } else {
            throw new IllegalArgumentException ("Operands to shift not primitive integral numbers: "
                                                + c1.getName() + op.image + c2.getName());
        }
    }

    /** Promoted type of a binary numeric operation on p and q.
     */
    public static final Class binaryPromoteType (final Class p, final Class q) {
        // The order of the tests is the promotion rule: double beats float beats long, and
        // everything else becomes int. So (long, float) gives float and (byte, char) gives int. A
        // boolean argument also falls through to int, so callers must check numeric types first.
        if ((double.class == p) || (double.class == q))
            return double.class;
        else if ((float.class == p) || (float.class == q))
            return float.class;
        else if ((long.class == p) || (long.class == q))
            return long.class;
        else return int.class;
    }

    /** Return true if and only if the source can be cast to the target
     * according to the primitive narrowing conversions.
     */
    public static final boolean canNarrowPrimitive (final Class t,
                                                    final Class s)
    {
        // Argument order is (target, source). Identity is not a narrowing conversion and returns
        // false.
        return
            // byte->char
            (byte.class==s && char.class==t) ||
            // short->byte,char
            (short.class==s && (byte.class==t || char.class==t)) ||
            // char->byte,short
            (char.class==s && (byte.class==t || short.class==t)) ||
            // int->byte,char,short
            (int.class==s && (byte.class==t || char.class==t || short.class==t)) ||
            // long->byte,char,short,int
            (long.class==s && (byte.class==t || char.class==t || short.class==t || int.class==t)) ||
            // float->byte,char,short,int,long
            (float.class==s && (byte.class==t || char.class==t || short.class==t || int.class==t || long.class==t)) ||
            // double->byte,char,short,int,long,float
            (double.class==s && (byte.class==t || char.class==t || short.class==t || int.class==t || long.class==t || float.class==t));
    }


    /** If the s expression evaluates to a constant value of type int
     * and the assignment is a byte, short, or char, then
     * check to see that it fits in the appropriate ranges.
     * Return true if value fits in range of t.  
     * @see #canNarrowPrimitive
     */
    public static final boolean canNarrowPrimitiveConstant (final Class t,
                                                            final Class s,
                                                            IExpressionNode e, IEnv env) throws VerifyingException
    {
        // Only an int constant assigned to char, short or byte may narrow. For example, byte b =
        // 100 passes and byte b = 200 does not. Every other case returns false, including long
        // constants.
        if ((char.class==t || short.class==t || byte.class==t)
            && int.class==s
            && EvalMethods.isConstant(e, env))
            {
                int v;
                // The cast to Integer holds because s was checked to be int above.
                try { v = ((Integer) EvalMethods.eval(e, env)).intValue(); }
                catch (ThrowException x) {
                    // A failure while evaluating the constant is reported as a verification error
                    // on the expression.
                    throw new VerifyingError (e, env, x);
                }

                // char is unsigned, so negative values never fit it.
                if (char.class==t)
                    return v >= 0 && v <= 65535;
                else if (byte.class==t)
                    return v >= -128 && v <= 127;
                else if (short.class==t)
                    return v >= -32768 && v <= 32767;
            }
        return false;
    }

    /** True if and only if the source can be cast to the target
     * according to the reference narrowing conversions.
     */
    public static final boolean canNarrowReference (final IClass target,
                                                    final IClass source)
    {
        // Two array types are judged only by their component types, recursing once per dimension.
        if (target.isArray() && source.isArray())
            return canNarrowReference(target.getComponentType(),
                                      source.getComponentType());

        return 
            ((ObjectIClass == source)
             && isReferenceType (target)) ||

            (isReferenceType (source) && target.isInterface()
             // source is not final and ...
             && !isFinalClass(source)
             && ( // source does not implement target
                 !target.isAssignableFrom (source)))
            ||
            (source.isInterface() &&
             ((isReferenceType (target) && !isFinalClass(target))
              || ( isFinalClass(target)
                   && source.isAssignableFrom(target))
              || (target.isInterface()
                  && !isSubinterface (source, target))));
    }

    // CONVENTION: Primitive types have different class objects
    // defined from reference types.  The reflection Class is the
    // primitive class for shortand types.  For reference types, we
    // use IClass to represent the class of classes, unwrapping the
    // ones that are implemented by java.lang classes

    /** True if and only if the source can be cast to the target
     * primitive type according to the widening conversions.
     */
    public static final boolean canWidenPrimitive (final IClass c1,
                                                   final IClass c2) {
        // The first argument is the target. Both are unwrapped to reflection classes before
        // comparing.
        return canWidenPrimitive(WrappedClass.unwrapPrimitiveClass(c1),
                                 WrappedClass.unwrapPrimitiveClass(c2));
    }

    /** True if and only if the source can be cast to the target
     * primitive type according to the widening conversions.
     */
    public static final boolean canWidenPrimitive (final Class t,
                                                   final Class source) {
        
        // Argument order is (target, source). Identity is not a widening conversion and returns
        // false.
        return
            // byte->short,int,long,float,double
            (byte.class==source &&
             (short.class==t || int.class==t || long.class==t || float.class==t || double.class==t)) ||
            // short->int,long,float,double
            (short.class==source && (int.class==t || long.class==t || float.class==t || double.class==t)) ||
            // char->int,long,float,double
            (char.class==source &&(int.class==t || long.class==t || float.class==t || double.class==t)) ||
            // int->long,float,double
            (int.class==source && (long.class==t || float.class==t || double.class==t)) ||
            // long->float,double
            (long.class==source && (float.class==t || double.class==t)) ||
            // float->double
            (float.class==source && double.class==t);
    }

    /** Given a source and target type, return true if and only if the
     * source can be widened to target.
     */
    public static final boolean canWidenReference (final IClass target,
                                                   final IClass source)
    {
        // A null source stands for the null type, which widens to every array type. An array
        // source widens to an array target only when its component type widens, checked
        // recursively.
        if (target.isArray())
            return (null==source ||
                    (source.isArray() && canWidenReference(target.getComponentType(), source.getComponentType())));

        return
            // anything->Object
            (ObjectIClass == target && isReferenceType(source)) ||
            // null->anything
            (isReferenceType(target) && null==source) ||
            // array->Cloneable
            (CloneableIClass==target && null!=source && source.isArray()) ||
            (
             (null != source
              // isPrimitive check eliminates unneccesary overhead
              &&
              !(source.isPrimitive() || source.isArray())
              ) 
             && canWidenReferenceSearch (target, source));
    }

    /** Given a source and target type, return true if and only if the
     * source can be widened to target.
     */
    public static final boolean canWidenReference (final Class target,
                                                   final Class source)
    {
        // A null source is the null type and widens to any class.
        return null == source || target.isAssignableFrom(source);
    }

    /**
     * Depth-first search up the superclass chain, descending into every interface of each class.
     * It returns on the first match, so a diamond of interfaces may be walked more than once.
     */
    private static final boolean canWidenReferenceSearch (final IClass target,
                                                          final IClass source)
    {
        for (IClass s = source; null != s; s = s.getSuperclass()) {
            if (s == target) return true;
            else {
                IClass interfaces [] = s.getInterfaces();
                // A null interface array is treated as an internal error, not as "no interfaces".
                if (null == interfaces)
                    throw new Error ("Null interfaces? " + s);
                for (int i=0; i<interfaces.length; ++i) {
                    if (canWidenReferenceSearch (target, interfaces[i])) return true;
                }
            }
        }
        return false;
    }

    /** For a cast of source to target, check that the types are compatible.
     * If not, throw ClassCastException
     */
    public static final void checkCastTypes (final IClass source,
                                             final IClass target)
    {
        // Unlike the other checks here, this takes (source, target), not (target, source). A null
        // source is rejected. A null target is accepted for any non-primitive source.
        if (voidIClass == target || voidIClass==source)
            throw new ClassCastException ("Can't cast to/from void");
        else if (null==source)
            throw new ClassCastException ("Can't cast to null");
        else if (null == target) {
            if (source.isPrimitive())
                    throw new ClassCastException ("Can't cast null to primitive type.");
        } else 
        if ( !(target.isPrimitive() || source.isPrimitive()) ) // both reference types
            if (isClassType(target))
                {
                // Two class types must be equal or related by subclassing in either direction.
                if (isClassType(source)) {// both class types
                    if ( !(
                           target.equals(source) ||
                           isSubclass (target, source) ||
                           isSubclass (source, target)
                           )) {
                        throw new ClassCastException ("Illegal cast -- unrelated type: " + target.getName());
                    }
                }
                else if (source.isInterface()) {// source interface, target class type
                    // A non-final class may have a subclass implementing the interface, so only a
                    // final target is checked.
                    if (isFinalClass(target) && !isImplementation(target, source))
                        throw new ClassCastException ("Interface not implemented by final class: " + target.getName());
                } else if (source.isArray()) {// source array, target class
                    if ( !ObjectIClass.equals(target))
                        throw new ClassCastException ("Can cast arrays only to Object.");
                } 
            } else if (target.isInterface())
                {
                    if (isFinalClass(source) && !isImplementation(source, target))
                        throw new ClassCastException ("Final class doesn't implement interface: " + target.getName());
                }
                else if (target.isArray())
                    {
                        // An array can be cast from Object or Cloneable only; other class or
                        // interface sources are rejected.
                        if (isClassType(source) && !ObjectIClass.equals(source))
                            throw new ClassCastException ("Can cast arrays only to Object.");
                        else if (source.isInterface() && !CloneableIClass.equals(source))
                            throw new ClassCastException ("Arrays only implement Cloneable.");
                        else if (source.isArray())
                            { // compare component types recursively
                                // Component types are checked with the same (source, target)
                                // order, one level per dimension.
                                checkCastTypes (source.getComponentType(), target.getComponentType());
                            }
                    }
                    else 
                        throw new Error ("Checking Cast Types: Shouldn't reach here.");
            else  // at least one primitive type
                if (target.isPrimitive() != source.isPrimitive())
                    throw new ClassCastException ("Can't cast primitive to reference or vice versa: " + target.getName());
    }

    /** Given a value, return an IClass object representing its
     * interpreted class.
     */
    public static IClass getIClass (final Object value) {
        // Interpreted objects report their interpreted class; any other value is wrapped from its
        // runtime class. A null value fails on getClass().
        if (value instanceof IInterpretedObject) {
            return ((IInterpretedObject) value).getInterpretedClass();
        } else {
            return WrappedClass.wrapImplementationClass (value.getClass());
        }
    }

    /** True if and only if the class is a declared abstract class.
     */
    public static final boolean isAbstractClass (final IClass c) {
        return isClassType(c) && Modifier.isAbstract (c.getModifiers());
    }

    /** Given a constructor and an array of parameter types which
     * represent argument types, determine whether the constructor is
     * applicable.
     */
    public final static boolean isApplicable (final IConstructor method, final IClass parameters[])
    {
        return isApplicable (method.getParameterTypes(), parameters);
    }

    /** Given a method and an array of parameter types which represent
     * argument types, determine whether the method is applicable.
     */
    public final static boolean isApplicable (final IMethod method, final IClass parameters[])
    {
        return isApplicable (method.getParameterTypes(), parameters);
    }

    /** Given a method, which is represented by its declared types,
     * and an array of parameter types which represent argument types,
     * determine whether the method is applicable.
     */
    public final static boolean isApplicable (final IClass methodDeclaredTypes[], final IClass parameters[])
    {
        boolean result = true;
        // Arity must match exactly; no variable-arity matching is done. Two empty arrays are
        // applicable.
        if (methodDeclaredTypes.length != parameters.length)
            {
                result = false;
            }
        else 
            {
                for (int i=0; i<methodDeclaredTypes.length; ++i) {
                    if (!isBindableType(methodDeclaredTypes[i], parameters[i]))
                        {
                            result =  false;
                            break;
                        }
                }
            }
        return result;
    }

    /** Verify that type of exception e is declared in list of
     * exceptions.
     */
    public static boolean isCaughtOrDeclaredException (final IClass e, final IClass caught[]) {
        // True when any listed type is e itself or a supertype of e. An empty list returns false.
        for (int i=0; i<caught.length; ++i)
            if (caught[i].isAssignableFrom(e))
                return true;
        return false;
    }

    /** Specify whether the source is of the given IClass type t.
     */
    public static final boolean isAssignable (final IClass t,
                                              final IExpressionNode source, IEnv env)
        throws VerifyingException
    {
        IClass sourceType = EvalMethods.getType(source, env);

        try {
            // Identical types are assignable without further checks.
            if (t != sourceType) {
                // A null sourceType is the null type: it widens to any reference target and never
                // matches a primitive one. A primitive target needs a primitive source, which may
                // then widen or narrow as an int constant.
                return 
                    (
                     isReferenceType(t) && canWidenReference (t, sourceType)
                     )
                    || (
                        (t.isPrimitive() && sourceType != null && sourceType.isPrimitive())
                        && isAssignableType(WrappedClass.unwrapPrimitiveClass(t),
                                            WrappedClass.unwrapPrimitiveClass(sourceType),
                                            source, env));
            } else
                return true;
        } catch (IllegalArgumentException x) {
            // Any IllegalArgumentException raised by the checks above is turned into an Error
            // carrying both types.
            throw new Error ("Only wrapped classes can be primitive:  " + t + sourceType);
        }
    }

    /** Specify whether the source is of the given primitve type t.
     */
    public final static boolean isAssignableType (final Class t,
                                                  final Class source,
                                                  final IExpressionNode se, IEnv env)
        throws VerifyingException
    {
        // A reference t uses reflection assignability. A primitive t accepts widening, or
        // int-constant narrowing checked against se.
        if(t == source) return true;
        else
            return 
                isReferenceType(t) ? (canWidenReference (t, source))
                : (canWidenPrimitive (t, source) || canNarrowPrimitiveConstant (t, source, se, env));
    }

    /** Used to determine whether a method can be invoked with the
     * given types.
     */
    public final static boolean isBindableType (final IClass methodDeclaredType,
                                                final IClass argumentType) {
        // Unlike assignment, binding a method argument never allows constant narrowing, only
        // identity or widening.
        if (methodDeclaredType == argumentType)
            return true;
        else if (methodDeclaredType.isPrimitive() && argumentType != null && argumentType.isPrimitive())
            return isBindableType (WrappedClass.unwrapPrimitiveClass(methodDeclaredType),
                                   WrappedClass.unwrapPrimitiveClass(argumentType));

        return canWidenReference (methodDeclaredType, argumentType);
    }

    /** Used to determine whether a method can be invoked with the
     * given types.
     */
    public final static boolean isBindableType (final Class methodDeclaredType,
                                                final Class argumentType) {
        if (methodDeclaredType == argumentType)
            return true;

        return isReferenceType(methodDeclaredType)
            ? canWidenReference (methodDeclaredType, argumentType)
            : canWidenPrimitive (methodDeclaredType, argumentType);
    }

    /** True if the type is a class type: not null, primitive, array or interface.
     */
    public static final boolean isClassType (final IClass c) {
        return
            (null != c) &&
            !(c.isPrimitive() || c.isArray() || c.isInterface());
    }

    /** True if and only if the class is a declared final class.
     */
    public static final boolean isFinalClass (final IClass c) {
        return isClassType(c) && Modifier.isFinal (c.getModifiers());
    }

    /** True if and only if class C, or one of its superclasses,
     * implements interface i.  We don't consider superinterfaces
     * (isSubinterface()) because this would be a separate relation.
     */
    public static final boolean isImplementation (final IClass c, final IClass i) {
        // Only the interfaces listed by getInterfaces() of c and of each superclass are compared.
        // An interface reached only through a superinterface is not found.
        IClass n = c;
        while (null != n) {
            IClass interfaces[] = n.getInterfaces();
            for (int j=0; j<interfaces.length; ++j)
                if (i==interfaces[j])
                    return true;
            n =  n.getSuperclass();
        }
        return false;
    }

    /** True iff the expression returns an int.
     */
    public static final boolean isIntExpression (final IExpressionNode e, IEnv env)
        throws VerifyingException
    {
        // byte, short and char count as int expressions too, since they promote to int.
        // Non-primitive types return false.
        IClass c = EvalMethods.getType(e, env);
        if (!c.isPrimitive())
            return false;
        Class pc = WrappedClass.unwrapPrimitiveClass(c);
        // isNumericType excludes boolean before unaryPromoteType could throw on it.
        return isNumericType(pc) && int.class.equals(unaryPromoteType(pc));
    }

    /** True only for byte, char, short, int and long numeric IClasses.
     */
    public static final boolean isIntegralType (final IClass c) {
        return c.isPrimitive() && isIntegralType (WrappedClass.unwrapPrimitiveClass(c));
    }

    /** True only for byte, char, short, int and long numeric Classes.
     */
    public static final boolean isIntegralType (final Class c) {
        // char counts as integral.
        return (isNumericType(c) && c!=double.class && c!=float.class);
    }

    /** Given two constructors which are known to be applicable,
     * return true if and only if r is more specific than o.
     */
    public final static boolean isMoreSpecific (final IConstructor r, final IConstructor o)
    {
        // r is more specific when o could accept r's parameter types as arguments.
        return
            (isApplicable (o, r.getParameterTypes()));
    }

    /** Given two methods which are known to be applicable, return true
     * if and only if r is more specific than o.
     */
    public final static boolean isMoreSpecific (final IMethod r, final IMethod o)
    {
        // For methods, r's declaring class must also be bindable to o's declaring class.
        return
            // declaring classes
            (isBindableType (o.getDeclaringClass(), r.getDeclaringClass())) &&
            // parameter types
            (isApplicable (o, r.getParameterTypes()));
    }


    /** True only for byte, char, double, float, int, long, and short
     * primitive type IClasses.
     */
    public static final boolean isNumericType (final IClass c) {
        // char counts as numeric; void, though primitive, does not.
        return c.isPrimitive() && c != booleanIClass && c != voidIClass;
    }

    /** True only for byte, char, double, float, int, long, and short
     * primitive types.
     */
    public static final boolean isNumericType (final Class c) {
        return c.isPrimitive() && c != boolean.class && c != void.class;
    }

    /** True only for non-null, non-primitive IClasses.
     */
    public static final boolean isReferenceType (final IClass c)
    {
        return (c != null && !c.isPrimitive());
    }

    /** True only for non-null, non-primitive Classes.
     */
    public static final boolean isReferenceType (final Class c)
    {
        return (c != null && !c.isPrimitive());
    }

    /** True if and only if superclass is a superclass of subclass
     * (cannot be equal).
     */
    public static final boolean isSubclass (final IClass subclass, final IClass superclass) {
        // Starts at the superclass, so a class is never its own subclass. Classes are compared by
        // identity.
        IClass s = subclass.getSuperclass();
        while (null != s) {
            if (s == superclass)
                return true;
            s = s.getSuperclass();
        }
        return false;
    }

    /** True if and only if both types are interfaces and superinterface
     * is found in the superclass chain of subinterface.
     */
    public static final boolean isSubinterface (final IClass subinterface, final IClass superinterface) {
        // The superinterface is looked for through getSuperclass(), not through getInterfaces().
        return subinterface.isInterface() && superinterface.isInterface()
            && isSubclass (subinterface, superinterface);
    }

    /** True if and only if the exception is not checked by the compiler
     * at compile time.
     */
    public static boolean isUncheckedException (final IClass exception) {
        // Unchecked means an Error or RuntimeException, or a subtype of either.
        return
            ErrorIClass.isAssignableFrom(exception) ||
            RuntimeExceptionIClass.isAssignableFrom(exception);
    }

    /** Given a class and a dimension, return a new IClass representing
     * that array type with the given dimension.
     */
    public static final IClass makeArrayType (final IClass elt, int dimensions) {
        // Array.newInstance with an int[] of zeros builds an empty nested array; its class is the
        // array type. For example, String with dimensions 2 gives String[][]. A dimensions of 0
        // makes Array.newInstance throw IllegalArgumentException; a negative one fails in new
        // int[].
        if (elt instanceof WrappedClass) {
            return WrappedClass.wrapClass (
                                           Array.newInstance(((WrappedClass) elt).unwrapClass (), new int[dimensions]).getClass() );
        } else {
            throw new Error ("Arrays of non-compiled classes not implemented.");
        }
    }

    /**
     * Given a simple type name, convert it to the corresponding primitive
     * type class.  This holds only for primitive types, and does
     * not check syntax or symbol table.
     */
    public final static IClass nameToPrimitiveIClass (final String a) throws java.lang.ClassNotFoundException
    {
        return WrappedClass.wrapClass (nameToPrimitiveType(a));
    }

    /**
     * Given a simple type name which is primitive, convert to
     * the corresponding primitive type class.  This holds only for primitive types,
     * and does not check syntax or symbol table.
     */
    public final static Class nameToPrimitiveType (final String a) throws java.lang.ClassNotFoundException
    {
        // void is accepted even though it is not a value type. Any other name, including null,
        // throws ClassNotFoundException.
        if ("int".equals(a)) return int.class;
        else if ("long".equals(a)) return long.class;
        else if ("double".equals(a)) return double.class;
        else if ("float".equals(a)) return float.class;
        else if ("char".equals(a)) return char.class;
        else if ("byte".equals(a)) return byte.class;
        else if ("short".equals(a)) return short.class;
        else if ("boolean".equals(a)) return boolean.class;
        else if ("void".equals(a)) return void.class;
        else throw new java.lang.ClassNotFoundException();
    }


    /** Given a class, which may be a boxed primitive (wrapped class),
     * return the primitive class if boxed, otherwise the class itself.
     */
    public final static IClass toPrimitiveIClass (final IClass a)
    {
        // Only WrappedClass values are unboxed; interpreted classes are returned unchanged.
        return a instanceof WrappedClass 
            ? WrappedClass.wrapClass (toPrimitiveType (((WrappedClass)a).unwrapClass()))
            : a;
        
    }

    /** Given a class, which may be a boxed primitive (wrapped class),
     * return a primitive class.
     */
    public final static Class toPrimitiveType (final Class a)
    {
        // Each wrapper class gives its primitive type. For example, Integer gives int,
        // while String is returned unchanged.
        if (Integer.class.equals (a)) return int.class;
        else if (Long.class.equals (a)) return long.class;
        else if (Double.class.equals (a)) return double.class;
        else if (Float.class.equals (a)) return float.class;
        else if (Character.class.equals (a)) return char.class;
        else if (Byte.class.equals (a)) return byte.class;
        else if (Short.class.equals (a)) return short.class;
        else if (Boolean.class.equals (a)) return boolean.class;
        else return a;
    }

    /** Return a string representation of the class in source form,
     * with array types written as component type followed by "[]".
     */
    public final static String toSourceString (final IClass c)
    {
        // Array types are written in source form. For example, int[][] prints as "int[][]" rather
        // than its reflective name.
        return
            (!c.isArray()) ?
                (c.getName())
                :
                (toSourceString(c.getComponentType()) + "[]");
    }

    /** Return a string representation of the class in source form.
     */
    public final static String toSourceString (final Class c) {
        return toSourceString (WrappedClass.wrapClass (c));
    }

    /** Promoted type of a unary numeric operation.
     */
    public final static IClass unaryPromoteType (final IClass a) {
        return WrappedClass.wrapClass (unaryPromoteType (WrappedClass.unwrapPrimitiveClass (a)));
    }

    /** Promoted type of a unary numeric operation.
     */
    public final static Class unaryPromoteType (final Class p) {
        // byte, short and char promote to int; the wider types stay as they are. boolean and void
        // throw IllegalArgumentException.
        if ((int.class == p) || (long.class == p) || (double.class == p) || (float.class == p))
            return p;
        else if ((char.class == p) || (short.class == p) || (byte.class == p))
            return int.class;
        else
            throw new IllegalArgumentException ("Non numeric type: " + toSourceString (p));
    }

    ///////////////////////////////////////////////////////////////
    public final static IClass ObjectIClass =
        wrapClass (Object.class);

    public final static IClass ClassIClass =
        wrapClass (Class.class);

    public final static IClass StringIClass =
        wrapClass (String.class);

    public final static IClass CloneableIClass =
        wrapClass (Cloneable.class);

    public final static IClass NumberIClass =
        wrapClass (Number.class);

    /**
     * These primitive constants are compared by identity (==) in this class, for example
     * booleanIClass in binaryCombineBitwiseTypes.
     */
    public final static IClass booleanIClass =
        wrapClass (boolean.class);

    public final static IClass
        intIClass = wrapClass (int.class),
        longIClass = wrapClass (long.class),
        doubleIClass = wrapClass (double.class),
        floatIClass = wrapClass (float.class),
        charIClass = wrapClass (char.class),
        byteIClass = wrapClass (byte.class),
        shortIClass = wrapClass (short.class),
        voidIClass = wrapClass (void.class);

    public final static IClass ThrowableIClass =
        wrapClass (Throwable.class);

    public final static IClass ErrorIClass =
        wrapClass (Error.class);

    public final static IClass RuntimeExceptionIClass =
        wrapClass (RuntimeException.class);

    ////////////////////////////////////////////////////////////////

    private static IClass wrapClass (final Class cls) {
        return WrappedClass.wrapClass (cls);
    }

};
