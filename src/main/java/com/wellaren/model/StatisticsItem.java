/*
 * Holds a label and a value as plain strings that callers set directly.
 */
package com.wellaren.model;

/** One row of the statistics card. */
public final class StatisticsItem {
	public String label;
	public String value;
}
