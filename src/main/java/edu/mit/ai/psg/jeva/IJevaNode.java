package edu.mit.ai.psg.jeva;

import java.io.PrintWriter;

/**
 * A node of the Jeva syntax tree. Child and parent access is typed as IJevaNode rather than the
 * plain Node it extends.
 */
public interface IJevaNode extends Node {
  public IJevaNode jnGetChild(int index);

  public Object jjtAccept(IJevaVisitor visitor, Object data);


  //access parent
  /**
   * Obtains the parent of this node.  Returns null if this node
   * is the root of the AST.
   *
   * @return  the parent of this node in the AST, or <code>null</code> for
   *                  the root
   */
  public IJevaNode jnGetParent();


  /**
   * Print this node to a print writer.
   * Semantics (particularly, the ordering) of printing is dictated on a
   * child-by-child basis, except for leaf nodes (i.e. nodes with no children).
   *
   * @param writer  the writer to which the node text is sent
   */
  public void print(PrintWriter writer);

  /**
   * Overload of print with an includeUnannotated switch.
   */
  public void print(PrintWriter writer, boolean includeUnannotated);


  /**
   * Obtains an ANSI string representation of this node.
   *
   * @return  an ANSI string representation of this node
   */
  public String printToString();

  public String printToString(boolean includeUnannotated);

  /**
   * Obtains the token of the first terminal in this node's subtree, or the
   * first token in this node if this node has no children nodes.  Returns
   * <code>null</code> if none was found.
   *
   * @return    the token of the first terminal in this node's subtree, or
   *                    the first token in this node if this node has no
   *                    children nodes
   */
  public Token getBeginToken();

  /**
   * Obtains the token of the last terminal in this node's subtree, or the
   * last token in this node if this node has no children nodes.  Returns
   * <code>null</code> if none was found.
   *
   * @return    the token of the last terminal in this node's subtree, or
   *                    the last token in this node if this node has no
   *                    children nodes
   */
  public Token getEndToken();

  /**
   * Sets the token of the first terminal in the node's subtree.
   *
   * @param token  the token of the first terminal in this node's subtree.
   */
  public void setBeginToken(Token token);

  /**
   * Sets the token of the last terminal in the node's subtree.
   *
   * @param token  the token of the last terminal in this node's subtree.
   */
  public void setEndToken(Token token);

  public void removeChild(IJevaNode node);

  public void replaceChild(IJevaNode oldChild, IJevaNode newChild);

  /**
   * Replacement variant that takes a child index as well as the old child.
   */
  public void replaceChild(int index, IJevaNode oldChild, IJevaNode newChild);

  /**
   * Unlike the After and Before forms, this places the child by index and also takes a Token.
   */
  public void insertNewChildAt(IJevaNode newChild, int index, Token baseToken);

  public void insertNewChildAfter(IJevaNode newChild, IJevaNode base);

  public void insertNewChildBefore(IJevaNode newChild, IJevaNode base);

}
