/*
 * Enumerates the four question answer types: select, multi-select, text, date.
 */
package bps.module.erm.constants;

public enum QuestionType {
	SELECT, MULTI_SELECT, TEXT, DATE
}
