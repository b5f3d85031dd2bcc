/*
 * Brings imported classes into scope during the scan pass by pushing an EnvImport frame on the
 * environment. That frame turns a simple class name into the imported full name and asks the outer
 * frames for it, falling back to them with the name unchanged when nothing matches. The verify
 * pass then checks a single-type import against the environment it is given.
 */
package edu.mit.ai.psg.jeva;

/**
 * import Name; or import Name.*; -- puts one class, or every class of a package, in scope by
 * simple name.
 */
public class JNDImportDeclaration extends JevaNode implements IDeclarationNode {
    JNDImportDeclaration(int id) { super(id); }

    public JNName getNameNode() {
	return (JNName) jjtGetChild(0);
    }

    public boolean isOnDemand() {
	// Looks at the declaration's tokens from the begin token up to, but not including, the end
	// token.
	for (Token t = getBeginToken(); t != getEndToken(); t = t.next)
	    if ("*".equals(t.image))
		return true;
	return false;
    }

    String getImportedName() {
	return getNameNode().printToString(false).trim();
    }

    public IEnv scanDeclarations(IEnv env) {
	return new EnvImport(getImportedName(), isOnDemand(), env);
    }

    public void computeTypeSignatures(IEnv env) {}

    /** A single-type import must name a class, unless package name checks are suppressed. */
    public IEnv verifyTypes(IEnv env) throws VerifyingException {
	if (!isOnDemand() && !Jeva.isSuppressingPackageNameChecks(env)
	    && env.lookupClass(getImportedName()) == null)
	    throw new IllegalNameException(this, env, "No class " + getImportedName());
	return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }

    static class EnvImport extends EnvBase {
	String myName, mySimpleName;
	boolean isOnDemand;

	EnvImport(String name, boolean onDemand, IEnv next) {
	    super(next);
	    myName = name;
	    isOnDemand = onDemand;
	    // lastIndexOf gives -1 for an undotted name, so the whole name becomes the simple name;
	    // a.b.C gives C.
	    mySimpleName = name.substring(name.lastIndexOf('.') + 1);
	}

	public IClass lookupClass(String name) {
	    IClass c = null;
	    // Only simple names are rewritten; a dotted name goes straight to the outer frames.
	    if (name.indexOf('.') < 0) {
		// For import java.util.*, looking up List asks the outer frames for java.util.List.
		if (isOnDemand)
		    c = getNext().lookupClass(myName + "." + name);
		else if (mySimpleName.equals(name))
		    c = getNext().lookupClass(myName);
	    }
	    return (c != null) ? c : super.lookupClass(name);
	}

	public String toString() {
	    return "{import " + myName + (isOnDemand ? ".*" : "") + getNext() + "}";
	}
    }
}
