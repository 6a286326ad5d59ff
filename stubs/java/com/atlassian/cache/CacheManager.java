// Stand-in for Atlassian Cache's cache manager: only named by the code.
package com.atlassian.cache;

public interface CacheManager {
}
