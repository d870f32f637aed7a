// Stand-in for AE2's IStorageComponent: an item the condenser's storage slot takes.
package appeng.api.implementations.items;

/**
 * AE2's interface declares getBytes and isStorageComponent, but this one is empty.
 */
public interface IStorageComponent {
}
