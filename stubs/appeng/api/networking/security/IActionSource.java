// Stand-in for AE2's IActionSource: who performs a storage action.
package appeng.api.networking.security;

import appeng.me.helpers.BaseActionSource;

public interface IActionSource {
    static IActionSource empty() {
        return new BaseActionSource();
    }
}
