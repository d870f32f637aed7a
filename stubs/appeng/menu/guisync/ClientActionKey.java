// Stand-in for AE2's ClientActionKey: the name of an action a menu's client asks its server to run.
package appeng.menu.guisync;

public record ClientActionKey<T>(String name) {
}
