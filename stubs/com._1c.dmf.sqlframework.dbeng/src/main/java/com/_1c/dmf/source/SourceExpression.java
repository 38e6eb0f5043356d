// Stand-in for the SQL framework: an expression of the source language.
package com._1c.dmf.source;

/**
 * An expression of the source language.
 */
public interface SourceExpression {
}
