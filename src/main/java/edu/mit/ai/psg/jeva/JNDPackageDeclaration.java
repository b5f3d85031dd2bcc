/*
 * Places the declarations that follow in a package: scanning finds or creates the named package
 * under the environment's enclosing package and pushes an EnvPackage frame, which reports that
 * package as the enclosing one and answers class names from it before the outer frames.
 */
package edu.mit.ai.psg.jeva;

/**
 * package Name; -- the classes that follow are put in that package, and its classes are in
 * scope by simple name.
 */
public class JNDPackageDeclaration extends JevaNode implements IDeclarationNode {
    JNDPackageDeclaration(int id) { super(id); }

    public JNName getNameNode() {
	return (JNName) jjtGetChild(0);
    }

    public IEnv scanDeclarations(IEnv env) {
	// create is true, so the named package and any missing parent packages are made as getIPackage
	// walks the dotted name.
	return new EnvPackage(env.lookupEnclosingPackage()
			      .getIPackage(getNameNode().printToString(false).trim(), true),
			      env);
    }

    public void computeTypeSignatures(IEnv env) {}

    public IEnv verifyTypes(IEnv env) { return env; }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }

    static class EnvPackage extends EnvBase {
	IPackage myPackage;

	EnvPackage(IPackage pkg, IEnv next) {
	    super(next);
	    myPackage = pkg;
	}

	public IPackage lookupEnclosingPackage() { return myPackage; }

	public IClass lookupClass(String name) {
	    // Interpreted classes of the package come first; a simple name not found there is tried as
	    // a compiled class, so Foo in package a.b is looked up as a.b.Foo.
	    IClass c = myPackage.getIClass(name);
	    if (c == null && name.indexOf('.') < 0)
		c = EnvEnd.findCompiledClass(myPackage.getFullName() + "." + name);
	    return (c != null) ? c : super.lookupClass(name);
	}

	public String toString() { return "{" + myPackage + getNext() + "}"; }
    }
}
