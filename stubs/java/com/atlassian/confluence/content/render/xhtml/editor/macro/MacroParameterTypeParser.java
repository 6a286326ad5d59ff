// Stand-in for Confluence's macro parameter type parser: only named by the code.
package com.atlassian.confluence.content.render.xhtml.editor.macro;

public interface MacroParameterTypeParser {
}
