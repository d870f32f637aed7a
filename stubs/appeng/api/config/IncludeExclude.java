// Stand-in for AE2's IncludeExclude: whether a filter lists what passes or what is kept out.
package appeng.api.config;

public enum IncludeExclude {
    WHITELIST, BLACKLIST
}
