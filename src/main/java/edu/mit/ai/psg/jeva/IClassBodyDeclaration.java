package edu.mit.ai.psg.jeva;

/**
 * Marks the nodes that may stand in a class body.
 */
public interface IClassBodyDeclaration extends IJevaNode {
}
