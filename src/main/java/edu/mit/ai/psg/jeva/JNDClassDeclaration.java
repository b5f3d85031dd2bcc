/*
 * Turns a parsed class or interface declaration into an InterpretedClass in three phases, and
 * later runs its initializers. scanDeclarations records modifiers, name and supertype name nodes,
 * builds the class and its environment, and recurses into member classes. computeTypeSignatures
 * resolves supertypes, builds fields, constructors and methods, and sorts field initializers and
 * initializer blocks into a static list and an instance list, adding a no-arg constructor when a
 * class declares none. verifyTypes checks supertypes, abstract-method coverage and every
 * initializer and member body. Each phase runs the earlier one when that phase's state is still
 * unset, and activate and evalObjectInitializations later run the two lists.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Modifier;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
// JNDClassDeclaration

public class JNDClassDeclaration extends JevaNode
    implements IDeclarationNode, IClassBodyDeclaration, JevaParserConstants
{
    JNDClassDeclaration (int i) {
        super(i);
    }
        
    /**
     * Set by scanDeclarations; a null myClass tells computeTypeSignatures that scanning has not
     * run yet.
     */
    String mySimpleName = null;
    String myFullName = null;
    InterpretedClass myClass = null;
    
    /**
     * Stays null when there is no extends clause, in which case the superclass becomes Object.
     */
    JNName superclassNameNode = null;
    JNNameList interfacesNameListNode = null;

    /**
     * Null until computeTypeSignatures runs, so it also marks that phase as done. Each list mixes
     * InterpretedField and JNDInitializer entries in the order they must run.
     */
    Vector staticInitializations = null;
    Vector objectInitializations = null;

    /**
     * Set only at the end of a successful verifyTypes; activate verifies lazily when it is still
     * false.
     */
    boolean isTypeVerified = false;

    //////////
    // IDeclarationNode
    
    public String getFullName() {
        return myFullName;
    }
    
    public InterpretedClass getIClass() {
        return myClass;
    }
    
    public IEnv scanDeclarations (IEnv env) throws VerifyingException {

        IPackage pkg = env.lookupEnclosingPackage();
        
        // Modifiers, up to the class or interface keyword
        int modifierEncoding = 0; 
        // Walks forward from the first token, OR-ing each modifier's bits, and stops on the class
        // or interface keyword.
        Token t = getBeginToken();
        for ( ; t.kind != CLASS && t.kind != INTERFACE; t = t.next) {
            modifierEncoding |= ModifierMethods.decodeModifierToken(t);
        }
        if (t.kind == INTERFACE) {
            // An interface is marked abstract too, so verifyAbstractRequirements examines its
            // methods.
            modifierEncoding |= (Modifier.INTERFACE | Modifier.ABSTRACT);
        }

        // superclass and interfaces
        Token u = t.next;
        // The token right after the keyword is the declared name.
        mySimpleName = u.image;

        u = u.next;
        if (Modifier.isInterface(modifierEncoding)) {
            if (u.kind == EXTENDS) {
                // An interface's extends list holds interfaces, so it is kept as the interface
                // list and is always child 0.
                interfacesNameListNode = (JNNameList) jjtGetChild(0);
            }
        }
        else {
            // Counts the children consumed so far: for "class A extends B implements C", B is
            // child 0 and the list is child 1, while without extends the list is child 0.
            int index = 0;
            
            if (u.kind == EXTENDS) {
                superclassNameNode = (JNName) jjtGetChild(index++);
                u = superclassNameNode.getEndToken();
            }
            
            if (u.kind == IMPLEMENTS) {
                interfacesNameListNode = (JNNameList) jjtGetChild(index++);
                u = interfacesNameListNode.getEndToken();
            }
        }

        // body
        IClass enclosingClass = env.lookupEnclosingClass();
        // A member class is named after its enclosing class, e.g. "p.Outer.Inner"; a top-level
        // class gets its package prefix, or just its simple name when the package has no full
        // name.
        myFullName = (enclosingClass != null)
            ? (enclosingClass.getName() + "." + mySimpleName)
            : ((pkg.getFullName() != null)
               ? pkg.getFullName() + "." + mySimpleName
               : mySimpleName);

        
        myClass = new InterpretedClass(modifierEncoding, 
                                       myFullName, 
                                       this,
                                       null);

        // The boundary frame starts with a null superclass; computeTypeSignatures fills it in once
        // the superclass name can be resolved.
        IEnv classEnv = new EnvClassBoundary(myClass, null, env);
        // A top-level class becomes visible through its package, whereas a member class gets an
        // EnvLocalClass frame so its own simple name resolves inside its body.
        if (enclosingClass == null) {
            // top-level class
            pkg.put(mySimpleName, myClass, false);
        }
        else {
            // member class
            classEnv = new EnvLocalClass(mySimpleName, myClass, classEnv);
        }
        
        JNDClassBody body = getBodyNode();
        Vector localClassList = new Vector();

        // Only member class declarations are handled here, each scanned against classEnv, and
        // their InterpretedClass objects are collected in declaration order.
        for (int i = 0; i < body.getNumDeclarations(); i++) {
            IClassBodyDeclaration decl = body.getDeclaration(i);
            if (decl instanceof JNDClassDeclaration) {
                classEnv = ((IDeclarationNode) decl).scanDeclarations(classEnv);
                localClassList.addElement(((JNDClassDeclaration) decl).getIClass());
            }
        }

        // The env is installed only after every member class has been scanned and added to the
        // chain.
        myClass.initializeEnv(classEnv);
        
        InterpretedClass[] localClasses = new InterpretedClass[localClassList.size()];
        for (int i = 0; i < localClasses.length; i++) {
            localClasses[i] = (InterpretedClass) localClassList.elementAt(i);
        }
        // Member classes are handed over in declaration order; EnvClassBoundary.lookupClass
        // searches them by simple name.
        myClass.initializeNestedClasses(localClasses);

        return env;
    }

    public void computeTypeSignatures (IEnv env) 
        throws VerifyingException
    {
        // Already done when another class's constant named this class first.
        if (staticInitializations != null)
            return;
        // When scanning has not happened yet, it is done now so that myClass and its env exist.
        if (myClass == null) {
            // could have been computed by scanDeclarations
            scanDeclarations(env);  // for nested classes...
        }

        IEnv classEnv = myClass.getEnv();
        // The superclass name is resolved in the outer env, not classEnv.
        IClass superclass = ((superclassNameNode == null)
                             ? TypeMethods.ObjectIClass
                             : superclassNameNode.getNamedClass(env));
        myClass.initializeSuperclass(superclass);

        IEnv boundaryEnv = classEnv;
        // Member classes may have pushed EnvLocalClass frames above the boundary, so the chain is
        // walked down to the boundary frame. Its superclass can be set only once, and until it is
        // set field lookup does not search supertypes.
        while (! (boundaryEnv instanceof EnvClassBoundary)) {
            // skip local declarations
            boundaryEnv = boundaryEnv.getNext();
        }
        ((EnvClassBoundary) boundaryEnv).initializeSuperclass(superclass);
        
        if (interfacesNameListNode == null) {
            // A class with no implements clause still gets an empty array rather than null.
            myClass.initializeInterfaces(InterpretedClass.emptyArray);
        }
        else {
            myClass.initializeInterfaces(interfacesNameListNode.getIClasses(env));
        }

        /* Look through the constructor and method declarations to build
           interpreted methods/constructors.  Defer fixing references to
           those methods/constructors, since they might not be available yet. */

        JNDClassBody body = getBodyNode();

        Vector fields = new Vector();
        Vector constructors = new Vector();
        Vector methods = new Vector();
        staticInitializations = new Vector();
        objectInitializations = new Vector();

        // Number of static constants placed so far, i.e. the insert position for the next one.
        int numConstantInitializations = 0;
        
        for (int i = 0; i < body.getNumDeclarations(); i++) {
            IClassBodyDeclaration decl = body.getDeclaration(i);
            if (decl instanceof JNDFieldDeclaration) {
                JNDFieldDeclaration fieldDecl = (JNDFieldDeclaration) decl;
                // One declaration can yield several fields, e.g. "int a, b;".
                Vector fs = fieldDecl.computeFields(classEnv);
                for (int j = 0; j < fs.size(); j++) {
                    InterpretedField f = (InterpretedField) fs.elementAt(j);
                    fields.addElement(f);
                    int modifiers = f.getModifiers();
                    if (f.isConstant()) {
                        classEnv = new EnvLocalField(f, classEnv);
                        // Constants go to the front of the static list in declaration order, ahead
                        // of every other static field and static block, so they are initialized
                        // first. For example, "static int a = f(); static final int K = 3;" yields
                        // [K, a]. The EnvLocalField frame lets later declarations resolve the
                        // constant while their signatures are computed. An instance constant is
                        // still set on each new object.
                        if (Modifier.isStatic(modifiers))
                            staticInitializations.insertElementAt(f, numConstantInitializations++);
                        else
                            objectInitializations.addElement(f);
                    }
                    else if (Modifier.isStatic(f.getModifiers())) {
                        // don't do EnvLocalField since we don't know enough yet about constant fields
                        staticInitializations.addElement(f);
                    }
                    else {
                        // Ordinary instance fields keep declaration order alongside instance
                        // initializer blocks.
                        objectInitializations.addElement(f);
                    }
                }
            }
            else if (decl instanceof JNDConstructorDeclaration) {
                // Constructors and methods are computed against classEnv as it stands here, so
                // constants declared above them are already in the chain.
                constructors.addElement(((JNDConstructorDeclaration) decl).computeConstructor(classEnv));
            }
            else if (decl instanceof JNDMethodDeclaration) {
                methods.addElement(((JNDMethodDeclaration) decl).computeMethod(classEnv));
            }
            else if (decl instanceof JNDClassDeclaration) {
                // was already done by scanDeclarations
                ((JNDClassDeclaration) decl).computeTypeSignatures(classEnv);
            }
            else if (decl instanceof JNDInitializer) {
                // Initializer blocks go into the same list as fields, keeping their order relative
                // to the non-constant fields.
                if (((JNDInitializer) decl).isStatic()) {
                    staticInitializations.addElement(decl);
                }
                else {
                    objectInitializations.addElement(decl);
                }
            }
        } // end of for over declarations
        
        /* Add a no-arg constructor if none was declared (and if this is a class, not an interface) */
        
        if (Modifier.isInterface(myClass.getModifiers())) {
            // An interface may not declare constructors; the first one found is named in the
            // error.
            if (constructors.size() > 0) {
                JNDConstructorDeclaration con =
                    ((InterpretedConstructor) constructors.get(0)).getDeclarationNode();
                throw new IllegalConstructException(con,
                                                    env,
                                                    "Illegal constructor in interface declaration");
            }
        }
        else if (constructors.size() == 0) {
            // Builds source text for a one-constructor class, public when this class is public
            // (e.g. "public Foo(){}" for class Foo), parses it, detaches the constructor node and
            // appends it to this body, then computes it like a declared constructor.
            try {
                // too bad I can't just clone a JNDConstructor node and call computeConstructor on it
                String s =  "\n" + 
                    "class " + mySimpleName + "{\n" + 
                    "  " + (Modifier.isPublic(myClass.getModifiers()) ? "public " : "") + mySimpleName + "(){}\n" + 
                    "}";
                JNDClassDeclaration newClassDecl =
                    (JNDClassDeclaration) (JevaParser.parseStringCompilationUnit(s).jnGetChild(0));
                JNDClassBody newClassDeclBody = newClassDecl.getBodyNode();
                JNDConstructorDeclaration newConDecl = (JNDConstructorDeclaration) newClassDeclBody.getDeclaration(0);
                newClassDeclBody.removeChild(newConDecl);
                // Inserting at index jjtGetNumChildren appends the node as the body's last child,
                // anchored near the closing brace.
                body.insertNewChildAt(newConDecl, body.jjtGetNumChildren(), JevaNode.find2ndTokenBeforeEndBody(body));
                constructors.addElement(newConDecl.computeConstructor(classEnv));
            }
            catch (ParseException e) {
                // The template text is built here, so a parse failure is reported as an Error
                // rather than a VerifyingException.
                throw new Error("Error generating no-arg constructor: " + e);
            }
        }
        
        /* Initialize interpretedClass */
        
        InterpretedField[] declaredFields = new InterpretedField [fields.size()];
        // Static fields, constants first, come before instance fields in declaredFields, and
        // initializer blocks are skipped. Each field was put in exactly one list, so f ends at
        // fields.size().
        int f = 0;
        for (int i = 0; i < staticInitializations.size(); i++) {
            Object o = staticInitializations.elementAt(i);
            if (o instanceof InterpretedField) {
                declaredFields[f++] = (InterpretedField) o;
            }
        }
        for (int i = 0; i < objectInitializations.size(); i++) {
            Object o = objectInitializations.elementAt(i);
            if (o instanceof InterpretedField) {
                declaredFields[f++] = (InterpretedField) o;
            }
        }
            
        myClass.initializeFields(declaredFields);

        InterpretedConstructor[] declaredConstructors = new InterpretedConstructor [constructors.size()];
        for (int i = 0; i < declaredConstructors.length; i++) {
            declaredConstructors[i] = (InterpretedConstructor) constructors.elementAt(i);
        }
        myClass.initializeConstructors(declaredConstructors);

        InterpretedMethod[] declaredMethods = new InterpretedMethod [methods.size()];
        for (int i = 0; i < declaredMethods.length; i++) {
            declaredMethods[i] = (InterpretedMethod) methods.elementAt(i);
        }
        myClass.initializeMethods(declaredMethods);
    }
    
    /**
     * Returns env unchanged; the work is all checks on this class and its members.
     */
    public IEnv verifyTypes (IEnv env) throws VerifyingException
    {
        // Computing signatures now also scans, if needed, so verification can start from a fresh
        // node.
        if (staticInitializations == null) {
            // could have been done by computeTypeSignatures
            computeTypeSignatures(env);
        }
        
        if (myClass.getSuperclass() != null) {
            IClass superclass = myClass.getSuperclass();
            
            // A final superclass or an interface named in extends is rejected.
            if (Modifier.isFinal(superclass.getModifiers())) {
                throw new IllegalTypeException(this,
                                               env,
                                               "Cannot extend final class " + superclass.getName());
            }
            
            else if (Modifier.isInterface(superclass.getModifiers())) {
                throw new IllegalTypeException(this, 
                                               env, 
                                               "Not a class: " + superclass.getName());
            }
        }

        IClass[] interfaces = myClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            // Every name in the interface list must be an interface.
            if (! Modifier.isInterface(interfaces[i].getModifiers())) {
                throw new IllegalTypeException(this, 
                                               env, 
                                               "Not an interface: " + interfaces[i].getName());
            }
        }
                
        /* Check that if this class is not declared abstract, then it implements
           all the required abstract methods in the superclass/interfaces chain. */

        verifyAbstractRequirements(myClass, myClass, env);
        
        /* Check all the static (and constant) field initializations
           and static initializer blocks (JNDInitializer) */
        
        IEnv classEnv = myClass.getEnv();
        // The rebuilt boundary receives the already resolved superclass at construction, so it
        // needs no later initializeSuperclass call.
        if (myClass.getDeclaringClass() != null && env != classEnv) {
            // A member class is checked in the env its enclosing class hands it, which holds that
            // class's fields.
            classEnv = new EnvLocalClass(mySimpleName, myClass,
                                         new EnvClassBoundary(myClass, myClass.getSuperclass(), env));
        }
        
        // Static entries are checked in run order, and each field is pushed after its own check,
        // so later initializers can see earlier fields but a field's own initializer does not find
        // it through that frame.
        for (Object o : staticInitializations) {
            if (o instanceof InterpretedField) {
                ((InterpretedField) o).verifyTypes(classEnv);
                classEnv = new EnvLocalField((IField) o, classEnv);
            }
            else if (o instanceof JNDInitializer) {
                ((JNDInitializer) o).verifyTypes(classEnv);
            }
            else {
                // Only fields and initializer blocks are ever put in the lists.
                throw new Error("Unrecognized initializer: " + o);
            }
        }

        /* Now verify nonstatic fields, and static and nonstatic aspects of other sorts of nodes */
        
        EnvBase thisEnv = new EnvThis("standin for 'this'", classEnv);

        // Instance entries get a 'this' frame over the env holding all static fields, with the
        // same push-after-check order.
        for (Object o : objectInitializations) {
            if (o instanceof InterpretedField) {
                ((InterpretedField) o).verifyTypes(thisEnv);
                thisEnv = new EnvLocalField((IField) o, thisEnv);
            }
            else if (o instanceof JNDInitializer) {
                ((JNDInitializer) o).verifyTypes(thisEnv);
            }
            else {
                throw new Error("Unrecognized initializer: " + o);
            }
        }
        
        InterpretedConstructor[] constructors = (InterpretedConstructor[]) myClass.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            // Constructors take both envs: the explicit constructor call is checked without
            // 'this', the body with it.
            constructors[i].verifyTypes(classEnv, thisEnv);
        }
        
        InterpretedMethod[] methods = (InterpretedMethod[]) myClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // Static methods get no 'this' frame; instance methods do.
            methods[i].verifyTypes(Modifier.isStatic(methods[i].getModifiers()) ? classEnv : thisEnv);
        }

        InterpretedClass[] classes = (InterpretedClass[]) myClass.getDeclaredClasses();
        for (int i = 0; i < classes.length; i++) {
            // Static member classes likewise see only the static env.
            classes[i].verifyTypes(Modifier.isStatic(classes[i].getModifiers()) ? classEnv : thisEnv);
        }
        
        isTypeVerified = true;
        
        return env; 
    }
    
    private void verifyAbstractRequirements (IClass abstractClass, IClass concreteClass, IEnv env)
        throws VerifyingException
    {
        // This early exit applies in every recursive call, so an abstract class is never checked.
        if (Modifier.isAbstract(concreteClass.getModifiers())) {
            return;  // no problem if class itself is abstract
        }

        // Only abstract types, interfaces included, contribute required methods.
        if (Modifier.isAbstract(abstractClass.getModifiers())) {
            IMethod[] declaredMethods = abstractClass.getDeclaredMethods();
            for (int i = 0; i < declaredMethods.length; i++) {
                if (Modifier.isAbstract(declaredMethods[i].getModifiers())) {
                    IMethod absMethod = declaredMethods[i];
                    IClass candidateClass = concreteClass;
                    nextConcreteClass: while (true) {
                        if (candidateClass != null) {
                            try {
                                IMember method = candidateClass.getDeclaredMethod(absMethod.getName(),
                                                                                  absMethod.getParameterTypes());
                                // A static method with the matching signature cannot implement an
                                // instance method.
                                if (Modifier.isStatic(method.getModifiers())) {
                                    throw new IllegalConstructException(this, 
                                                                        env, 
                                                                        "Cannot implement " + absMethod +
                                                                        "\nwith static method " + method);
                                }
                                if (! Modifier.isAbstract(method.getModifiers())) {
                                    // found abstract's implementation
                                    break nextConcreteClass;
                                }
                            }
                            catch (NoSuchMethodException e) {
                                // No declaration in this class, so the search moves to its
                                // superclass; a null superclass ends the loop at the throw.
                                candidateClass = candidateClass.getSuperclass();
                                continue nextConcreteClass;
                            }
                        }
                        // ran out of classes, or met the method still abstract
                        throw new IllegalConstructException(this, 
                                                            env, 
                                                            concreteClass + 
                                                            " must be declared abstract " + 
                                                            "because there is no implementation for " + 
                                                            absMethod);
                    } // end of while over concrete classes
                }
            }
        }
        
        IClass[] abstractClassInterfaces = abstractClass.getInterfaces();
        for (int i = 0; i < abstractClassInterfaces.length; i++) {
            // Abstract methods inherited through interfaces and the superclass are checked too.
            verifyAbstractRequirements(abstractClassInterfaces[i], concreteClass, env);
        }

        IClass abstractClassSuperclass = abstractClass.getSuperclass();
        if (abstractClassSuperclass != null) {
            verifyAbstractRequirements(abstractClassSuperclass, concreteClass, env);
        }
    }

    
    //////////
    // IClassBodyDeclaration
    
    public IEnv eval (IEnv env) {
        // Evaluating the declaration as a body member has no run-time effect; class initialization
        // happens through activate.
        return env;
    }
    
    public Object jjtAccept (IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
        
    //////////
    // INTERFACE

    protected void evalObjectInitializations (Object thisObject, IEnv env)
        throws ThrowException
    {
        // An interface has no instances to initialize.
        if (myClass.isInterface()) {
            throw new Error("Can't initialize " + myClass.getProxyClass());
        }

        if (! myClass.getProxyClass().isInstance(thisObject)) {
            throw new IllegalArgumentException("Not instance of " + myClass.getProxyClass());
        }

        // Instance fields and blocks run in list order with 'this' bound to the new object.
        runInitializations(objectInitializations, new EnvThis(thisObject, env));
    }
    
    public JNDClassBody getBodyNode() {
        // The class body is always the last child, after the optional supertype name nodes.
        return (JNDClassBody) jjtGetChild(jjtGetNumChildren() - 1);
    }
    
    public JNNameList getInterfaceNamesNode() {
        return interfacesNameListNode;
    }
    
    public String getSimpleName() {
        return mySimpleName;
    }
    
    /**
     * Returns null if none
     */
    public JNName getSuperclassNameNode () {
        return superclassNameNode;
    }

    IEnv activate () throws AbruptCompletionException {
        // Guards against reentry: the class's activationData must hold the current thread, or an
        // Error is thrown.
        if (myClass.activationData != Thread.currentThread()) {
            throw new Error("Must be called from InterpretedClass.ensureActivated");
        }
        // Verification runs lazily on first activation, and a failure surfaces in the interpreted
        // program as a thrown ClassFormatError.
        if (! isTypeVerified) {            
            try {
                verifyTypes(myClass.getEnv());
            }
            catch (VerifyingException e) {
                throw new ThrowException(new ClassFormatError(e.toString()));
            }
        }

        // static code in this class gets classEnv
        return runInitializations(staticInitializations, myClass.getEnv());
    }
    
    //////////
    // UTIL

    protected IEnv runInitializations (Vector list, IEnv env) 
        throws ThrowException
    {
        // A null list means computeTypeSignatures has not run.
        if (list == null) throw new Error("Uninitialized initializations");
        
        try {
            // Fields are initialized and blocks evaluated in list order, all in the same env,
            // which is returned unchanged.
            for (int i = 0; i < list.size(); i++) {
                Object o = list.elementAt(i);
                if (o instanceof InterpretedField) {
                    ((InterpretedField) o).initializeField(env);
                }
                else if (o instanceof JNDInitializer) {
                    ((JNDInitializer) o).eval(env);
                }
            }
            return env;
        }
        catch (ThrowException e) {
            // Interpreted exceptions pass through unchanged; any other abrupt completion, such as
            // a stray break or return, is turned into an Error.
            throw e;
        }
        catch (AbruptCompletionException e) {
            throw new Error("Shouldn't reach here: illegal initialization? " + e);
        }
    }
    
    //////////
    
    static class EnvClassBoundary extends EnvBase {
        /**
         * The class whose scope this frame closes and its superclass, which is null until set.
         */
        InterpretedClass myClass;
        IClass mySuperclass;

        EnvClassBoundary (InterpretedClass theClass, IClass superclass, IEnv parent) {
            super(parent);
            myClass = theClass;
            mySuperclass = superclass;
        }

        /**
         * The superclass may be set once; a second call throws IllegalStateException.
         */
        public void initializeSuperclass (IClass superclass) {
            if (mySuperclass == null) {
                mySuperclass = superclass;
            }
            else {
                throw new IllegalStateException("Already has superclass.");
            }
        }

        public IClass lookupEnclosingClass () {
            return myClass;
        }

        public IField lookupField (String name) throws IllegalAccessException {
            // Fields accessible from myClass through the superclass, then through the interfaces
            // that myClass implements, shadow outer scopes. If none is found, or the superclass is
            // not yet set, lookup continues outward.
            if (mySuperclass != null) {
                IClass[] interfaces = myClass.getInterfaces();
                // Index -1 stands for the superclass, so for interfaces [I, J] the order tried is
                // superclass, I, J, and the first accessible field found wins.
                for (int i = -1; i < interfaces.length; i++) {
                    try {
                        return JNName.computeAccessibleField(name, (i < 0) ? mySuperclass : interfaces[i],
                                                             myClass, this);
                    }
                    catch (NoSuchFieldException e) {  }
                }
            }
            return getNext().lookupField(name);
        }

        /**
         * Member classes are in scope by simple name in the whole class, whichever comes first.
         */
        public IClass lookupClass (String name) {
            // Compares the last segment of each member class's full name, so "p.Outer.Inner"
            // matches "Inner"; a null member array is skipped.
            for (int i = 0; myClass.myClasses != null && i < myClass.myClasses.length; i++) {
                String n = myClass.myClasses[i].getName();
                if (n.substring(n.lastIndexOf('.') + 1).equals(name))
                    return myClass.myClasses[i];
            }
            return super.lookupClass(name);
        }

        public IStatementNode lookupLabel (String label, boolean isContinue) {
            // Labels never cross a class boundary, so a lookup that reaches here missed its
            // procedure boundary.
            throw new Error("Shouldn't reach here:  Missing EnvProcedureBoundary");
        }
    
        /**
         * Outer local variables are not visible past the class boundary.
         */
        public IStore lookupLocal (String name) {
            return null;
        }

        /**
         * Likewise the outer 'this' is not visible here.
         */
        public Object lookupThis () {
            return null;
        }

        public String toString () {
            // Each frame prints itself and then the rest of the chain, giving nested braces from
            // the innermost outward.
            return "{" + myClass + getNext() + "}";
        }
}

    /** used only during commpileTimeChecking */
    static class EnvLocalField extends EnvBase {
        /**
         * A frame that binds one field by name during verification and delegates every other name
         * outward.
         */
        String myName;
        IField myField;

        EnvLocalField (IField theField, IEnv parent) {
            super(parent);
            myName = theField.getName();
            myField = theField;
        }

        public IField lookupField (String name) throws IllegalAccessException {
            // Only an exact name match returns this field, so a newer frame for the same name
            // shadows an older one.
            if (myName.equals(name)) {
                return myField;
            }
            return super.lookupField(name);
        }
    
        public String toString () {
            return "{localField " + myName + getNext() + "}";
        }
    }
    
    //////////
    
    /** used only during commpileTimeChecking */
    static class EnvLocalClass extends EnvBase {
        /**
         * A frame that binds one class under its simple name and delegates every other name
         * outward.
         */
        InterpretedClass myClass;
        String myClassSimpleName;

        EnvLocalClass (String simpleName, InterpretedClass theClass, IEnv parent) {
            super(parent);
            myClass = theClass;
            myClassSimpleName = simpleName;
        }

        public IClass lookupClass (String name) {
            // The simple name, not the full name, is matched, so "Inner" resolves inside
            // p.Outer.Inner.
            if (myClassSimpleName.equals(name)) {
                return myClass;
            }
            return super.lookupClass(name);
        }

        public String toString () {
            return "{" + myClass + ", " + getNext() + "}";
        }
    }
    
} // end of JNDClassDeclaration
