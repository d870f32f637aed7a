// Stand-in for AE2's BaseActionSource: an action source with no player or machine.
package appeng.me.helpers;

import appeng.api.networking.security.IActionSource;

public class BaseActionSource implements IActionSource {
}
