package com.norbevia.validator.util;

/**
 * Builds JavaScript text line by line, writing the current indentation at the start of each
 * line.
 */
public class JavaScript {

	private static final String INDENT = "    ";

	private StringBuffer m_text = new StringBuffer(1024);

	private int m_level = 0;

	private boolean m_lineStart = true;

	/**
	 * Appends the text, after the indentation when at the start of a line.
	 */
	public void add(String text) {
		add(text, true);
	}

	private void add(String text, boolean indent) {
		if (m_lineStart && indent) {
			for (int i = 0; i < m_level; i++) {
				m_text.append(INDENT);
			}
		}
		m_text.append(text);
		m_lineStart = false;
	}

	public void addLine(String text) {
		addLine(text, 0, true);
	}

	/**
	 * Adds the text, ends the line, then changes the indentation by levels.
	 */
	public void addLine(String text, int levels) {
		addLine(text, levels, true);
	}

	/**
	 * As addLine(text, levels), writing the indentation before the text only when indent is true.
	 */
	public void addLine(String text, int levels, boolean indent) {
		add(text, indent);
		m_text.append('\n');
		m_lineStart = true;
		m_level += levels;
	}

	public void indent() {
		m_level++;
	}

	public void unindent() {
		m_level--;
	}

	public void startIf(String condition) {
		addLine("if (" + condition + ") {", 1);
	}

	public void endIf() {
		unindent();
		addLine("}");
	}

	/**
	 * Ends a block without braces, such as the one statement after "if (...)".
	 */
	public void endBlock() {
		unindent();
	}

	public void reset() {
		m_text.setLength(0);
		m_level = 0;
		m_lineStart = true;
	}

	public String toString() {
		return m_text.toString();
	}

	/**
	 * Escapes a value for a quoted JavaScript string: backslash, both quotes, line breaks and other
	 * control characters.
	 */
	public static String jsStrEncode(String value) {
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
