/*
 * A parse-tree node that records the first token of its source span and its end token. The end
 * token is the first token after the span. As children are inserted, removed or replaced, the node
 * keeps the parser's singly linked Token list consistent. The find* helpers walk token.next chains
 * to reach the token just before a child or before a node's end. insertChildTokens and
 * removeChildTokens splice the list. updateEndTokens and updateEndTokensPriorNode then repair the
 * begin and end tokens of ancestors and last-child chains whose boundaries moved. print rebuilds
 * source text by emitting the tokens between children and recursing into each child.
 */
package edu.mit.ai.psg.jeva;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JevaNode extends SimpleNode implements IJevaNode {

    //-------------------------------------------------------------

    Token begin, end;

    //-------------------------------------------------------------

    public JevaNode(int id) {
	super(id);
    }

    /**
     * Forwards to EvalMethods.shouldNotHappen and returns its Error for the caller to throw.
     */
    public static Error shouldNotHappen(Throwable t) {
	return EvalMethods.shouldNotHappen(t);
    }

    //-------------------------------------------------------------

    public static void
	   checkInsertionPoint(Token newlyInsertedBeginToken,
			       IJevaNode parent,
			       int childNumber) {
	// Accepts newlyInsertedBeginToken only if it lies in the run from the token before slot
	// childNumber up to, but not including, the start of the child in that slot, or parent's end
	// token. Otherwise it throws IllegalArgumentException.
	Token leftEdge;

	if (childNumber > 0)
	    leftEdge =
	      findTokenBeforeEnd(parent.jnGetChild(childNumber - 1));
	else {
	    IJevaNode grandparentNode = parent.jnGetParent();
	    leftEdge = (grandparentNode == null ? null
			: findTokenBeforeChild(grandparentNode,
					       parent));
	    if (leftEdge == null) {
		// With no preceding token anywhere up to the root, a null insertion token means the very
		// front and is accepted; otherwise the scan starts at parent's first token.
		if (newlyInsertedBeginToken == null)
		    return;
		leftEdge = parent.getBeginToken();
	    }
	}

	// A null slot at childNumber, as replaceChild leaves it, is skipped so the right edge comes
	// from the next real child.
	int rightChild = childNumber;
	if (rightChild < parent.jjtGetNumChildren()
	    && parent.jnGetChild(rightChild) == null)
	    rightChild++;
	Token rightEdge = (rightChild == parent.jjtGetNumChildren()
			   ? parent.getEndToken()
			   : parent.jnGetChild(rightChild).getBeginToken());

	for (Token token = leftEdge;
	     token != rightEdge;
	     token = token.next) {
	    if (token == newlyInsertedBeginToken)
		return;
	}

	throw new IllegalArgumentException(
	  "Token " + newlyInsertedBeginToken
	  + " is not at an insertion point for child " + childNumber
	  + " of " + parent.printToString().trim());
    }

    /**
     * Returns the token two places before node's end token, which is the token just before the
     * closing brace. For tokens a } X with end X, it returns a.
     */
    public static Token find2ndTokenBeforeEndBody(IJevaNode node) {
	// precondition: rightmost leaf token of node is }
	Token endBeforeEnd = node.getEndToken();
	IJevaNode rightmostLeaf = node;
	while (rightmostLeaf.jjtGetNumChildren() > 0)
	    rightmostLeaf = rightmostLeaf.jnGetChild(
	      rightmostLeaf.jjtGetNumChildren() - 1);
	for (Token token = rightmostLeaf.getBeginToken();
	     token != null;
	     token = token.next) {
	    if (token.next.next == endBeforeEnd)
		return token;
	}
	throw new Error("Shouldn't reach here -- not a {body}? " + node);
    }

    /**
     * Compares by identity and throws if searchChild is not among parent's children.
     */
    public static int findChildIndex(IJevaNode parent,
				     IJevaNode searchChild) {
	int childCount = parent.jjtGetNumChildren();
	for (int i = 0; i < childCount; i++) {
	    if (parent.jnGetChild(i) == searchChild)
		return i;
	}
	throw new IllegalArgumentException(
	  searchChild + " is not a child of " + parent);
    }

    /**
     * Returns the token whose next is zeroEndToken; with a null zeroEndToken it returns the last
     * token of the chain.
     */
    public static Token findPrecedingToken(Token fromHere,
					    Token zeroEndToken) {
	for (Token t = fromHere; t != null; t = t.next) {
	    if (t.next == zeroEndToken)
		return t;
	}
	throw new IllegalArgumentException(zeroEndToken
	  + " token not found after " + fromHere);
    }

    public static Token findTokenBeforeChild(IJevaNode parent,
					      IJevaNode child) {
	return findTokenBeforeChild(parent, child,
				    findChildIndex(parent, child));
    }

    public static Token findTokenBeforeChild(IJevaNode parent,
					      IJevaNode child,
					      int child_i) {
	if (parent.jnGetChild(child_i) != child)
	    throw new IllegalArgumentException(
	      "child " + child_i + " is not " + child);
	Token childBeginToken = child.getBeginToken();
	if (childBeginToken == null)
	    throw new Error("Child has no tokens: not parsed? " + child);
	// If the previous child's end token is this child's begin token, the two abut and the answer
	// is the previous child's last token. Otherwise separator tokens lie between, and the walk
	// starts at the previous child's end.
	if (child_i > 0) {
	    IJevaNode prevChild = parent.jnGetChild(child_i - 1);
	    return (
	      prevChild.getEndToken() == childBeginToken
	      ? findTokenBeforeEnd(prevChild)
	      : findPrecedingToken(prevChild.getEndToken(),
				   childBeginToken));
	}
	// must search outwards until there is no prevToken at our level
	if (childBeginToken != parent.getBeginToken())
	    return findPrecedingToken(parent.getBeginToken(),
				      childBeginToken);
	// Child and parent start at the same token, so the answer is the token before parent inside
	// the grandparent.
	IJevaNode grandparentNode = parent.jnGetParent();
	if (grandparentNode == null) // hit toplevel
	    return null; // no prevToken at the root
	return findTokenBeforeChild(grandparentNode, parent);
    }

    /**
     * Returns node's last token, the one whose next is node's end token. The walk starts from the
     * deepest rightmost descendant to avoid scanning the whole span. It uses that leaf's begin
     * token when the leaf shares node's end token, and its end token otherwise.
     */
    public static Token findTokenBeforeEnd(IJevaNode node) {
	IJevaNode rightmostLeaf = node;
	while (rightmostLeaf.jjtGetNumChildren() > 0)
	    rightmostLeaf = rightmostLeaf.jnGetChild(
	      rightmostLeaf.jjtGetNumChildren() - 1);
	Token prevToken = (rightmostLeaf.getEndToken()
	  == node.getEndToken() ? rightmostLeaf.getBeginToken()
	  : rightmostLeaf.getEndToken());

	return findPrecedingToken(prevToken, node.getEndToken());
    }

    public final Token getBeginToken() {
	return begin;
    }

    /**
     * The first token after this node, not its last one; removeChildTokens sets it to null on a
     * detached node.
     */
    public final Token getEndToken() {
	return end;
    }

    /**
     * Splices newChild's tokens after newlyInsertedBeginToken, then moves the boundaries that
     * pointed at the old following token. A null insertion token means the front of parent.
     * newChild must have parsed tokens and no parent.
     */
    public static void insertChildTokens(IJevaNode parent,
					 IJevaNode newChild,
					 int insertAt,
					 Token newlyInsertedBeginToken) {

	checkInsertionPoint(newlyInsertedBeginToken,
			    parent, insertAt);

	if (newChild.getBeginToken() == null)
	    throw new IllegalArgumentException(
	      "New node has no tokens: not generated by parser? "
	      + newChild);
	if (newChild.jnGetParent() != null)
	    throw new IllegalArgumentException(
	      "New node hasn't been removed from old location: "
	      + newChild);

	// A null insertion token puts newChild before everything, ahead of parent's first token.
	Token originalFollowingToken = (newlyInsertedBeginToken == null
					? parent.getBeginToken()
					: newlyInsertedBeginToken.next);
	Token newChildBeginToken = newChild.getBeginToken();
 	// update tail
	Token newChildEndToken = newChild.getEndToken();
	// Found before updateEndTokens changes newChild's end token, because the search stops at that
	// end.
	Token tailLastToken = findTokenBeforeEnd(newChild);
	tailLastToken.next = originalFollowingToken;
	// update head
	if (newlyInsertedBeginToken != null)
	    newlyInsertedBeginToken.next = newChildBeginToken;

	// update end tokens of newChild's nested lastChild chain
	updateEndTokens(newChild, newChildEndToken,
			originalFollowingToken);
	// update end tokens of parent's nested lastChild chain
	updateEndTokensPriorNode(parent, insertAt,
				 originalFollowingToken,
				 newChildBeginToken);
    }

    /**
     * The new tokens follow followedBy's last token, and the child slot is followedBy's index plus
     * one.
     */
    public void insertNewChildAfter(IJevaNode newChild,
				    IJevaNode followedBy) {
	int followedBy_i = findChildIndex(this, followedBy);
	Token newlyInsertedBeginToken =
	  findTokenBeforeEnd(followedBy);
	insertNewChildAt(newChild, followedBy_i + 1,
			 newlyInsertedBeginToken);
    }

    /**
     * The token list is spliced first, while the children array still shows the old layout that
     * the index-based lookups rely on.
     */
    public void insertNewChildAt(IJevaNode newChild,
				 int insertAt,
				 Token newlyInsertedBeginToken) {
	insertChildTokens(this, newChild, insertAt,
			  newlyInsertedBeginToken);

	// jjtAddChild at index equal to the count grows the array by one slot.
	jjtAddChild(null, jjtGetNumChildren()); // make room

	// Shifts children from insertAt right by one, over the new null slot: [A,B] with insertAt 1
	// becomes [A,B,B], then [A,N,B].
	System.arraycopy(children, insertAt,
			 children, insertAt + 1,
			 children.length - (insertAt + 1));
	children[insertAt] = newChild;

	newChild.jjtSetParent(this);
    }

    public void insertNewChildBefore(IJevaNode newChild,
				     IJevaNode precededBy) {
	int child_i = findChildIndex(this, precededBy);
	Token newlyInsertedBeginToken =
	  findTokenBeforeChild(this, precededBy, child_i);
	insertNewChildAt(newChild, child_i,
			 newlyInsertedBeginToken);
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
	return visitor.visit(this, data);
    }

    public IJevaNode jnGetChild(int i) {
	return (IJevaNode) jjtGetChild(i);
    }

    public IJevaNode jnGetParent() {
	return (IJevaNode) jjtGetParent();
    }

    public void print(PrintWriter writer) {
	print(writer, true);
    }

    /**
     * Emits tokens between children directly and lets each child print its own span, resuming at
     * that child's end token. If the token walk reaches null, the child's text is wrapped as
     * [child(i): ...].
     */
    public void print(PrintWriter writer, boolean printSpecialTokens) {
	Token t = begin;
	for (int i = 0; i < jjtGetNumChildren(); i++) {
	    IJevaNode child = jnGetChild(i);
	    Token end = child.getBeginToken();
	    while (t != end && t != null) {
		printToken(t, writer, printSpecialTokens);
		t = t.next;
	    }
	    if (t == null)
		writer.print("[child(" + i + "): ");
	    child.print(writer, printSpecialTokens);
	    if (t == null)
		writer.print("]");
	    t = child.getEndToken();
	}
	while (t != end && t != null) {
	    printToken(t, writer, printSpecialTokens);
	    t = t.next;
	}
    }

    public String printToString() {
	return printToString(true);
    }

    public String printToString(boolean printSpecialTokens) {
	StringWriter stringWriter = new StringWriter();
	PrintWriter printWriter = new PrintWriter(stringWriter);
	print(printWriter, printSpecialTokens);
	printWriter.flush();
	return stringWriter.toString();
    }

    /**
     * Special tokens hang off t through a backward specialToken chain; the walk goes to the
     * earliest one, then forward via next, so they print in source order.
     */
    public static final void printToken(
      Token t, PrintWriter writer, boolean printSpecialTokens) {
	if (printSpecialTokens && t.specialToken != null) {
	    Token leftmostToken = t.specialToken;
	    while (leftmostToken.specialToken != null)
		leftmostToken = leftmostToken.specialToken;
	    for (Token st = leftmostToken;
		 st != null;
		 st = st.next) {
		writer.print(st.image);
	    }
	}
	writer.print(t.image);
	// without special tokens, separate identifier-like tokens
	// that would otherwise run together
	if (!printSpecialTokens && t != null && t.next != null) {
	    String image1 = t.image;
	    String image2 = t.next.image;
	    if (image1.length() > 0
		  && image2.length() > 0
		  && (Character.isJavaIdentifierPart(
		        image1.charAt(image1.length() - 1))
		      && Character.isJavaIdentifierPart(image2.charAt(0))))
		writer.print(' ');
        }
    }

    /**
     * Prints only the special tokens (whitespace and comments) that come before t.
     */
    public static void printSpecialTokens(Token t, PrintWriter writer) {
	if (t == null || t.specialToken == null)
	    return;
	Token st = t.specialToken;
	while (st.specialToken != null)
	    st = st.specialToken;
	for ( ; st != null; st = st.next)
	    writer.print(st.image);
    }

    /**
     * Tokens are unlinked before the array shrinks, because removeChildTokens checks the child by
     * its current index.
     */
    public void removeChild(IJevaNode unwantedChild) {
	int child_i = findChildIndex(this, unwantedChild);

	removeChildTokens(this, unwantedChild, child_i);

	// Copies the children before child_i, then those after it one slot left, into an array one
	// shorter.
	Node[] newChildren = new Node[children.length - 1];

	System.arraycopy(children, 0, newChildren, 0, child_i);

	System.arraycopy(children, child_i + 1,
			 newChildren, child_i,
			 newChildren.length - child_i);
	children = newChildren;

	unwantedChild.jjtSetParent(null); // unlink
    }

    public static void removeChildTokens(IJevaNode parent,
					 IJevaNode removedChild,
					 int childNumber) {
	if (parent.jnGetChild(childNumber) != removedChild)
	    throw new IllegalArgumentException(
	      "not child " + childNumber + ": " + removedChild);
	Token remBeginToken = removedChild.getBeginToken();
	Token remEndToken = removedChild.getEndToken();
	// update toplevel
	Token prevToken =
	  findTokenBeforeChild(parent, removedChild,
			       childNumber);
	// The token before the child now points to the child's end token, cutting the span out of the
	// chain; with no preceding token, nothing is relinked.
	if (prevToken != null)
	    prevToken.next = remEndToken;

	// update tail
	Token tailLastToken = findTokenBeforeEnd(removedChild);
	// Ends the removed span's own chain so it stands alone and can be inserted elsewhere.
	tailLastToken.next = null;

	// update end tokens of removedChild's nested lastChild
	// chain
	updateEndTokens(removedChild, remEndToken, null);

	// update end tokens of parent's nested lastChild chain
	updateEndTokensPriorNode(parent, childNumber,
				 remBeginToken, remEndToken);
    }

    public void replaceChild(int oldChild_i,
			     IJevaNode oldChild,
			     IJevaNode newChild) {
	if (children[oldChild_i] != oldChild)
	    throw new IllegalArgumentException(
	      "Not child " + oldChild_i + ": " + oldChild);
	if (oldChild == newChild)
	    return;
	// Captured before removal so the new child lands exactly where the old one was.
	Token priorToken =
	  findTokenBeforeChild(this, oldChild, oldChild_i);

	removeChildTokens(this, oldChild, oldChild_i);
	oldChild.jjtSetParent(null); // unlink

	// A null slot makes checkInsertionPoint take its right edge from the following child instead
	// of the removed one.
	children[oldChild_i] = null; // before insertChildTokens
	insertChildTokens(this, newChild, oldChild_i,
			  priorToken);
	children[oldChild_i] = newChild; // after insertion

	newChild.jjtSetParent(this); // link
    }

    public void replaceChild(IJevaNode oldChild,
			     IJevaNode newChild) {
	int oldChild_i = findChildIndex(this, oldChild);
	replaceChild(oldChild_i, oldChild, newChild);
    }

    public final void setBeginToken(Token token) {
	begin = token;
    }

    public final void setEndToken(Token token) {
	end = token;
    }

    // Walks down the lastChild chain while end tokens match.
    public static void
	   updateEndTokens(IJevaNode subjectNode,
			   Token originalEndToken,
			   Token followingToken) {
	int lastChild_i;
	// A block and its last statement that both end at X both move to followingToken; the descent
	// stops at the first node whose end differs, because its span ended earlier.
	while (subjectNode != null
	  && subjectNode.getEndToken() == originalEndToken) {
	    subjectNode.setEndToken(followingToken);
	    lastChild_i = subjectNode.jjtGetNumChildren() - 1;
	    subjectNode = (lastChild_i == -1 ? null
			   : subjectNode.jnGetChild(lastChild_i));
	}
    }

    /**
     * Applies updateEndTokens to the sibling before child_i; throws when child_i is 0.
     */
    public static void
	   updateEndTokensPriorChild(IJevaNode parent,
				     int child_i,
				     Token originalEndToken,
				     Token followingToken) {
	if (child_i > 0)
	    updateEndTokens(parent.jnGetChild(child_i - 1),
			    originalEndToken,
			    followingToken);
	else
	    throw new IllegalArgumentException(
	      "No child prior to " + child_i);
    }

    /**
     * Moves boundaries that pointed at originalBeginToken. With a preceding sibling, that
     * sibling's last-child chain gets its ends updated. At slot 0, parent and any ancestors that
     * began at that token take newBeginToken as their begin. The sibling before the topmost such
     * ancestor then has its ends updated.
     */
    public static void
	   updateEndTokensPriorNode(IJevaNode parent,
				    int child_i,
				    Token originalBeginToken,
				    Token newBeginToken) {
	if (child_i > 0)
	    updateEndTokensPriorChild(parent, child_i,
				      originalBeginToken,
				      newBeginToken);
	else
	    if (parent.getBeginToken() == originalBeginToken) {
		IJevaNode child = parent;
		child.setBeginToken(newBeginToken);
		parent = parent.jnGetParent();
		while (parent != null
		       && parent.getBeginToken()
		       == originalBeginToken) {
		    parent.setBeginToken(newBeginToken);
		    child = parent;
		    parent = parent.jnGetParent();
		}
		if (parent != null) {
		    int child_i2 = findChildIndex(parent, child);
		    if (child_i2 > 0)
			updateEndTokensPriorChild(parent, child_i2,
						  originalBeginToken,
						  newBeginToken);
		}
	    }
    }

    /**
     * Finds subjectNode's index in its parent and runs the index-based overload; a root node
     * throws.
     */
    public static void
	   updateEndTokensPriorNode(IJevaNode subjectNode,
				    Token originalBeginToken,
				    Token newBeginToken) {
	IJevaNode parent = subjectNode.jnGetParent();
	if (parent != null)
	    updateEndTokensPriorNode(
	      parent, findChildIndex(parent, subjectNode),
	      originalBeginToken, newBeginToken);
	else
	    throw new IllegalArgumentException("No prior node.");
    }
}
