/*
 * An ArrayList subtype that adds no members of its own.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import java.util.ArrayList;

public class AstPath extends ArrayList {
}
