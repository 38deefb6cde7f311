/*
 * Brace nodes fit themselves to the contents up to the matching brace and are coloured by nesting
 * depth.
 */
package com.galvitor.graph.nodes;

interface BraceValidator {

	void validateBrace();

	void setDeep(int deep);
}
