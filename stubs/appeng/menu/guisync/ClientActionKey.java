// Stand-in for AE2's ClientActionKey: the name of an action a client menu asks its server menu to run.
package appeng.menu.guisync;

public record ClientActionKey<T>(String name) {
}
