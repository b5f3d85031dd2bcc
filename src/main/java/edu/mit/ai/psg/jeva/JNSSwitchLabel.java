package edu.mit.ai.psg.jeva;

public class JNSSwitchLabel extends JevaNode implements JevaParserConstants {

  JNSSwitchLabel(int id) {
      super(id);
  }

  public IExpressionNode getExpression() {
    return (IExpressionNode) jjtGetChild(0);
  }

  /**
   * The label kind comes only from its first token, CASE or _DEFAULT (DEFAULT is the lexical state).
   */
  public boolean isCase() {
    return (getBeginToken().kind == CASE);
  }

  public boolean isDefault() {
    return (getBeginToken().kind == _DEFAULT);
  }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

}
