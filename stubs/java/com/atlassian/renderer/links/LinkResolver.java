// Stand-in for Atlassian Renderer's link resolver: only named by the code.
package com.atlassian.renderer.links;

public interface LinkResolver {
}
