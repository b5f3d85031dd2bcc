/*
 * Plain linked-list node holding two ints, a Token and the next node.
 */
package edu.mit.ai.psg.jeva;

final class JJJevaParserCalls {
  int gen;
  Token first;
  int arg;
  JJJevaParserCalls next;
}
