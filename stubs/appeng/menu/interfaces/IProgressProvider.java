// Stand-in for AE2's IProgressProvider: the current and maximum progress a progress bar shows.
package appeng.menu.interfaces;

public interface IProgressProvider {
    int getCurrentProgress();

    int getMaxProgress();
}
